/*
 * Binds a list of identified reasons to list rows, one row per entry. Each row shows the reason
 * text and, depending on the reason's flags, its measurement point, unit and device. Tapping a
 * row's remove icon only hands that entry and its position to the IdentifiedReasonClickListener
 * given by the caller; the adapter never changes the list itself. The context must be a
 * JobsActivity, because getView casts it to read the selected theme for the icon colour.
 */
package pt.isa.lynx.fragments.job.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.FieldOperationsIdentifiedReasons;
import pt.isa.lynx.utils.Utils;

public class IdentifiedReasonsAdapter extends BaseAdapter {

    /**
     * Obtained once in the constructor from the context and reused for every row that is inflated.
     */
    private LayoutInflater inflater = null;

    private Context context;

    /**
     * Held by reference, so the caller's changes to the list are what getCount and getView see. It
     * must not be null, because getCount calls size() on it directly.
     */
    private List<FieldOperationsIdentifiedReasons> mReasons;
    private IdentifiedReasonClickListener reasonClickListener;


    public IdentifiedReasonsAdapter(Context context, List<FieldOperationsIdentifiedReasons> reasons, IdentifiedReasonClickListener reasonClickListener){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mReasons = reasons;
        this.reasonClickListener = reasonClickListener;
    }

    @Override
    public int getCount() {
        return mReasons.size();
    }

    @Override
    public Object getItem(int position) {
        return mReasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not follow an entry if the list is reordered
        // or shrinks.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FieldOperationsIdentifiedReasons identifiedReason = mReasons.get(position);

        View vi = convertView;
        // Recycled rows are reused, so every branch below sets both text and visibility on each
        // call; otherwise a reused row would keep the previous entry's values.
        if(convertView == null)
            vi = inflater.inflate(R.layout.fragment_list_reason_row, null);

        ImageView imageRemoveReason = (ImageView) vi.findViewById(R.id.imageRemoveReason);
        TextView textReasonValue = (TextView) vi.findViewById(R.id.textReasonValue);
        TextView textMeasurementPointValue = (TextView) vi.findViewById(R.id.textMeasurementPointValue);
        TextView textUnitValue = (TextView) vi.findViewById(R.id.textUnitValue);
        TextView textDeviceValue = (TextView)vi.findViewById(R.id.textDeviceValue);

        // The light theme gets the black delete icon and any other theme gets the white one. A
        // context that is not a JobsActivity throws ClassCastException here.
        int theme = ((JobsActivity)context).getThemeSelected();
        if(theme == JobsActivity.getThemeLynxLight()) {
            imageRemoveReason.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_black));
        } else {
            imageRemoveReason.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_white));
        }

        imageRemoveReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, but the list may have shrunk by
                // the time of the click. Re-checking the bounds keeps mReasons.get from throwing.
                if (mReasons != null && !mReasons.isEmpty() && (position >= 0 && position < mReasons.size())) {
                    reasonClickListener.onItemClick(mReasons.get(position), position);
                }
            }
        });

        textReasonValue.setText(Utils.getStringResourceByObject(context, identifiedReason.getFieldOperationReason()));

        //Mostrar por cima da medida SOMENTE se tiver as duas coisas
        if(identifiedReason.getFieldOperationReason().isToUseInMeasurementPoint() && identifiedReason.getMeasurementPoint() != null) {
            textMeasurementPointValue.setVisibility(View.VISIBLE);
            textMeasurementPointValue.setText(context.getString(R.string.identified_reason_measurement_point_label,
                    identifiedReason.getMeasurementPoint().getDescription()));
        }
        //Esconder com os valores a NUL se nao enviar ambos
        else {
            textMeasurementPointValue.setText("");
            textMeasurementPointValue.setVisibility(View.GONE);
        }



        // Unit and device are checked independently under the same flag, so either one can appear
        // without the other.
        if(identifiedReason.getFieldOperationReason().isToUseInUnit()){
            //Verificar e exibir a unidade se existir
            if (identifiedReason.getUnit() != null) {
                textUnitValue.setVisibility(View.VISIBLE);
                textUnitValue.setText(context.getString(R.string.identified_reason_unit_label,
                        identifiedReason.getUnit().getHardwareId()));
            }
            else {
                textUnitValue.setVisibility(View.GONE);
                textUnitValue.setText("");
            }

            //Verificar e exibir o device se existir
            if (identifiedReason.getDevice() != null) {
                textDeviceValue.setVisibility(View.VISIBLE);
                textDeviceValue.setText(context.getString(R.string.identified_reason_device_label,
                        identifiedReason.getDevice().getHardwareId()));
            }
            else {
                textDeviceValue.setVisibility(View.GONE);
                textDeviceValue.setText("");
            }
        } else {
            // A reason that doesn't use units hides and clears both fields, so a recycled row
            // can't show stale hardware ids.
            textUnitValue.setVisibility(View.GONE);
            textDeviceValue.setVisibility(View.GONE);
            textUnitValue.setText("");
            textDeviceValue.setText("");
        }

        return vi;
    }

    /**
     * Implemented by the caller to act on a remove tap. It receives the entry and its current
     * position in the list.
     */
    public interface IdentifiedReasonClickListener {
        void onItemClick(FieldOperationsIdentifiedReasons identifiedReason, int position);
    }
}
