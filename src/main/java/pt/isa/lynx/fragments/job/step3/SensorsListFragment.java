/*
 * Builds the third step of a job flow: one list of every sensor tag on the devices of the current
 * job's site, with a message on each row and a Next button that is enabled only when the list may
 * move on. onCreateView binds the footer and the views, reads the job from JobsActivity and calls
 * fillListView. fillListView either hands all collected tags to populateView or, when the site has
 * none, tries to create tags automatically for a site with one unit, one device and one
 * measurement point. Each automatic path builds its tags, clears the unit's original, sent-message
 * and skip-validation flags, saves the tags and then calls populateView with just the new tags.
 * Row taps, the add-sensor image and the menu action open AddEditSensorFragment, and Next opens
 * SetupUnitsListFragment.
 */
package pt.isa.lynx.fragments.job.step3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.step4.SetupUnitsListFragment;
import pt.isa.lynx.localstorage.enums.ConfigurationTemplatesDeviceTypesEnum;
import pt.isa.lynx.localstorage.enums.InputTypes;
import pt.isa.lynx.localstorage.enums.MeasurementPointTypeEnum;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.ConfigurationTemplateDeviceType;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.SensorType;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.TagType;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.DividerItemDecoration;
import pt.isa.lynx.utils.Utils;

public class SensorsListFragment extends BaseJobFragment {

    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "SensorsList";
    /**
     * The progress bar and both footer buttons are looked up in the activity's view tree, not in
     * this fragment's layout, so they can be bound only after loadFooterFragment has run.
     */
    private ProgressBar progressBar;
    /**
     * Created in registerListeners and handed to each new SensorRecyclerViewAdapter, so a row tap
     * opens the editor for the tapped tag.
     */
    private SensorClickListener sensorClickListener;
    private View.OnClickListener buttonNextListener;
    private BootstrapButton buttonNext;
    private View.OnClickListener buttonBackListener;
    private BootstrapButton buttonBack;
    /**
     * Set to null at the start of every fillListView and assigned only in populateView, so it
     * stays null when no tag is shown; onCreateOptionsMenu reads it to hide the add-sensor action.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayout linearMessageError;
    private TextView textMessageError;
    /**
     * The warning panel reuses the error panel's message layout; unlike the error panel, it never
     * disables Next.
     */
    private LinearLayout linearMessageWarning;
    private TextView textMessageWarning;
    private ImageView imageWarning;
    /**
     * populateView hides this add-sensor prompt once a list is shown, and no code in this class
     * shows it again.
     */
    private LinearLayout linearAddSensor;
    private ImageView imageAddSensor;
    private RecyclerView sensorRecyclerView;
    /**
     * The job read from JobsActivity in onCreateView. isTagValid, allDevicesHasTags, allMpAreUsed
     * and every sensor-type lookup read it, so it has to be set before fillListView runs.
     */
    private FieldOperation mJob;
    private View.OnClickListener imageAddSensorClickListener;

    public SensorsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sensor_list_title));

        View view = inflater.inflate(R.layout.fragment_sensors_list, container, false);

        // The listener fields are built first because the setOnClickListener calls below read
        // them; binding any earlier would attach null listeners.
        registerListeners();

        // The footer is loaded before the activity-level lookups below, since progressBar,
        // buttonNext and buttonBack belong to that footer layout.
        loadFooterFragment(R.layout.footer_job_progress);

        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        progressBar.setProgress(50);
        // fadeIn is not declared in this class, so the animation comes from the superclass.
        progressBar.startAnimation(fadeIn);

        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(buttonNextListener);

        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonBackListener);

        linearMessageError = (LinearLayout) view.findViewById(R.id.linearMessageError);
        textMessageError = (TextView) view.findViewById(R.id.includeMessageError).findViewById(R.id.textMessageError);

        linearMessageWarning = (LinearLayout) view.findViewById(R.id.linearMessageWarning);
        View warningView = view.findViewById(R.id.includeMessageWarning);
        // The warning include has the same inner ids as the error include, so its text view is
        // found under textMessageError and is then recoloured and given the warning icon.
        textMessageWarning = (TextView) warningView.findViewById(R.id.textMessageError);
        textMessageWarning.setTextColor(getResources().getColor(R.color.text_color_warning_message));
        imageWarning = (ImageView) warningView.findViewById(R.id.imageWarning);
        imageWarning.setImageDrawable(Utils.getWarningDrawable(getActivity()));

        linearAddSensor = (LinearLayout) view.findViewById(R.id.linearAddSensor);
        imageAddSensor = (ImageView) view.findViewById(R.id.imageAddSensor);
        imageAddSensor.setOnClickListener(imageAddSensorClickListener);

        sensorRecyclerView = (RecyclerView) view.findViewById(R.id.sensorList);
        sensorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sensorRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        JobsActivity activity = ((JobsActivity) getActivity());
        // The job comes from a static accessor on JobsActivity, not from fragment arguments.
        mJob = JobsActivity.getJob();

        // This runs last because it may call populateView, which needs the recycler view, the
        // message panels and buttonNext bound above.
        fillListView(mJob);

        return view;
    }

    /**
     * Clears the adapter and disables Next before any check, so every early return leaves no list
     * and a disabled Next; in this class only populateView turns Next back on. The tags of every
     * device of every unit of the site go into one list, and null or empty device and tag lists
     * are skipped. For example, one unit whose single device holds 2 tags plus one unit with no
     * devices gives a 2-item list for populateView.
     */
    private void fillListView(FieldOperation job) {
        mAdapter = null;
        buttonNext.setEnabled(false);

        if (job == null || job.getSite() == null) {
            return;
        }
        List<Unit> units = job.getSite().getUnits();
        // A site with no units returns here, without trying to add sensors automatically.
        if (units == null || units.size() <= 0) {
            return;
        }

        List<Tag> allMPTags = new ArrayList<>();
        for (Unit unit : units) {
            List<Device> devices = unit.getDevices();
            if (devices == null || devices.isEmpty()) {
                continue;
            }
            for (Device device : devices) {
                List<Tag> mpTags = device.getTags();
                if (mpTags == null || mpTags.isEmpty()) {
                    continue;
                }
                for (Tag mpTag : mpTags) {
                    allMPTags.add(mpTag);
                }
            }
        }
        // Automatic creation is tried only when the whole site has no tag at all; if any tag
        // exists, the list is shown as it is.
        if (allMPTags.isEmpty()) {
            tryAddNewSensor(job);
        } else {
            populateView(allMPTags);
        }
    }

    /**
     * Returns false at the first tag that isTagValid reports as invalid. An empty list passes and
     * yields true.
     */
    private boolean allSensorsHaveValidData(List<Tag> mapPointTags) {

        for (Tag mapPointTag : mapPointTags) {
            if (!isTagValid(mapPointTag, mapPointTags).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns an empty string when the tag passes. Otherwise it returns the message of the first
     * failed check, in this order: missing fields, channel, input already in use, sensor type not
     * available for the job. The null checks run first so the Utils checks below get a non-null
     * device, sub-index and sensor type. The full list is passed so the channel check can compare
     * the tag with the others.
     */
    private String isTagValid(Tag mapPointTag, List<Tag> mapPointTags) {
        if (mapPointTag.getChannel() == null || mapPointTag.getDevice() == null || mapPointTag.getInputType() == null || mapPointTag.getHardwareSubIndex() == null || mapPointTag.getSensorType() == null || mapPointTag.getTagType() == null || mapPointTag.getMeasurementPoint() == null) {
            return getString(R.string.sensor_list_invalid_data);
        }
        if (!Utils.isChannelsValid(mapPointTag, mapPointTags)) {
            return getString(R.string.sensor_list_invalid_channel);
        }
        if (Utils.isInputAlreadyInUse(mapPointTag.getDevice(), false, mapPointTag, mapPointTag.getHardwareSubIndex())) {
            return getString(R.string.sensor_list_input_already_in_use);
        }
        if (!Utils.isSensorTypeAvailable(mapPointTag.getSensorType(), mJob)) {
            return getString(R.string.sensor_list_sensor_type_not_available);
        }
        return "";
    }

    /**
     * Replaces any existing adapter with one over the given list; after an automatic creation that
     * list holds only the new tags. Next is enabled first and then disabled by any invalid tag or
     * by any device without tags, while unused measurement points only raise a warning. This
     * method only ever shows the error and warning panels and never hides them.
     */
    private void populateView(List<Tag> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }

        buttonNext.setEnabled(true);
        mAdapter = new SensorRecyclerViewAdapter(tags, sensorClickListener);
        sensorRecyclerView.setAdapter(mAdapter);
        linearAddSensor.setVisibility(View.GONE);
        sensorRecyclerView.setVisibility(View.VISIBLE);

        if (!allSensorsHaveValidData(tags)) {
            buttonNext.setEnabled(false);
        }

        // Checks every device of the job's site, not just the devices of the tags passed in.
        String message = allDevicesHasTags();
        if (!message.isEmpty()) {
            buttonNext.setEnabled(false);
            textMessageError.setText(message);
            linearMessageError.setVisibility(View.VISIBLE);
        }

        // Compares the site's measurement points only against the passed list, so the warning
        // reflects the tags shown now.
        message = allMpAreUsed(tags);
        if (!message.isEmpty()) {
            textMessageWarning.setText(message);
            linearMessageWarning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The caller has already checked that the job and its site are not null. This method acts only
     * when the site has exactly one unit with exactly one device, exactly one measurement point,
     * and at least one hierarchy entry for that unit type and device type. Any other shape returns
     * without creating anything, which leaves the list empty and Next disabled. The measurement
     * point's type code then chooses the gas-meter path, the cylinder path or the generic path.
     */
    private void tryAddNewSensor(FieldOperation job) {
        // check if has only 1 unit with only 1 device
        List<Unit> units = job.getSite().getUnits();
        if (units == null || units.size() != 1) {
            return;
        }
        List<Device> devices = units.get(0).getDevices();
        if (devices == null || devices.size() != 1) {
            return;
        }

        // check if has only 1 MP
        List<MeasurementPoint> mps = job.getSite().getMeasurementPoints();
        if (mps == null || mps.size() != 1) {
            return;
        }

        // Entries are looked up by the unit's type and the device's type. Each entry used below
        // supplies an input type, an input number and the sensor types for the job.
        List<HierarchyUnitTypeDeviceTypeInputType> hierarchies = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(units.get(0).getUnitType(), devices.get(0).getDeviceType());
        if (hierarchies == null || hierarchies.isEmpty()) {
            return;
        }

        // A measurement point without a type skips both special cases and goes on to the generic
        // path.
        if (mps.get(0).getMeasurementPointType() != null && mps.get(0).getMeasurementPointType().getCode().equals(MeasurementPointTypeEnum.METER_GAS.toString())) {
            // ADD sensors for pulse gas counters
            AddSensorsForMetersAutomatically(mps.get(0), devices.get(0), units.get(0), hierarchies);
            return;
        }

        if (mps.get(0).getMeasurementPointType() != null && mps.get(0).getMeasurementPointType().getCode().equals(MeasurementPointTypeEnum.CYLINDER.toString())) {
            // ADD sensors for Cylinders
            AddSensorsForCylindersAutomatically(mps.get(0), devices.get(0), units.get(0), hierarchies);
            return;
        }

        // use the first usable combination
        AddSensorsForAnyMeasurementPointsAutomatically(mps.get(0), devices.get(0), units.get(0), hierarchies);


    }

    /**
     * With exactly one sensor type the tag is created at once; with more, the user picks one in a
     * single-choice dialog. The list is sorted in place by localized label before the labels are
     * built, so the dialog's row index equals the index in sensorTypes. For example, the labels
     * "Temperature" and "Level" sort to Level at 0 and Temperature at 1, so picking row 1 builds
     * the tag with the Temperature type.
     */
    private void RequestSensorType(final MeasurementPoint mp, final Device device, final Unit unit,
                                   final List<SensorType> sensorTypes, final InputType inputType, final Integer subHardwareIndex) {

        if (sensorTypes.size() == 1) {
            // just add tag for Mp, not all variables
            FinishAddSensorForAnyMeasurementPoint(mp, device, unit, inputType, subHardwareIndex, sensorTypes.get(0));
            return;
        }

        // The sort changes the order of the caller's list.
        Collections.sort(sensorTypes, new Comparator<SensorType>() {
            @Override
            public int compare(SensorType st1, SensorType st2) {
                String str1 = Utils.getStringResourceByObject(getActivity(), st1);
                String str2 = Utils.getStringResourceByObject(getActivity(), st2);
                return str1.compareTo(str2);
            }
        });

        List<String> sensorTypesResources = new ArrayList<>();
        for (SensorType sensorType : sensorTypes) {
            sensorTypesResources.add(Utils.getStringResourceByObject(getActivity(), sensorType));

        }
        String[] items = sensorTypesResources.toArray(new String[sensorTypesResources.size()]);
        // The dialog title names the measurement point type. The dialog theme follows the
        // activity: light when the selected theme is the Lynx light theme, dark otherwise.
        String title = Utils.getStringResourceByObject(getActivity(), mp.getMeasurementPointType());
        // show dialog to select a sensor
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.sensor_list_dialog_sensor_type_title, title))
                .items(items)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int selectedOption, CharSequence text) {

                        // A selection of -1 builds nothing and returns false; only a real row
                        // index leads to tag creation.
                        if (selectedOption > -1) {
                            // get selected sensor type
                            SensorType sensorType = sensorTypes.get(selectedOption);
                            if (sensorType != null) {
                                FinishAddSensorForAnyMeasurementPoint(mp, device, unit, inputType, subHardwareIndex, sensorType);
                            }
                            return true;
                        }
                        return false;
                    }
                })
                .negativeText(getString(R.string.sensor_list_dialog_sensor_type_negative))
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    /**
     * Builds and saves one tag, but only when hasDefaultTagType finds a tag type; otherwise the
     * method returns before touching the unit. The tag is named from its tag type and measurement
     * point. Its channel comes from Utils.getNextChannelId after the other fields are set and
     * before the save. The list is then rebuilt to show only this tag.
     */
    private void FinishAddSensorForAnyMeasurementPoint(MeasurementPoint mp, Device device, Unit unit,
                                                       InputType inputType, Integer subHardwareIndex, SensorType sensorType) {
        // get default tag type
        TagType tagType = hasDefaultTagType(sensorType.getTagTypes());
        if (tagType == null) {
            return;
        }

        // Reset original, sent message and skip validation flags of the unit
        if (device.getUnit() != null) {
            // Each flag is cleared, and the unit saved, only if that flag was set, so a unit with
            // none of the flags set is not written at all.
            if (device.getUnit().isOriginal()) {
                device.getUnit().setOriginal(false);
                device.getUnit().save();
            }
            if (device.getUnit().isSentMessage()) {
                device.getUnit().setSentMessage(false);
                device.getUnit().save();
            }
            if (device.getUnit().isSkipValidation()) {
                device.getUnit().setSkipValidation(false);
                device.getUnit().save();
            }
        }

        Tag tag = new Tag();
        tag.setMeasurementPoint(mp);
        tag.setName(Tag.GenerateName(tagType, mp));
        tag.setDevice(device);
        tag.setInputType(inputType);
        tag.setHardwareSubIndex(subHardwareIndex);
        tag.setSensorType(sensorType);
        tag.setTagType(tagType);
        tag.setChannel(Utils.getNextChannelId(unit, device, inputType, subHardwareIndex));
        tag.save();

        List<Tag> tags = new ArrayList<>();
        tags.add(tag);
        populateView(tags);
    }

    /**
     * With exactly one hierarchy, its input type and input are used as they are, whatever the
     * input type code. With several, the first hierarchy whose input type is analog or digital and
     * that yields sensor types is used, and the loop stops there. For example, with the
     * hierarchies [other type, digital with sensor types] the second one is taken; if none
     * qualifies, nothing is created.
     */
    private void AddSensorsForAnyMeasurementPointsAutomatically(MeasurementPoint mp, Device device, Unit unit, List<HierarchyUnitTypeDeviceTypeInputType> hierarchies) {
        if (hierarchies.size() != 1) {
            for (HierarchyUnitTypeDeviceTypeInputType hierarchy : hierarchies) {
                CustomTuple<InputType, Integer> tuple = hasDefaultInputTypeSubHardwareIndex(hierarchy);
                if (tuple == null || tuple.getX() == null || tuple.getY() == null) {
                    continue;
                }

                InputType inputType = tuple.getX();
                if (inputType == null) {
                    continue;
                }
                Integer input = tuple.getY();

                // get sensor types
                List<SensorType> sensorTypes = hierarchy.getSensorTypesFromInputTypeHierarchy(mJob);
                if (sensorTypes == null || sensorTypes.isEmpty()) {
                    continue;
                }

                // check if has more than 1
                RequestSensorType(mp, device, unit, sensorTypes, inputType, input);
                // Only one hierarchy leads to a tag or a dialog, even if later ones would also
                // qualify.
                break;
            }
            return;
        }

        InputType inputType = hierarchies.get(0).getInputType();
        if (inputType == null) {
            return;
        }
        Integer input = hierarchies.get(0).getInput();

        // get sensor types
        List<SensorType> sensorTypes = hierarchies.get(0).getSensorTypesFromInputTypeHierarchy(mJob);
        if (sensorTypes == null || sensorTypes.isEmpty()) {
            return;
        }

        // check if has more than 1
        RequestSensorType(mp, device, unit, sensorTypes, inputType, input);
    }

    /**
     * Creates tags only for unit types in the ISA group (Utils.GetISAUnitTypes, SMARTMETERQ,
     * GALLUS_CELL) or the UTM group (SC415, UTM). maxTags is 1, raised to 2 for SMARTMETERQ or
     * GALLUS_CELL when a configuration template entry with code CONTROL_SUPPORT has the value "1".
     * Hierarchies, sensor types and tag types are walked in order. The UTM group takes
     * PULSES_INTERVAL, a one-tag unit takes PULSES, and a two-tag unit takes COUNTER_M3 and
     * VALVE_STATUS once each. Tags are saved only if exactly maxTags were collected.
     */
    private void AddSensorsForMetersAutomatically(MeasurementPoint mp, Device device, Unit unit, List<HierarchyUnitTypeDeviceTypeInputType> hierarchies) {
        if (unit.getUnitType() == null || device.getDeviceType() == null) {
            return;
        }

        boolean isForISAUnitType = false;
        boolean isForUTMDevice = false;

        List<String> isaUnitTypes = Utils.GetISAUnitTypes();
        isForISAUnitType = isaUnitTypes.contains(unit.getUnitType().getCode());

        if (!isForISAUnitType) {
            isForISAUnitType = unit.getUnitType().getCode().equals(UnitTypesEnum.SMARTMETERQ.toString());
        }
        if (!isForISAUnitType) {
            isForISAUnitType = unit.getUnitType().getCode().equals(UnitTypesEnum.GALLUS_CELL.toString());
        }

        // The UTM group is tested only when the unit type is outside the ISA group.
        if (!isForISAUnitType) {
            isForUTMDevice = unit.getUnitType().getCode().equals(UnitTypesEnum.SC415.toString());
            if (!isForUTMDevice) {
                isForUTMDevice = unit.getUnitType().getCode().equals(UnitTypesEnum.UTM.toString());
            }
        }

        // only ISA unit types, SMARTMETER Q, GALLUS CELL, SC415 and UTM are supported
        if (!isForISAUnitType && !isForUTMDevice) {
            return;
        }

        List<Tag> tags = new ArrayList<>();

        // maxTags stays 1 for the UTM group and for ISA unit types other than SMARTMETERQ and
        // GALLUS_CELL.
        int maxTags = 1;
        if (!isForUTMDevice && (unit.getUnitType().getCode().equals(UnitTypesEnum.SMARTMETERQ.toString()) || unit.getUnitType().getCode().equals(UnitTypesEnum.GALLUS_CELL.toString()))) {
            List<ConfigurationTemplateDeviceType> configurationTemplateDeviceTypes = ConfigurationTemplateDeviceType.getConfigurationTemplateDeviceTypes(unit.getUnitType(), device.getDeviceType());
            if (configurationTemplateDeviceTypes == null || configurationTemplateDeviceTypes.isEmpty()) {
                maxTags = 1;
            } else {
                for (ConfigurationTemplateDeviceType configurationTemplateDeviceType : configurationTemplateDeviceTypes) {
                    if (configurationTemplateDeviceType.getCode().equals(ConfigurationTemplatesDeviceTypesEnum.CONTROL_SUPPORT.toString())) {
                        // The value is compared as the text "1"; any other value, or null, leaves
                        // maxTags as it was.
                        if (configurationTemplateDeviceType.getValue() != null && configurationTemplateDeviceType.getValue().equals("1")) {
                            maxTags = 2;
                        }
                    }
                }
            }
        }

        for (HierarchyUnitTypeDeviceTypeInputType hierarchy : hierarchies) {

            // The same limit check at each of the three loop levels stops the whole walk as soon
            // as maxTags tags are collected.
            if (tags.size() == maxTags) {
                break;
            }

            // get all sensor types
            List<SensorType> sensorTypes = hierarchy.getSensorTypesFromInputTypeHierarchy(mJob);
            if (sensorTypes == null || sensorTypes.isEmpty()) {
                continue;
            }

            for (SensorType sensorType : sensorTypes) {

                if (tags.size() == maxTags) {
                    break;
                }

                // get all tag types
                List<TagType> tagTypes = sensorType.getTagTypes();
                if (tagTypes == null || tagTypes.isEmpty()) {
                    continue;
                }

                for (TagType tagType : tagTypes) {

                    if (tags.size() == maxTags) {
                        break;
                    }

                    boolean addPartialTag = false;

                    if (isForUTMDevice) {
                        if (tagType.getCode().equals("PULSES_INTERVAL")) {
                            addPartialTag = true;
                        }
                    } else if (maxTags == 1 && tagType.getCode().equals("PULSES")) {
                        addPartialTag = true;

                        for (Tag tag : tags) {
                            if (tag.getTagType().getCode().equals(tagType.getCode())) {
                                addPartialTag = false;
                                break;
                            }
                        }

                    } else if (maxTags == 2 && (tagType.getCode().equals("COUNTER_M3") || tagType.getCode().equals("VALVE_STATUS"))) {
                        // In the two-tag case, a tag type code already collected is skipped, and
                        // CreatePartialTag rejects a second tag on the same input, so the two tags
                        // must come from hierarchies with different inputs. For example,
                        // COUNTER_M3 from the hierarchy on input 1 and VALVE_STATUS from the one
                        // on input 2 give two tags. A VALVE_STATUS that is also on input 1 is
                        // rejected, which leaves only one tag.
                        addPartialTag = true;

                        for (Tag tag : tags) {
                            if (tag.getTagType().getCode().equals(tagType.getCode())) {
                                addPartialTag = false;
                                break;
                            }
                        }

                    }

                    // A null from CreatePartialTag means the input is already taken, so the next
                    // tag type of the same sensor type is tried.
                    if (addPartialTag) {
                        Tag tag = CreatePartialTag(tags, mp, tagType, device, sensorType, hierarchy);
                        if (tag != null) {
                            tags.add(tag);
                            // move on to the next sensor type
                            break;
                        }
                    }
                }
            }

        }

        // All or nothing: with fewer than maxTags tags, nothing is saved, the list stays empty and
        // Next stays disabled.
        if (tags.size() < maxTags) {
            // cant add that tags
            return;
        }

        // Reset original, sent message and skip validation flags of the unit
        if (device.getUnit() != null) {
            if (device.getUnit().isOriginal()) {
                device.getUnit().setOriginal(false);
                device.getUnit().save();
            }
            if (device.getUnit().isSentMessage()) {
                device.getUnit().setSentMessage(false);
                device.getUnit().save();
            }
            if (device.getUnit().isSkipValidation()) {
                device.getUnit().setSkipValidation(false);
                device.getUnit().save();
            }
        }

        List<Tag> addedTags = new ArrayList<>();
        // Names and channels are assigned only now, after the set is complete. Each tag gets its
        // channel from Utils.getNextChannelId and is saved before the next tag is handled.
        for (Tag tag : tags) {
            // generate name
            tag.setName(Tag.GenerateName(tag.getTagType(), mp));
            tag.setChannel(Utils.getNextChannelId(unit, tag.getDevice(), tag.getInputType(), tag.getHardwareSubIndex()));
            tag.save();

            addedTags.add(tag);
        }
        populateView(addedTags);
    }

    /**
     * Collects DIGITAL_INPUT_ON_OFF tags, each on a different hardware input, up to maxTags.
     * maxTags is 1 for the UTM and SC415 unit types and 2 otherwise, including when the unit type
     * or its code is null. For example, two hierarchies on inputs 1 and 2 that both offer that tag
     * type give two saved tags. A single such hierarchy gives one tag, fewer than 2, so nothing is
     * saved. Unlike the meter path, the same tag type may be used twice as long as the inputs
     * differ.
     */
    private void AddSensorsForCylindersAutomatically(MeasurementPoint mp, Device device, Unit unit, List<HierarchyUnitTypeDeviceTypeInputType> hierarchies) {
        List<Tag> tags = new ArrayList<>();

        int maxTags = 2;
        if (unit.getUnitType() != null && unit.getUnitType().getCode() != null && (unit.getUnitType().getCode().equals(UnitTypesEnum.UTM.toString()) || unit.getUnitType().getCode().equals(UnitTypesEnum.SC415.toString()))) {
            maxTags = 1;
        }
        for (HierarchyUnitTypeDeviceTypeInputType hierarchy : hierarchies) {

            if (tags.size() == maxTags) {
                break;
            }

            // get all sensor types
            List<SensorType> sensorTypes = hierarchy.getSensorTypesFromInputTypeHierarchy(mJob);
            if (sensorTypes == null || sensorTypes.isEmpty()) {
                continue;
            }

            for (SensorType sensorType : sensorTypes) {

                if (tags.size() == maxTags) {
                    break;
                }

                // get all tag types
                List<TagType> tagTypes = sensorType.getTagTypes();
                if (tagTypes == null || tagTypes.isEmpty()) {
                    continue;
                }

                for (TagType tagType : tagTypes) {

                    if (tags.size() == maxTags) {
                        break;
                    }

                    if (tagType.getCode().equals("DIGITAL_INPUT_ON_OFF")) {

                        Tag tag = CreatePartialTag(tags, mp, tagType, device, sensorType, hierarchy);
                        if (tag != null) {
                            tags.add(tag);
                            // move on to the next sensor type
                            break;
                        }
                    }

                }
            }

        }

        // Same all-or-nothing rule as the meter path.
        if (tags.size() < maxTags) {
            // cant add that tags
            return;
        }

        // Reset original, sent message and skip validation flags of the unit
        if (device.getUnit() != null) {
            if (device.getUnit().isOriginal()) {
                device.getUnit().setOriginal(false);
                device.getUnit().save();
            }
            if (device.getUnit().isSentMessage()) {
                device.getUnit().setSentMessage(false);
                device.getUnit().save();
            }
            if (device.getUnit().isSkipValidation()) {
                device.getUnit().setSkipValidation(false);
                device.getUnit().save();
            }
        }

        // Same naming, channel and save order as the meter path.
        List<Tag> addedTags = new ArrayList<>();
        for (Tag tag : tags) {
            // generate name
            tag.setName(Tag.GenerateName(tag.getTagType(), mp));
            tag.setChannel(Utils.getNextChannelId(unit, tag.getDevice(), tag.getInputType(), tag.getHardwareSubIndex()));
            tag.save();

            addedTags.add(tag);
        }
        populateView(addedTags);
    }

    /**
     * Returns null when any collected tag already uses the hierarchy's input as its hardware
     * sub-index. Tags with a null sub-index never block, and a null hierarchy input never matches.
     * The returned tag has no name or channel and is not saved; the caller sets those once the
     * whole set is complete.
     */
    private Tag CreatePartialTag(List<Tag> tags, MeasurementPoint mp, TagType tagType, Device device, SensorType sensorType, HierarchyUnitTypeDeviceTypeInputType hierarchy) {
        boolean invalidSubIndex = false;
        if (!tags.isEmpty()) {
            for (Tag tag : tags) {
                if (tag.getHardwareSubIndex() != null && tag.getHardwareSubIndex().equals(hierarchy.getInput())) {
                    // don't create new tags for same input
                    invalidSubIndex = true;
                    break;
                }
            }
        }
        if (invalidSubIndex) {
            return null;
        }

        Tag tag = new Tag();
        tag.setMeasurementPoint(mp);
        tag.setDevice(device);
        tag.setInputType(hierarchy.getInputType());
        tag.setHardwareSubIndex(hierarchy.getInput());
        tag.setSensorType(sensorType);
        tag.setTagType(tagType);
        return tag;
    }

    /**
     * Returns the hierarchy's input type and input only when the input type code, uppercased,
     * equals the ANALOG or DIGITAL constant. A null input type, a null code or any other code
     * gives null, and the caller then skips that hierarchy.
     */
    private CustomTuple<InputType, Integer> hasDefaultInputTypeSubHardwareIndex(HierarchyUnitTypeDeviceTypeInputType hierarchy) {
        String inputTypeCode = null;

        if (hierarchy.getInputType() != null && hierarchy.getInputType().getCode() != null) {
            inputTypeCode = hierarchy.getInputType().getCode().toUpperCase();
        }

        if (inputTypeCode != null && (inputTypeCode.equals(InputTypes.ANALOG.toString()) || inputTypeCode.equals(InputTypes.DIGITAL.toString()))) {
            return new CustomTuple<InputType, Integer>(hierarchy.getInputType(), hierarchy.getInput());
        }

        return null;
    }

    /**
     * A single tag type is returned whatever its code. Among several, the first one whose
     * uppercased code is TANK_LEVEL_% is returned; if there is none, null is returned and no tag
     * is created. For example, [TANK_LEVEL_%, other] gives TANK_LEVEL_%, while two other codes
     * give null.
     */
    private TagType hasDefaultTagType(List<TagType> tagTypes) {
        if (tagTypes == null || tagTypes.isEmpty()) {
            return null;
        }

        if (tagTypes.size() == 1) {
            return tagTypes.get(0);
        }

        for (TagType tagType : tagTypes) {
            if (tagType.getCode() == null) {
                continue;
            }
            String code = tagType.getCode().toUpperCase();
            if (code.equals("TANK_LEVEL_%".toUpperCase())) {
                return tagType;
            }
        }

        return null;
    }

    /**
     * Builds one line for each device that has no tags, joined with newlines; an empty string
     * means every checked device has at least one tag. A unit-extension device is skipped unless
     * it is the only device of its unit. So a unit with a tagless main device and a tagless
     * extension reports only the main device, while a unit holding only a tagless extension
     * reports it.
     */
    private String allDevicesHasTags() {
        String result = "";
        List<Unit> units = mJob.getSite().getUnits();
        if (units == null || units.isEmpty()) {
            return result;
        }

        for (Unit unit : units) {
            List<Device> devices = unit.getDevices();
            if (devices == null || devices.isEmpty()) {
                continue;
            }

            for (Device device : devices) {
                // ignore unit extension
                if (device.isUnitExtension()) {
                    // When the unit has exactly one device and that device is an extension, it is
                    // this device, so it goes on to the tag check.
                    if (devices.size() == 1 && devices.get(0).isUnitExtension()) {
                        // a unit extension that is the only device is still checked
                    } else {
                        continue;
                    }
                }

                List<Tag> tags = device.getTags();
                if (tags != null && !tags.isEmpty()) {
                    continue;
                }

                if (!result.isEmpty()) {
                    result += "\n";
                }
                result += getString(R.string.sensor_list_device_without_tag, device.getHardwareId());
            }
        }
        return result;
    }

    /**
     * Returns a fixed message when the site has no measurement points. Otherwise it adds one line
     * for each point whose id matches no tag's measurement point id, and returns an empty string
     * when every point is covered. Matching is by id, so a different object for the same point
     * still counts, and a point with a null id never matches.
     */
    private String allMpAreUsed(List<Tag> tags) {
        String result = "";
        List<MeasurementPoint> mps = mJob.getSite().getMeasurementPoints();
        if (mps == null || mps.isEmpty()) {
            return getString(R.string.sensor_list_measurement_points_without_tag);
        }

        for (MeasurementPoint mp : mps) {

            boolean mpHasTags = false;
            for (Tag tag : tags) {
                if (tag.getMeasurementPoint() != null && tag.getMeasurementPoint().getId() != null && tag.getMeasurementPoint().getId().equals(mp.getId())) {
                    mpHasTags = true;
                    break;
                }
            }

            if (mpHasTags) {
                continue;
            }

            if (!result.isEmpty()) {
                result += "\n";
            }
            result += getString(R.string.sensor_list_measurement_point_without_tag, mp.getDescription());
        }

        return result;
    }

    /**
     * Builds the four listeners used by onCreateView and by the adapter. Each handler casts the
     * activity to JobsActivity to switch fragments.
     */
    private void registerListeners() {
        sensorClickListener = new SensorClickListener() {
            @Override
            public void onItemClick(Tag tag) {
                // Opens the editor for the tapped tag by its id.
                if (tag != null) {
                    new AddEditSensorFragment();
                    ((JobsActivity) getActivity()).switchFragment(AddEditSensorFragment.newInstance(tag.getId()));
                }
            }
        };

        // Next goes to the step-four unit setup list.
        buttonNextListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((JobsActivity) getActivity()).switchFragment(new SetupUnitsListFragment());
            }
        };

        buttonBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        };

        // The add image and the menu action both open the editor with no tag.
        imageAddSensorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobsActivity) getActivity()).switchFragment(new AddEditSensorFragment());
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sensors_list, menu);

        // The add action is hidden when there is no adapter or the adapter has no rows, so the
        // action shows only alongside a list.
        if (mAdapter == null || mAdapter.getItemCount() < 1) {
            MenuItem actionAddSensor = menu.findItem(R.id.action_add_sensor);
            if (actionAddSensor != null) {
                actionAddSensor.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_add_sensor) {
            ((JobsActivity) getActivity()).switchFragment(new AddEditSensorFragment());
        } else {
            super.onOptionsItemSelected(item);
        }
        // Returns true for every item, including items passed on to the superclass.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Callback that carries row taps to the fragment.
     */
    private interface SensorClickListener {
        public void onItemClick(Tag item);
    }

    /**
     * Keeps the list it is given and checks each row against that whole list, so the channel check
     * sees all shown tags.
     */
    public class SensorRecyclerViewAdapter extends RecyclerView.Adapter<SensorRecyclerViewAdapter.DataObjectHolder> {
        private List<Tag> tags;
        public SensorClickListener sensorClickListener;

        public SensorRecyclerViewAdapter(List<Tag> tags, SensorClickListener sensorClickListener) {
            this.tags = tags;
            this.sensorClickListener = sensorClickListener;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sensors_list_row, parent, false);
            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {

            if (tags == null || tags.isEmpty()) {
                return;
            }

            final Tag tag = tags.get(position);
            if (tag == null) {
                return;
            }

            holder.imageMPType.setImageDrawable(Utils.getMeasurementPointTypeDrawable(tag.getMeasurementPoint(), getActivity()));

            holder.imageButtonEdit.setImageDrawable(Utils.getEditDrawable(getActivity(),
                    ((JobsActivity) getActivity()).getThemeSelected()));

            holder.textMPDescription.setText(tag.getMeasurementPoint() != null ? tag.getMeasurementPoint().getDescription() : "");

            holder.textHardwareId.setText(Utils.getHardwareIdLabel(tag.getDevice(), getActivity()));


            // Tags with a fixed channel show the channel name; other tags show their hardware
            // sub-index as the input number.
            if (tag.HasFixedChannel()) {
                holder.textInputSensor.setText(getString(R.string.sensor_list_channel_sensor,
                        tag.GetChannelName(),
                        Utils.getStringResourceByObject(getActivity(), tag.getSensorType())));
            } else {
                holder.textInputSensor.setText(getString(R.string.sensor_list_input_sensor,
                        tag.getHardwareSubIndex(),
                        Utils.getStringResourceByObject(getActivity(), tag.getSensorType())));
            }

            holder.textTagType.setText(Utils.getStringResourceByObject(getActivity(), tag.getTagType()));

            // An invalid row shows its message and disables Next. Only another populateView call
            // enables Next again, even if that row later scrolls out of view.
            String message = isTagValid(tag, tags);
            if (message.isEmpty()) {
                holder.layoutError.setVisibility(View.GONE);
            } else {
                holder.layoutError.setVisibility(View.VISIBLE);
                holder.messageError.setText(message);
                buttonNext.setEnabled(false);
            }

            setFadeAnimation(holder.itemView);
        }

        private void setFadeAnimation(View view) {
            // Each bind fades the row in from transparent to opaque over 2000 ms.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(2000);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return tags != null ? tags.size() : 0;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            ImageView imageMPType;
            ImageView imageButtonEdit;
            TextView textMPDescription;
            TextView textHardwareId;
            TextView textInputSensor;
            TextView textTagType;
            LinearLayout layoutError;
            TextView messageError;

            public DataObjectHolder(View itemView) {
                super(itemView);

                imageMPType = (ImageView) itemView.findViewById(R.id.imageMeasurementPointType);
                imageButtonEdit = (ImageView) itemView.findViewById(R.id.imageButtonEdit);
                textMPDescription = (TextView) itemView.findViewById(R.id.textMeasurementPointDescription);
                textHardwareId = (TextView) itemView.findViewById(R.id.textHardwareId);
                textInputSensor = (TextView) itemView.findViewById(R.id.textInputSensor);
                textTagType = (TextView) itemView.findViewById(R.id.textTagType);
                layoutError = (LinearLayout) itemView.findViewById(R.id.layoutError);
                // The row's error text has the same id as the fragment's message panels but is
                // looked up inside the row view.
                messageError = (TextView) itemView.findViewById(R.id.textMessageError);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The bounds check stops a position of -1 (RecyclerView.NO_POSITION), or any
                // position outside the list, from reaching the listener.
                int position = getLayoutPosition();
                if (tags == null || tags.isEmpty() || position < 0 || position >= tags.size()) {
                    return;
                }

                // get tag selected
                sensorClickListener.onItemClick(tags.get(position));
            }
        }
    }
}
