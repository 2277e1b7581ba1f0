/*
 * Shows the current job's site coordinates and lets the user edit them as degrees, minutes and
 * seconds, typed by hand or filled from a live GPS fix. onCreateView takes the job from the host
 * JobsActivity, shows the stored coordinates, pre-fills the fields, snapshots them and builds the
 * location and satellite-status listeners. The current-location menu action goes through
 * startLocation and its dialogs to requestCoordinates, which shows a loader and registers both
 * listeners; the first location update fills the fields and ends the request. Saving turns the
 * fields back into signed decimal degrees, stores them on the site and job, and leaves the screen;
 * leaving with unsaved edits asks first.
 */
package pt.isa.lynx.fragments.job.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.common.loader.ILoaderListener;
import pt.isa.lynx.fragments.job.common.loader.LoaderDialogFragment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.utils.Utils;

/**
 * Also acts as the loader dialog's listener: onCancelTimeout and onCancelLoader are its callbacks,
 * and both end the running location request.
 */
public class ChangeGpsFragment extends BaseJobFragment implements ILoaderListener {

    private static final String TAG = "ChangeGps";

    /**
     * Set from the host activity in onCreateView and may be null; saveCoordinates does nothing at
     * all when it is null.
     */
    private FieldOperation mJob;
    private OnFragmentInteractionListener mListener;
    private EditText editLatitudeDeg, editLatitudeMin, editLatitudeSec;
    private EditText editLongitudeDeg, editLongitudeMin, editLongitudeSec;
    private RadioButton rbNorth, rbSouth, rbWest, rbEast;
    private LinearLayout layoutCoord;
    private ImageView imageLocalCoord;
    private TextView textLocalWithoutCoord, textLocalLatitude, textLocalLongitude;

    private LoaderDialogFragment loaderdialog;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private GpsStatus mGpsStatus;
    private GpsStatus.Listener mGpsStatusListener;

    /**
     * Field texts captured right after pre-fill, in the order latitude degrees, minutes, seconds,
     * then longitude degrees, minutes, seconds; hasModifiedValues compares against these fixed
     * indices.
     */
    private List<String> listOldCoordinates;

    /**
     * Snapshot of the north and west radio buttons taken with listOldCoordinates; weastIsChecked
     * holds the west state.
     */
    private boolean northIsChecked;
    private boolean weastIsChecked;

    public ChangeGpsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.gps_title));
        // The cast requires the host to be a JobsActivity; any other host throws
        // ClassCastException here.
        mJob = ((JobsActivity) getActivity()).getJob();

        View view = inflater.inflate(R.layout.fragment_change_gps, container, false);

        textLocalWithoutCoord = (TextView) view.findViewById(R.id.textWithoutNavigation);

        textLocalLatitude = (TextView) view.findViewById(R.id.textLatitude);

        textLocalLongitude = (TextView) view.findViewById(R.id.textLongitude);

        layoutCoord = (LinearLayout) view.findViewById(R.id.layoutLocalCoordinates);

        imageLocalCoord = (ImageView) view.findViewById(R.id.imageNavigation);

        // A light theme gets the black icon and any other theme the white one, so the icon
        // contrasts with the background.
        Drawable drawable = ((BaseActivity) getActivity()).getThemeSelected() == ((BaseActivity) getActivity()).getThemeLynxLight() ?
                getResources().getDrawable(R.drawable.ic_navigation_black) :
                getResources().getDrawable(R.drawable.ic_navigation_white);
        imageLocalCoord.setImageDrawable(drawable);


        TextView textlattDeg = (TextView) view.findViewById(R.id.textLatitudeDeg);
        textlattDeg.setText(Utils.getStringResourceByName(getActivity(), "gps_degrees"));

        TextView textlattMin = (TextView) view.findViewById(R.id.textLatitudeMin);
        textlattMin.setText(Utils.getStringResourceByName(getActivity(), "gps_minutes"));

        TextView textlattSec = (TextView) view.findViewById(R.id.textLatitudeSec);
        textlattSec.setText(Utils.getStringResourceByName(getActivity(), "gps_seconds"));

        TextView textlongDeg = (TextView) view.findViewById(R.id.textLongitudeDeg);
        textlongDeg.setText(Utils.getStringResourceByName(getActivity(), "gps_degrees"));

        TextView textlongMin = (TextView) view.findViewById(R.id.textLongitudeMin);
        textlongMin.setText(Utils.getStringResourceByName(getActivity(), "gps_minutes"));

        TextView textlongSec = (TextView) view.findViewById(R.id.textLongitudeSec);
        textlongSec.setText(Utils.getStringResourceByName(getActivity(), "gps_seconds"));


        editLatitudeDeg = (EditText) view.findViewById(R.id.editLatitudeDeg);
        editLatitudeMin = (EditText) view.findViewById(R.id.editLatitudeMin);
        editLatitudeSec = (EditText) view.findViewById(R.id.editLatitudeSec);

        editLongitudeDeg = (EditText) view.findViewById(R.id.editLongitudeDeg);
        editLongitudeMin = (EditText) view.findViewById(R.id.editLongitudeMin);
        editLongitudeSec = (EditText) view.findViewById(R.id.editLongitudeSec);

        // Only the last field submits the form. The event must be non-null and ACTION_DOWN, so the
        // key release does not save a second time; actions that carry no KeyEvent return false and
        // do not save.
        editLongitudeSec.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    saveCoordinates();
                    return true;
                }
                return false;
            }
        });

        rbNorth = (RadioButton) view.findViewById(R.id.rbNorth);
        rbSouth = (RadioButton) view.findViewById(R.id.rbSouth);

        rbWest = (RadioButton) view.findViewById(R.id.rbWest);
        rbEast = (RadioButton) view.findViewById(R.id.rbEast);

        // If the job, its site, or either coordinate is missing, the "without coordinates" text is
        // shown and the fields stay empty.
        if (mJob != null && mJob.getSite() != null) {
            if (mJob.getSite().getLatitude() != null && mJob.getSite().getLongitude() != null) {

                String localLatitude = Utils.convertLatToDegreesMinutesSeconds(getActivity(), mJob.getSite().getLatitude());
                String localLongitude = Utils.convertLongToDegreesMinutesSeconds(getActivity(), mJob.getSite().getLongitude());

                if (localLatitude != null & localLongitude != null) {
                    textLocalWithoutCoord.setVisibility(View.GONE);
                    layoutCoord.setVisibility(View.VISIBLE);
                    textLocalLatitude.setText(localLatitude);
                    textLocalLongitude.setText(localLongitude);

                } else {
                    textLocalWithoutCoord.setVisibility(View.VISIBLE);
                    layoutCoord.setVisibility(View.GONE);
                }
                // The fields are filled even when the readable text above could not be built;
                // fillGpsTextFields clears them itself if formatting fails.
                fillGpsTextFields(mJob.getSite().getLatitude(), mJob.getSite().getLongitude());
            } else {
                textLocalWithoutCoord.setVisibility(View.VISIBLE);
                layoutCoord.setVisibility(View.GONE);
            }
        } else {
            textLocalWithoutCoord.setVisibility(View.VISIBLE);
            layoutCoord.setVisibility(View.GONE);
        }

        // Must run after the pre-fill so that the loaded values count as unchanged; run earlier, a
        // site with coordinates would always look modified and back would always prompt.
        saveOldCoordinates();

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Both listeners are only created here and are registered later, in requestCoordinates.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update closes the loader and unregisters both listeners, so one fix ends
                // the request. A null location leaves the fields as they were.
                dismissDialog();
                stopLocationRequest();
                if (location != null) {
                    fillGpsTextFields(location.getLatitude(), location.getLongitude());
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            // If GPS is switched off during the search, the search stops and the user is warned,
            // instead of waiting for the loader's countdown.
            @Override
            public void onProviderDisabled(String provider) {

                dismissDialog();
                stopLocationRequest();

                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                        getString(R.string.gps_status_dialog_title),
                        getString(R.string.gps_status_disabled_dialog_content));
            }
        };
        mGpsStatusListener = new GpsStatus.Listener() {

            @Override
            public void onGpsStatusChanged(int event) {
                // Passing the previous GpsStatus lets LocationManager refill the same object
                // rather than allocate a new one on each event.
                mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
                switch (event) {
                    // Counts only satellites used in the fix, not all visible ones, and shows that
                    // number in the loader. loaderdialog is never null here because
                    // requestCoordinates calls showLoader before it registers this listener.
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        if (mGpsStatus.getSatellites() != null) {
                            int satellitesInFix = 0;
                            for (GpsSatellite sat : mGpsStatus.getSatellites()) {
                                if (sat.usedInFix()) {
                                    satellitesInFix++;
                                }
                            }
                            loaderdialog.updateTextSatellitesNumber(getString(R.string.gps_loading_dialog_satellites_number, satellitesInFix));
                        }

                        break;
                }

            }
        };


        return view;
    }

    @Override
    public void onCancelTimeout() {
        MaterialDialog.Builder builderDialog = new MaterialDialog.Builder(getActivity());
        builderDialog.title(getResources().getString(R.string.gps_search_timeout_dialog_title));
        builderDialog.content(getResources().getString(R.string.gps_search_timeout_dialog_content));
        builderDialog.positiveText(getResources().getString(R.string.gps_search_timeout_dialog_positive));
        builderDialog.negativeText(getResources().getString(R.string.gps_search_timeout_dialog_negative));
        builderDialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                retryLocation();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                stopLocationRequest();
            }
        });

        // The dialog theme follows the app theme: light for the light theme, dark for any other.
        builderDialog.theme(((JobsActivity) getActivity()).getThemeSelected() == ((BaseActivity) getActivity()).getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builderDialog.show();
    }

    @Override
    public void onCancelLoader() {
        stopLocationRequest();
    }

    /**
     * Hides the keyboard, then checks in order: job present (else silent), site present (else
     * "without local" warning), all six fields non-empty, and both conversions non-null (else an
     * invalid-coordinates warning).
     */
    private void saveCoordinates() {
        Utils.hideKeyboard(getActivity(), editLongitudeSec.getWindowToken());
        if (mJob != null) {
            if (mJob.getSite() != null) {
                if (editLatitudeDeg.getText().length() > 0 && editLatitudeMin.getText().length() > 0 && editLatitudeSec.getText().length() > 0
                        && editLongitudeDeg.getText().length() > 0 && editLongitudeMin.getText().length() > 0 && editLongitudeSec.getText().length() > 0) {
                    Double convertedLatitude = Utils.convertCoordDmsToDegreess(editLatitudeDeg.getText().toString(), editLatitudeMin.getText().toString(), editLatitudeSec.getText().toString());
                    Double convertedLongitude = Utils.convertCoordDmsToDegreess(editLongitudeDeg.getText().toString(), editLongitudeMin.getText().toString(), editLongitudeSec.getText().toString());


                    if (convertedLatitude != null && convertedLongitude != null) {
                        // Only positive values are negated, so a value that already converted
                        // negative keeps its sign whatever the radio says. For example, a
                        // converted latitude of 38.5 with South checked is stored as -38.5.
                        if (rbSouth.isChecked() && convertedLatitude > 0) {
                            convertedLatitude = convertedLatitude * -1;
                        }
                        if (rbWest.isChecked() && convertedLongitude > 0) {
                            convertedLongitude = convertedLongitude * -1;
                        }

                        mJob.getSite().setLatitude(convertedLatitude);
                        mJob.getSite().setLongitude(convertedLongitude);

                        // The site is saved before the job that refers to it, and the screen pops
                        // only after both saves.
                        mJob.getSite().save();
                        mJob.save();

                        getFragmentManager().popBackStack();
                    } else {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.gps_invalid_coordinates_dialog_content));
                    }


                } else {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.gps_invalid_coordinates_dialog_content));

                }
            } else {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.gps_without_local_dialog_content));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_change_gps, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home with no changes falls through to the superclass handler; with changes it is
        // consumed and the unsaved-changes dialog appears.
        if (itemId == android.R.id.home) {

            if (hasModifiedValues()) {
                showDialogUnsavedChanges();
                return true;
            }

        } else if (itemId == R.id.action_get_current_location) {
            startLocation();
            return true;
        }
        super.onOptionsItemSelected(item);
        // Returns true whatever the superclass returns, so every item counts as handled by this
        // fragment.
        return true;
    }


    /**
     * Returns false and shows a warning on devices without GPS hardware, which ends startLocation
     * and retryLocation.
     */
    private boolean verifyHasGPS() {
        if (Utils.hasGPSDevice(getActivity())) {
            return true;
        } else {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.gps_unavailable_dialog_title), getString(R.string.gps_unavailable_dialog_content));

        }
        return false;
    }

    /**
     * When GPS is off this always returns false. The positive button only opens the location
     * settings screen, so after turning GPS on the user must start the action again.
     */
    private boolean isGPSTurnOn() {
        if (Utils.isGPSEnabled(getActivity())) {
            return true;
        } else {
            MaterialDialog.Builder builderDialog = new MaterialDialog.Builder(getActivity());
            builderDialog.title(getResources().getString(R.string.gps_disabled_dialog_title));
            builderDialog.content(getResources().getString(R.string.gps_disabled_dialog_content));
            builderDialog.positiveText(getResources().getString(R.string.gps_disabled_dialog_positive));
            builderDialog.negativeText(getResources().getString(R.string.gps_disabled_dialog_negative));
            builderDialog.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
            builderDialog.theme(((JobsActivity) getActivity()).getThemeSelected() == ((BaseActivity) getActivity()).getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
            builderDialog.show();

        }
        return false;
    }


    /**
     * Asks for confirmation before overwriting the fields with the device's position. The loader
     * and listeners start only on the positive button.
     */
    private void startLocation() {
        if (verifyHasGPS() && isGPSTurnOn()) {
            MaterialDialog.Builder builderDialog = new MaterialDialog.Builder(getActivity());
            builderDialog.title(getResources().getString(R.string.gps_use_current_location_dialog_title));
            builderDialog.content(getResources().getString(R.string.gps_use_current_location_dialog_content));
            builderDialog.positiveText(getResources().getString(R.string.gps_use_current_location_dialog_positive));
            builderDialog.negativeText(getResources().getString(R.string.gps_use_current_location_dialog_negative));
            builderDialog.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    requestCoordinates();

                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });

            builderDialog.theme(((JobsActivity) getActivity()).getThemeSelected() == ((BaseActivity) getActivity()).getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
            builderDialog.show();

        }

    }

    /**
     * Used after a timeout, where the user has already agreed once, so it goes straight to
     * requestCoordinates.
     */
    private void retryLocation() {
        if (verifyHasGPS() && isGPSTurnOn()) {
            requestCoordinates();
        }
    }

    /**
     * Same rule as the home button: with unsaved edits the dialog decides, otherwise the screen
     * pops at once.
     */
    @Override
    public void onBackPressed() {
        if (hasModifiedValues()) {
            showDialogUnsavedChanges();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the loader and unregisters the listeners so no location callback reaches a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        stopLocationRequest();

    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The loader cannot be dismissed by the user and starts with a satellite count of 0. It is
     * shown through the activity's framework FragmentManager, not a support one.
     */
    private void showLoader() {

        loaderdialog = LoaderDialogFragment.newInstance(this, getString(R.string.gps_loading_dialog_title),
                getString(R.string.gps_loading_dialog_satellites_number, 0), R.drawable.ic_coodinates_black, false, 120);
        loaderdialog.setCancelable(false);
        loaderdialog.show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Each step is null-checked, so this can run more than once and before onCreateView has built
     * the listeners. It also stops the loader's countdown, so a stopped search cannot still time
     * out.
     */
    private void stopLocationRequest() {

        if (mLocationManager != null) {
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }

            if (mGpsStatusListener != null) {
                mLocationManager.removeGpsStatusListener(mGpsStatusListener);
            }
        }
        if (loaderdialog != null) {
            loaderdialog.stopCountDownTimer();
        }

    }

    /**
     * Dismisses only a dialog that is actually showing. dismissAllowingStateLoss lets this also
     * work after the activity has saved its state, such as when called from onDestroy.
     */
    private void dismissDialog() {
        if (loaderdialog != null) {
            if (loaderdialog.getDialog() != null && loaderdialog.getDialog().isShowing()) {
                loaderdialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The loader must exist before the status listener is added, since that listener writes to
     * loaderdialog. Updates come from the GPS provider at most every 1000 ms with a minimum
     * distance of 0.
     */
    private void requestCoordinates() {
        showLoader();
        mLocationManager.addGpsStatusListener(mGpsStatusListener);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, mLocationListener);
    }

    /**
     * Expects three values per coordinate: degrees and minutes are cut to whole numbers, and
     * seconds keep their decimal part. The hemisphere radios follow the sign of the raw input, so
     * latitude -38.5 checks South.
     */
    private void fillGpsTextFields(double latitude, double longitude) {
        List<Double> coordinatesLatitude = Utils.getFormattedCoordinate(latitude, getActivity());
        List<Double> coordinatesLongitude = Utils.getFormattedCoordinate(longitude, getActivity());

        if (coordinatesLatitude != null && coordinatesLongitude != null) {
            editLatitudeDeg.setText(String.valueOf(coordinatesLatitude.get(0).intValue()));
            editLatitudeMin.setText(String.valueOf(coordinatesLatitude.get(1).intValue()));
            editLatitudeSec.setText(String.valueOf(coordinatesLatitude.get(2)));

            editLongitudeDeg.setText(String.valueOf(coordinatesLongitude.get(0).intValue()));
            editLongitudeMin.setText(String.valueOf(coordinatesLongitude.get(1).intValue()));
            editLongitudeSec.setText(String.valueOf(coordinatesLongitude.get(2)));

            if (latitude < 0) {
                rbSouth.setChecked(true);
            } else {
                rbNorth.setChecked(true);
            }

            if (longitude < 0) {
                rbWest.setChecked(true);
            } else {
                rbEast.setChecked(true);
            }
        } else {
            editLatitudeDeg.getText().clear();
            editLatitudeMin.getText().clear();
            editLatitudeSec.getText().clear();

            editLongitudeDeg.getText().clear();
            editLongitudeMin.getText().clear();
            editLongitudeSec.getText().clear();
        }
    }

    /**
     * Rebuilt each time, so the snapshot always reflects the fields as last pre-filled in
     * onCreateView.
     */
    private void saveOldCoordinates() {
        listOldCoordinates = new ArrayList<>();

        listOldCoordinates.add(editLatitudeDeg.getText().toString());
        listOldCoordinates.add(editLatitudeMin.getText().toString());
        listOldCoordinates.add(editLatitudeSec.getText().toString());

        listOldCoordinates.add(editLongitudeDeg.getText().toString());
        listOldCoordinates.add(editLongitudeMin.getText().toString());
        listOldCoordinates.add(editLongitudeSec.getText().toString());

        if (rbNorth.isChecked()) {
            northIsChecked = true;
        } else {
            northIsChecked = false;
        }
        if (rbWest.isChecked()) {
            weastIsChecked = true;
        } else {
            weastIsChecked = false;
        }
    }

    /**
     * Compares exact text, so writing the same number differently (for example 5 against 05)
     * counts as a change.
     */
    private boolean hasModifiedValues() {
        if (!editLatitudeDeg.getText().toString().equals(listOldCoordinates.get(0))) {
            return true;
        }
        if (!editLatitudeMin.getText().toString().equals(listOldCoordinates.get(1))) {
            return true;
        }
        if (!editLatitudeSec.getText().toString().equals(listOldCoordinates.get(2))) {
            return true;
        }
        if (!editLongitudeDeg.getText().toString().equals(listOldCoordinates.get(3))) {
            return true;
        }
        if (!editLongitudeMin.getText().toString().equals(listOldCoordinates.get(4))) {
            return true;
        }
        if (!editLongitudeSec.getText().toString().equals(listOldCoordinates.get(5))) {
            return true;
        }
        // A hemisphere switch alone, with the numbers unchanged, also counts as a change.
        if (!(northIsChecked == rbNorth.isChecked())) {
            return true;
        }
        if (!(weastIsChecked == rbWest.isChecked())) {
            return true;
        }

        return false;
    }

    /**
     * Save may fail validation and show a warning, leaving the user on this screen; discard pops
     * without saving.
     */
    private void showDialogUnsavedChanges() {
        MaterialDialog.Builder builderDialog = new MaterialDialog.Builder(getActivity());
        builderDialog.title(getResources().getString(R.string.gps_changes_not_saved_dialog_title));
        builderDialog.content(getResources().getString(R.string.gps_changes_not_saved_dialog_content));
        builderDialog.positiveText(getResources().getString(R.string.gps_changes_not_saved_dialog_positive));
        builderDialog.negativeText(getResources().getString(R.string.gps_changes_not_saved_dialog_negative));
        builderDialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                saveCoordinates();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                getFragmentManager().popBackStack();

            }
        });

        builderDialog.theme(((JobsActivity) getActivity()).getThemeSelected() == ((BaseActivity) getActivity()).getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builderDialog.show();
    }

    @Override
    public String getFragmentName() {
        // Returns the TAG constant as this fragment's name.
        return TAG;
    }
}
