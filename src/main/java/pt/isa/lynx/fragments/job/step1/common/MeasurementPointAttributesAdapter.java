/*
 * Feeds a list widget with one editable row per attribute holder and keeps each holder's attribute
 * value in step with what the user types. getView fills a new or recycled row, sets the input type
 * from the key type, and enables the field only for write permission. It then attaches a fresh
 * text watcher, after first finding the previous watcher through the view tag and removing it.
 * Each edit writes the text into the attribute, revalidates it, toggles the row's error panel and
 * notifies the ValidateDataListener, while hasInvalidData lets the caller check every holder at
 * once.
 */
package pt.isa.lynx.fragments.job.step1.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.enums.KeyTypes;
import pt.isa.lynx.localstorage.enums.Permission;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey;
import pt.isa.lynx.utils.Utils;

/**
 * MeasurementPointAttributesAdapter
 * <ul>
 * <li >LayoutFile: {@code fragment_list_measurement_point_attribute_row}</li>
 * </ul>
 */
public class MeasurementPointAttributesAdapter extends BaseAdapter {

    private Context context;
    private List<MeasurementPointAttributeDataAdapter> dataAdapters;
    // Objects
    private ValidateDataListener validateDataListener;

    /**
     * Obtained once from the context in the constructor and reused to inflate every new row.
     */
    private LayoutInflater inflater = null;

    public MeasurementPointAttributesAdapter(Context context, List<MeasurementPointAttributeDataAdapter> dataAdapters, ValidateDataListener validateDataListener) {

        this.context = context;
        // layout inflater
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataAdapters = dataAdapters;
        this.validateDataListener = validateDataListener;
    }

    @Override
    public int getCount() {
        return dataAdapters.size();
    }

    @Override
    public Object getItem(int position) {
        return dataAdapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MeasurementPointAttributeDataAdapter dataAdapter = dataAdapters.get(position);
        View vi = convertView;

        // Rows handed back by the list are reused as they are, so every view below must be reset
        // for this item rather than set only when a condition holds.
        if (convertView == null)
            vi = inflater.inflate(R.layout.fragment_list_measurement_point_attribute_row, null);

        TextView mpAttributeCode = (TextView) vi.findViewById(R.id.textViewMeasurementPointAttributeKeyCode);
        EditText mpAttributeValue = (EditText) vi.findViewById(R.id.editTextMeasurementPointAttributeValue);
        LinearLayout layoutErrorAttribute = (LinearLayout) vi.findViewById(R.id.layoutErrorAttribute);
        TextView textMessageError = (TextView) vi.findViewById(R.id.textMessageError);
        TextView textViewMeasurementUnit = (TextView) vi.findViewById(R.id.textViewMeasurementUnit);
        // Cleared and hidden first because a recycled row may still show the previous item's unit;
        // it reappears only when this item has a unit.
        textViewMeasurementUnit.setText("");
        textViewMeasurementUnit.setVisibility(View.GONE);

        // value
        mpAttributeCode.setText(Utils.getStringResourceByObject(context, dataAdapter.getMpAttribute().getMeasurementPointAttributeKey()));
        // The watcher attached for the row's earlier item is kept as a tag under the EditText's
        // own id. Removing it before setText stops the new text from being written into that
        // earlier item's attribute and from triggering its validation.
        Object oldWatcher = mpAttributeValue.getTag(R.id.editTextMeasurementPointAttributeValue);
        if (oldWatcher instanceof TextWatcher) {
            mpAttributeValue.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        mpAttributeValue.setText(dataAdapter.getMpAttribute().getValue());
        // measurement unit
        if (dataAdapter.getMeasurementUnitSmallName() != null && !dataAdapter.getMeasurementUnitSmallName().isEmpty()) {
            textViewMeasurementUnit.setVisibility(View.VISIBLE);
            textViewMeasurementUnit.setText(dataAdapter.getMeasurementUnitSmallName());
        }

        // set input type and permission
        mpAttributeValue.setInputType(getInPutType(dataAdapter.getMpAttribute().getMeasurementPointAttributeKey()));
        // A null permission becomes the text "null" via String.valueOf, so editing is enabled only
        // when the upper-cased value equals the text of Permission.W; for example, a lower-case
        // form of that text also qualifies.
        Utils.enableDisableEditTextControl(mpAttributeValue, String.valueOf(dataAdapter.getPermission()).toUpperCase().equals(Permission.W.toString()), context);

        // register text change listener
        registerListeners(position, mpAttributeValue, layoutErrorAttribute, textMessageError);

        // Only the first EditText bound to this item is stored; later calls, including ones on
        // recycled rows, leave it unchanged.
        if (dataAdapter.getmPointAttributeValue() == null) {
            dataAdapter.setmPointAttributeValue(mpAttributeValue);
        }

        // Attribute error
        if (dataAdapter.getMpAttribute() != null) {
            if (!Utils.isMeasurementPointAttributeValid(dataAdapter.getMpAttribute(), dataAdapter.getPermission(), dataAdapter.getMpType())) {
                String code = dataAdapter.getMpAttribute().getMeasurementPointAttributeKey() != null && dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getCode() != null ? dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getCode() : "";
                String regex = dataAdapter.getMpAttribute().getMeasurementPointAttributeKey() != null && dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getRegEx() != null ? dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getRegEx() : "";
                layoutErrorAttribute.setVisibility(View.VISIBLE);
                textMessageError.setText(context.getString(R.string.error_invalid_measurement_point_attribute_value, code, regex));
            } else {
                layoutErrorAttribute.setVisibility(View.GONE);
            }
        }

        // return the row
        return vi;
    }

    /**
     * Maps the key type of an attribute key to the input type of its edit field; text when unknown.
     */
    private int getInPutType(MeasurementPointAttributeKey key) {
        // Example: a key whose type code matches INTEGER gives TYPE_CLASS_NUMBER with the signed
        // flag, so a minus sign is allowed but a decimal point is not. A null key, a null type or
        // an unmatched code falls back to plain text.
        if (key != null && key.getKeyType() != null && key.getKeyType().getCode() != null) {
            if (key.getKeyType().getCode().equals(KeyTypes.WEEK_BITMASK.toString()) || key.getKeyType().getCode().equals(KeyTypes.HOUR_BITMASK.toString())) {
                return InputType.TYPE_CLASS_NUMBER;
            } else if (key.getKeyType().getCode().equals(KeyTypes.INTEGER.toString())) {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            } else if (key.getKeyType().getCode().equals(KeyTypes.DECIMAL.toString())) {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * The position captured here decides which holder the watcher writes to. The watcher is also
     * stored as a tag, so the next getView on this EditText can detach it.
     */
    private void registerListeners(final int position, final EditText editText, final LinearLayout linearLayout, final TextView messageError) {

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Guards against the position no longer existing if the list shrank after the row
                // was bound.
                if (dataAdapters != null && position < dataAdapters.size()) {
                    MeasurementPointAttributeDataAdapter dataAdapter = dataAdapters.get(position);
                    if (dataAdapter != null && dataAdapter.getMpAttribute() != null) {
                        // The attribute is updated in place on every text change, so the holder
                        // always carries what the field shows.
                        dataAdapter.getMpAttribute().setValue(s.toString());
                        validateMpAttributeValue(dataAdapter, linearLayout, messageError);
                    }
                }
            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(R.id.editTextMeasurementPointAttributeValue, watcher);
    }

    /**
     * Rechecks the holder and updates the error panel and message. The listener below is called
     * even when the check is skipped because of a null argument.
     */
    private void validateMpAttributeValue(MeasurementPointAttributeDataAdapter dataAdapter, LinearLayout linearLayout, TextView messageError) {

        // validate new value
        if (dataAdapter != null && dataAdapter.getMpAttribute() != null && linearLayout != null && messageError != null) {
            // invalid
            if (!Utils.isMeasurementPointAttributeValid(dataAdapter.getMpAttribute(), dataAdapter.getPermission(), dataAdapter.getMpType())) {
                String code = dataAdapter.getMpAttribute().getMeasurementPointAttributeKey() != null && dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getCode() != null ? dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getCode() : "";
                String regex = dataAdapter.getMpAttribute().getMeasurementPointAttributeKey() != null && dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getRegEx() != null ? dataAdapter.getMpAttribute().getMeasurementPointAttributeKey().getRegEx() : "";
                linearLayout.setVisibility(View.VISIBLE);
                messageError.setText(context.getString(R.string.error_invalid_measurement_point_attribute_value, code, regex));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }

        // execute listener
        if (validateDataListener != null) {
            validateDataListener.onValidateData();
        }
    }

    /**
     * Returns true at the first invalid holder, and a null or empty list counts as valid. The
     * check covers every holder, including ones never drawn as a row.
     */
    public boolean hasInvalidData() {

        if (dataAdapters != null && !dataAdapters.isEmpty()) {
            for (MeasurementPointAttributeDataAdapter dataAdapter : dataAdapters) {
                if (!Utils.isMeasurementPointAttributeValid(dataAdapter.getMpAttribute(), dataAdapter.getPermission(), dataAdapter.getMpType())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Interface ValidateDataListener
     */
    public interface ValidateDataListener {
        /**
         * Called after each text change once the edited value has been revalidated, so the owner
         * can react, for example by calling hasInvalidData.
         */
        void onValidateData();
    }
}
