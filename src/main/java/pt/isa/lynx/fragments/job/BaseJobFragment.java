/*
 * Base for the job screens hosted by JobsActivity, which every callback here reaches by casting
 * getActivity(). On each view creation it clears the activity's shared footer container and builds
 * a fade-in animation for subclasses. On resume it marks itself as the activity's current
 * fragment. The options menu opens the photo screen, switches to observations, or goes back.
 * handleFaultyEquipment clears a job's faulty-equipment records and returns an observation text
 * listing the records that matched no unit or device. hasManyCustomer tells whether the logged
 * user's jobs span more than one customer.
 */
package pt.isa.lynx.fragments.job;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.photosManager.PhotosActivity;
import pt.isa.lynx.fragments.BaseFragment;
import pt.isa.lynx.fragments.job.common.ObservationsFragment;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.EquipmentType;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FaultyEquipment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;

public abstract class BaseJobFragment extends BaseFragment
{
    /**
     * Length of the fade-in, in milliseconds.
     */
    public final int animationDuration = 500;
    /**
     * Both this field and fadeIn are set in onCreateView, so loadFooterFragment and subclasses
     * need that call to have run first.
     */
    public RelativeLayout footerLayout;
    public Animation fadeIn;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the menu callbacks below reach this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onBackPressed()
    {
        // Skipped when the fragment is detached; the host must be a JobsActivity or the cast
        // throws.
        if (getActivity() != null)
        {
            ((JobsActivity) getActivity()).onBackPressedDefault();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The footer is a view of the host activity shared by all job fragments. It is emptied
        // here so the new fragment's footer does not pile on top of the previous one.
        footerLayout = (RelativeLayout)getActivity().findViewById(R.id.footerFragments);
        footerLayout.removeAllViews();
        // Built but not started here; subclasses apply it to their own views.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(animationDuration);
        return super.onCreateView(inflater, container, savedInstanceState );
    }

    public void loadFooterFragment(int layoutId)
    {
        // Inflating with footerLayout as the root attaches the layout to it, so each call adds
        // another copy.
        getActivity().getLayoutInflater().inflate(layoutId, footerLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment shown again by a back-stack pop is the one back presses go to.
        ((JobsActivity) getActivity()).currentFragment = this;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_camera:
                // Opens the photo screen for the current job, asking for at least two photos and
                // passing whether the light theme is in use.
                Intent intentPhotos = new Intent(getActivity(), PhotosActivity.class);
                Bundle bundlePhotos = new Bundle();
                bundlePhotos.putLong(BundleKey.JOBID.toString(), ((JobsActivity) getActivity()).getJob().getId());
                bundlePhotos.putBoolean(BundleKey.IS_CLOSE.toString(), true);
                bundlePhotos.putInt(BundleKey.MIN_PHOTOS.toString(), 2);
                bundlePhotos.putBoolean(BundleKey.THEME_LIGHT.toString(), ((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight());
                bundlePhotos.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
                intentPhotos.putExtras(bundlePhotos);
                getActivity().startActivity(intentPhotos);
                break;
            case R.id.action_obs:

                ((JobsActivity) getActivity()).switchFragment(new ObservationsFragment());
                break;
            // Any item without its own case goes back. True is returned for every item, which
            // marks it as handled here.
            default:
                ((JobsActivity) getActivity()).onBackPressedDefault();
                break;
        }
        return true;
    }

    protected void showErrorMessage(String msg)
    {
        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                getString(R.string.error_title),
                msg,
                null);
    }

    /**
     * Deletes the faulty-equipment record matching each site unit (hardware id and ERP reference),
     * then those matching each of the unit's devices. After that it lists the job's remaining
     * records, builds a localized observation line from their hardware ids with a leading newline,
     * and deletes them too. Returns an empty string when there is no job, no site, no units or no
     * remaining record.
     */
    public String handleFaultyEquipment(FieldOperation job)
    {
        String msg = "";

        if (job != null)
        {
            if (job.getSite() != null)
            {
                List<Unit> units = job.getSite().getUnits();

                if (units != null && !units.isEmpty())
                {
                    for(Unit unit : units)
                    {
                        FaultyEquipment fe = FaultyEquipment.exists(unit.getHardwareId(), unit.getReferenceERP(), EquipmentType.UNIT, job);

                        if (fe != null)
                        {
                            // eliminar
                            fe.delete();
                        }

                        List<Device> devices = unit.getDevices();

                        if (devices != null && !devices.isEmpty())
                        {
                            for(Device device : devices)
                            {
                                // A null device ERP reference is matched as an empty string, while
                                // the unit's reference above is passed as it is.
                                String referenceErp = device.GetReferenceERP() != null ? device.GetReferenceERP() : "";
                                FaultyEquipment deviceFe = FaultyEquipment.exists(device.getHardwareId(), referenceErp, EquipmentType.DEVICE, job);

                                if (deviceFe != null)
                                {
                                    // eliminar
                                    deviceFe.delete();
                                }
                            }
                        }
                    }

                    // Runs once, after the records of every unit and device of the site were
                    // deleted, so only records that match none of them remain.
                    List<FaultyEquipment> orphmanList = FaultyEquipment.exists(job);

                    if(orphmanList != null)
                    {
                        if (orphmanList.size() > 0)
                        {
                            String orphmansStr = "";

                            // Hardware ids are joined with ';' only between items: ids A, B and C
                            // give A;B;C.
                            for (int i = 0; i < orphmanList.size(); i++)
                            {
                                orphmansStr = orphmansStr + orphmanList.get(i).getHardwareId();

                                if (i < orphmanList.size() - 1)
                                {
                                    orphmansStr += ";";
                                }
                            }

                            // Colocar observações automáticas de equipamentos faltantes
                            msg = "\n" + getString(R.string.finish_job_faulty_equipment_observations, orphmansStr);

                            // eliminar à mão os orphmans
                            for (FaultyEquipment orphmanListItem : orphmanList)
                            {
                                // Leftovers are deleted after being listed, so a second call on
                                // the same job with no new records returns an empty string.
                                orphmanListItem.delete();
                            }
                        }
                    }
                }
            }
        }

        return msg;
    }

    /**
     * Walks the logged user's jobs, skipping those without a site or customer. It remembers the
     * first customer API id and returns true at the first job whose id differs. Example: ids 7, 7,
     * 9 return true at the third job; ids 7, 7 return false. It also returns false with no logged
     * user or a null list. Since 0 marks "no id yet", a customer id of 0 is never remembered.
     */
    public boolean hasManyCustomer()
    {
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null)
        {
            return false;
        }

        List<FieldOperation> list = SessionsManager.LOCAL_STORAGE_LOGGED_USER.getFieldOperations();
        if(list != null)
        {
            int lastCustomerID = 0;
            for (FieldOperation job : list)
            {
                if(job.getSite() != null && job.getSite().getCustomer() != null)
                {
                    if (lastCustomerID  == 0)
                    {
                        lastCustomerID = job.getSite().getCustomer().getApiId();
                    }
                    else
                    {
                        if (lastCustomerID != job.getSite().getCustomer().getApiId())
                        {
                            return true;
                        }
                    }

                }
            }
        }

        return false;
    }
}
