/*
 * Drives a form that adds or edits one sensor tag of the current job's site. The user picks, in
 * cascade, a measurement point, device, input type, input or channel, sensor type and tag type,
 * each from a single-choice dialog. Each level keeps a source list, a label array, the chosen
 * object and its index, shared by the dialog callbacks and the load and reset helpers. A pick
 * writes into the working tag and reruns loadAllSensorHierarchy, which rebuilds the dependent
 * lists and restores or clears the tag's values there. handleSaveButtonValidations then shows or
 * hides the save action and the input-in-use warning.
 */
package pt.isa.lynx.fragments.job.step3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.InputTypes;
import pt.isa.lynx.localstorage.enums.MeasurementPointTypeEnum;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.SensorType;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.TagType;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.utils.ViewUtils;

/**
 * Expects its host activity to be a JobsActivity, since view setup and every dialog theme lookup
 * cast to it. All form state lives in the fields below, which are filled by loadData and the
 * dialog callbacks and must be read together level by level.
 */
public class AddEditSensorFragment extends BaseJobFragment{

    private BootstrapButton btnMeasurementPoint;
    private BootstrapButton btnDevice;
    private BootstrapButton btnInputType;
    private BootstrapButton btnInput;
    private BootstrapButton btnSensorType;
    private BootstrapButton btnTagType;
    /**
     * Job read from JobsActivity when the view is created; its site supplies the measurement
     * points and units, and it is passed to the sensor-type lookup of each hierarchy entry.
     */
    private FieldOperation mJob;

    /**
     * Name returned by getFragmentName.
     */
    public static final String FRAGMENTNAME = "AddEditSensor";
    /**
     * Working tag that every selection and reset writes into: a new Tag in add mode, the stored
     * tag in edit mode. Save persists it as it stands.
     */
    private Tag mTag;
    /**
     * Separate Tag built from the loaded tag's fields in edit mode, so setters on the working tag
     * leave these values intact. It is used for change detection and for finding the unit a tag
     * moved away from. It stays null in add mode, so code reading it must check isAddTag or null
     * first.
     */
    private Tag originalTag;
    /**
     * -1 marks add mode; loadData replaces it with the value from the arguments.
     */
    private Long tagId = -1L;
    /**
     * Selects add or edit behaviour for the menu, the default input-type choice, naming and
     * channel assignment on save, and unsaved-changes detection.
     */
    private boolean isAddTag = true;

    private List<MeasurementPoint> mMeasurementPoints = new ArrayList<>();
    /**
     * Labels for the measurement point dialog, built in the same sorted order as the list above,
     * so a dialog index maps straight back to a list element.
     */
    private String[] mmPointsItems;
    private MeasurementPoint measurementPointSelected;
    /**
     * True only when the site has both devices with some fixed channel and devices without; in
     * that case hasFixedChannel follows whichever device is selected. Example: two fixed-channel
     * devices and one plain device give true.
     */
    private boolean isToValidateFixedChannel;
    /**
     * Switches input wording between channel and input. When the site is not mixed, loadDevices
     * sets it once: true when no device lacks a fixed channel, which includes a site with no
     * devices, and false otherwise.
     */
    private boolean hasFixedChannel;

    /**
     * -1 means nothing selected. The value is passed to the dialog as the preselected row, so it
     * must stay inside the label array or be -1.
     */
    private int selectedIndexMPoint = -1;

    private List<Device> mDevices = new ArrayList<>();
    private String[] mDevicesItems;
    private Device deviceSelected;
    private int selectedIndexDevice = -1;

    private List<HierarchyUnitTypeDeviceTypeInputType> mHierarchy = new ArrayList<>();
    /**
     * Input type labels are deduplicated by code while mHierarchy keeps every entry, so indices
     * here do not line up with mHierarchy and lookups between them go by label text.
     */
    private String[] mInputTypesItems;
    private InputType inputTypeSelected;
    /**
     * Index into mInputTypesItems, not into mHierarchy, even though the input type dialog works
     * with the hierarchy.
     */
    private int selectedIndexHierarchy = -1;

    /**
     * One entry per distinct input of the selected input type, in the order the dialog shows them.
     */
    private List<InputInformation> mInputs = new ArrayList<>();
    private String[] mInputsItems;
    /**
     * Input number of the chosen entry. The same value is stored on the tag as its hardware sub
     * index and is used to filter sensor types.
     */
    private Integer inputSelected;
    private int selectedIndexInput = -1;

    private List<SensorType> mSensorTypes = new ArrayList<>();
    private String[] mSensorTypesItems;
    private SensorType sensorTypeSelected;
    private int selectedIndexSensorType = -1;

    private List<TagType> mTagTypes = new ArrayList<>();
    private String[] mTagTypesItems;
    private TagType tagTypeSelected;
    private int selectedIndexTagType = -1;

    /**
     * Warning row whose text is fixed when the view is created; afterwards only its visibility
     * changes, in handleSaveButtonValidations.
     */
    private LinearLayout linearMessageError;
    private TextView textMessageError;
    private ImageView imageWarning;

    /**
     * Save action from the options menu. It is null until onCreateOptionsMenu runs, and
     * handleSaveButtonValidations skips it while null.
     */
    private MenuItem saveButton;

    /**
     * Creates the fragment with the tag id in its arguments; pass -1 to add a new tag. putLong
     * unboxes the id, so a null id throws NullPointerException here.
     */
    public static AddEditSensorFragment newInstance(Long tagId) {
        AddEditSensorFragment fragment = new AddEditSensorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(BundleKey.TAGID.toString(), tagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Describes one selectable input: its number, the text shown for it and whether that text is a
     * channel name. Name holds the channel name for a fixed channel and otherwise the input number
     * as text, and the flag decides which button wording is used.
     */
    private class InputInformation {

        private Integer Input;
        private String Name;
        private boolean FixedChannel;

        public InputInformation(Integer input, String name, boolean fixedChannel) {
            this.Input = input;
            this.Name = name;
            this.FixedChannel = fixedChannel;
        }

        public Integer getInput() {
            return Input;
        }

        public String getName() {
            return Name;
        }

        public boolean isFixedChannel() {
            return FixedChannel;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        JobsActivity activity = (JobsActivity) getActivity();

        // Without a job or a site there is nothing to choose from, so the fragment removes itself
        // from the back stack and returns no view. The rest of setup, including loadData, does not
        // run.
        mJob = JobsActivity.getJob();
        if (mJob == null || mJob.getSite() == null) {
            getFragmentManager().popBackStack();
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_add_edit_tag, container, false);

        btnMeasurementPoint = (BootstrapButton) rootView.findViewById(R.id.buttonMeasurementPointSelection);
        btnDevice = (BootstrapButton) rootView.findViewById(R.id.buttonDeviceSelection);
        btnInputType = (BootstrapButton) rootView.findViewById(R.id.buttonInputTypeSelection);
        // The four dependent buttons start disabled. The load methods enable each one only when
        // its list has more than one option, since a single option is chosen automatically.
        btnInputType.setEnabled(false);
        btnInput = (BootstrapButton) rootView.findViewById(R.id.buttonInputSelection);
        btnInput.setEnabled(false);
        btnSensorType = (BootstrapButton) rootView.findViewById(R.id.buttonSensorTypeSelection);
        btnSensorType.setEnabled(false);
        btnTagType = (BootstrapButton) rootView.findViewById(R.id.buttonTagTypeSelection);
        btnTagType.setEnabled(false);

        linearMessageError = (LinearLayout) rootView.findViewById(R.id.linearMessageError);
        textMessageError = (TextView) rootView.findViewById(R.id.textMessageError);
        // The warning text is set once here; later code only shows or hides its container.
        textMessageError.setText(getString(R.string.sensor_add_edit_input_already_in_use));
        textMessageError.setTextColor(getResources().getColor(R.color.text_color_warning_message));

        imageWarning = (ImageView) rootView.findViewById(R.id.imageWarning);
        imageWarning.setImageDrawable(Utils.getWarningDrawable(getActivity()));

        // register listeners
        registerListeners();
        // loadData must run after the buttons are bound, because restoring and resetting
        // selections writes their text, icons and enabled state.
        loadData();

        return rootView;
    }

    /**
     * Wires the six selection dialogs, which share one pattern: open with the current index
     * preselected, check that the picked index lies inside the list, store the choice on the
     * fields and the tag, then rebuild the dependent levels. handleSaveButtonValidations runs
     * after every pick, including one rejected by the range check.
     */
    private void registerListeners() {
        btnMeasurementPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items and preselection are read from mmPointsItems and selectedIndexMPoint as
                // they stand when the button is pressed.
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.sensor_add_edit_select_measurement_point_dialog_title))
                        .items(mmPointsItems)
                        .itemsCallbackSingleChoice(selectedIndexMPoint, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                if (mMeasurementPoints != null && !mMeasurementPoints.isEmpty()) {
                                    // Range check: which must be a valid list index; for example,
                                    // with three points only 0 to 2 are accepted. An empty list
                                    // leaves the selection untouched.
                                    if ((mMeasurementPoints.size() - 1) >= which) {
                                        selectedIndexMPoint = which;
                                        btnMeasurementPoint.setText(mmPointsItems[which]);

                                        measurementPointSelected = mMeasurementPoints.get(selectedIndexMPoint);

                                        mTag.setMeasurementPoint(measurementPointSelected);
                                        // clear warning drawable, in case it was previously shown
                                        ViewUtils.removeWarningIconButton(btnMeasurementPoint);
                                        // loadTagTypes uses the measurement point to filter tag
                                        // types, so the whole cascade is rebuilt even though
                                        // devices do not depend on the point.
                                        loadAllSensorHierarchy();

                                    }
                                }

                                handleSaveButtonValidations();
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.sensor_add_edit_select_device_dialog_title))
                        .items(mDevicesItems)
                        .itemsCallbackSingleChoice(selectedIndexDevice, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                if (mDevices != null && !mDevices.isEmpty()) {
                                    if ((mDevices.size() - 1) >= which) {
                                        selectedIndexDevice = which;
                                        btnDevice.setText(mDevicesItems[which]);

                                        deviceSelected = mDevices.get(selectedIndexDevice);

                                        // The device is set on the tag first so that loadTagDevice
                                        // finds it again by id during the reload below.
                                        mTag.setDevice(deviceSelected);

                                        // Only a mixed site needs this; otherwise loadDevices has
                                        // already set hasFixedChannel.
                                        if (isToValidateFixedChannel) {
                                            hasFixedChannel = Tag.HasSomeFixedChannel(mTag.getDevice());
                                        }

                                        // clear warning drawable, in case it was previously shown
                                        ViewUtils.removeWarningIconButton(btnDevice);
                                        // Rebuilds input types from the new device. The tag's
                                        // input, sensor type and tag type are kept only if they
                                        // still appear in the rebuilt lists; otherwise they are
                                        // reset.
                                        loadAllSensorHierarchy();

                                    }
                                }
                                handleSaveButtonValidations();
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnInputType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.sensor_add_edit_select_input_type_dialog_title))
                        .items(mInputTypesItems)
                        .itemsCallbackSingleChoice(selectedIndexHierarchy, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                if (mHierarchy != null && !mHierarchy.isEmpty()) {
                                    if ((mHierarchy.size() - 1) >= which) {
                                        selectedIndexHierarchy = which;
                                        btnInputType.setText(mInputTypesItems[which]);

                                        // Because labels are deduplicated, which cannot index
                                        // mHierarchy. The first hierarchy entry whose localized
                                        // label equals the picked label supplies the input type.
                                        // If none matches, inputTypeSelected keeps its previous
                                        // value.
                                        for (HierarchyUnitTypeDeviceTypeInputType hierarchy : mHierarchy) {
                                            if (hierarchy.getInputType() != null) {
                                                String stringFromBD = Utils.getStringResourceByObject(getActivity(), hierarchy.getInputType());
                                                if (stringFromBD.equals(mInputTypesItems[which])) {
                                                    inputTypeSelected = hierarchy.getInputType();
                                                    break;
                                                }
                                            }
                                        }

                                        mTag.setInputType(inputTypeSelected);
                                        ViewUtils.removeWarningIconButton(btnInputType);
                                        loadAllSensorHierarchy();
                                    }
                                }
                                handleSaveButtonValidations();

                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title asks for a channel when hasFixedChannel is set and for an input
                // otherwise.
                new MaterialDialog.Builder(getActivity())
                        .title(hasFixedChannel ? getString(R.string.sensor_add_edit_select_channel_dialog_title) : getString(R.string.sensor_add_edit_select_input_dialog_title))
                        .items(mInputsItems)
                        .itemsCallbackSingleChoice(selectedIndexInput, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                if (mInputs != null && !mInputs.isEmpty()) {
                                    if ((mInputs.size() - 1) >= which) {
                                        selectedIndexInput = which;

                                        // Each entry decides its own wording, so channel names and
                                        // input numbers are formatted through different string
                                        // resources.
                                        if (mInputs.get(selectedIndexInput).isFixedChannel()) {
                                            btnInput.setText(getString(R.string.sensor_add_edit_button_channel, mInputs.get(selectedIndexInput).getName()));
                                        } else {
                                            btnInput.setText(getString(R.string.sensor_add_edit_button_input, mInputs.get(selectedIndexInput).getName()));
                                        }

                                        inputSelected = mInputs.get(selectedIndexInput).getInput();

                                        // The input number becomes the tag's hardware sub index.
                                        // loadTagInput later matches the rebuilt list against this
                                        // value to keep the selection.
                                        mTag.setHardwareSubIndex(mInputs.get(selectedIndexInput).getInput());
                                        ViewUtils.removeWarningIconButton(btnInput);
                                        loadAllSensorHierarchy();
                                    }
                                }

                                handleSaveButtonValidations();

                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnSensorType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.sensor_add_edit_select_sensor_type_dialog_title))
                        .items(mSensorTypesItems)
                        .itemsCallbackSingleChoice(selectedIndexSensorType, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                if (mSensorTypes != null && !mSensorTypes.isEmpty()) {
                                    if ((mSensorTypes.size() - 1) >= which) {
                                        selectedIndexSensorType = which;
                                        btnSensorType.setText(mSensorTypesItems[which]);

                                        sensorTypeSelected = mSensorTypes.get(selectedIndexSensorType);

                                        mTag.setSensorType(sensorTypeSelected);
                                        ViewUtils.removeWarningIconButton(btnSensorType);
                                        loadAllSensorHierarchy();
                                    }
                                }

                                handleSaveButtonValidations();

                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnTagType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.sensor_add_edit_select_tag_type_dialog_title))
                        .items(mTagTypesItems)
                        .itemsCallbackSingleChoice(selectedIndexTagType, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                if (mTagTypes != null && !mTagTypes.isEmpty()) {
                                    if ((mTagTypes.size() - 1) >= which) {
                                        selectedIndexTagType = which;
                                        btnTagType.setText(mTagTypesItems[which]);

                                        tagTypeSelected = mTagTypes.get(selectedIndexTagType);
                                        // Tag type is the last level; nothing depends on it, so no
                                        // reload follows.
                                        mTag.setTagType(tagTypeSelected);
                                        ViewUtils.removeWarningIconButton(btnTagType);
                                    }
                                }
                                handleSaveButtonValidations();

                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });
    }

    private void loadData() {
        // A stored id other than -1 switches the fragment to edit mode. The tag is loaded only
        // when the stored id is not -1.
        if (this.getArguments() != null) {
            tagId = this.getArguments().getLong(BundleKey.TAGID.toString());
            isAddTag = tagId == -1L;
        }

        // Edit mode: the stored tag supplies the values that the load methods try to restore at
        // each level.
        if (tagId != null && tagId != -1L) {
            // if it's to edit it's necessary to load every list

            // find tag
            mTag = Tag.findById(Tag.class, tagId);
            // The snapshot is taken before any load method runs. An automatic selection that
            // differs from a stored value therefore counts as a change against it.
            originalTag = new Tag(mTag.getApiId(), mTag.getChannel(), mTag.getHardwareSubIndex(), mTag.getName(), mTag.getSensorType(), mTag.getTagType(), mTag.getInputType(), mTag.getDevice(), mTag.getMeasurementPoint(), mTag.getMeasurementUnit());
        } else {
            // Add mode starts from an empty tag; selections fill every field.
            mTag = new Tag();
        }

        // Measurement points and devices depend only on the site, so their lists are built first.
        // The measurement point selection is restored next, then the cascade from the device down,
        // then validation. If the menu has not been created yet, saveButton is null and only the
        // warning row is updated.
        loadMeasurementPoints();
        loadDevices();
        loadTagMP();
        loadAllSensorHierarchy();
        handleSaveButtonValidations();
    }

    /**
     * Rebuilds the levels in dependency order, where each restore step sets the selection the next
     * list is built from. For example, loadTagDevice sets deviceSelected, loadInputTypes needs it
     * to fill mHierarchy, and loadTagInputType picks inputTypeSelected from that for loadInputs. A
     * failed restore resets the levels below it, so their lists come out empty and their buttons
     * disabled. The measurement point list is not rebuilt here.
     */
    private void loadAllSensorHierarchy() {
        if (mTag != null) {
            loadTagDevice();
            loadInputTypes();
            loadTagInputType();
            loadInputs();
            loadTagInput();
            loadSensorTypes();
            loadTagSensorType();
            loadTagTypes();
            loadTagTagType();
        }
    }


    /**
     * Restores the measurement point. A site with a single point always gets it selected.
     * Otherwise the tag's point is looked up by id and kept only if it has a description; for
     * example, a tag point with id 7 among three sorted points selects the position of id 7. With
     * no match, no tag point or no points at all, the selection and the tag field are cleared and
     * a warning icon is shown.
     */
    private void loadTagMP() {
        if (mTag != null && mMeasurementPoints != null && !mMeasurementPoints.isEmpty()) {
            if (mMeasurementPoints.size() == 1) {
                measurementPointSelected = mMeasurementPoints.get(0);
                selectedIndexMPoint = 0;

                ViewUtils.removeWarningIconButton(btnMeasurementPoint);
                btnMeasurementPoint.setText(mMeasurementPoints.get(0).getDescription());
                mTag.setMeasurementPoint(measurementPointSelected);

            } else {
                if (mTag.getMeasurementPoint() != null) {
                    for (int i = 0; i < mMeasurementPoints.size(); i++) {
                        if (mMeasurementPoints.get(i).getId().equals(mTag.getMeasurementPoint().getId()) && mMeasurementPoints.get(i).getDescription() != null) {
                            measurementPointSelected = mMeasurementPoints.get(i);
                            selectedIndexMPoint = i;

                            ViewUtils.removeWarningIconButton(btnMeasurementPoint);
                            btnMeasurementPoint.setText(mMeasurementPoints.get(i).getDescription());
                            mTag.setMeasurementPoint(measurementPointSelected);


                            // Returns early, so the reset after the loop runs only when nothing
                            // matched.
                            return;
                        }
                    }
                }
                resetMpData();

            }
        } else {
            resetMpData();


        }
    }

    /**
     * Restores the device the same way loadTagMP restores the point, and also refreshes
     * hasFixedChannel in a mixed site. If no device can be restored, it clears the device and
     * every level below it and returns false; true means a device is selected.
     */
    private boolean loadTagDevice() {
        if (mDevices != null && !mDevices.isEmpty()) {
            if (mDevices.size() == 1) {
                deviceSelected = mDevices.get(0);
                selectedIndexDevice = 0;

                ViewUtils.removeWarningIconButton(btnDevice);
                btnDevice.setText(mDevices.get(0).getHardwareId());
                mTag.setDevice(deviceSelected);

                if (isToValidateFixedChannel) {
                    hasFixedChannel = Tag.HasSomeFixedChannel(mTag.getDevice());
                }

                return true;
            } else {
                if (mTag.getDevice() != null) {
                    for (int i = 0; i < mDevices.size(); i++) {
                        if (mDevices.get(i).getId().equals(mTag.getDevice().getId()) && mDevices.get(i).getHardwareId() != null) {
                            deviceSelected = mDevices.get(i);
                            selectedIndexDevice = i;

                            ViewUtils.removeWarningIconButton(btnDevice);
                            btnDevice.setText(mDevices.get(i).getHardwareId());
                            mTag.setDevice(deviceSelected);
                            if (isToValidateFixedChannel) {
                                hasFixedChannel = Tag.HasSomeFixedChannel(mTag.getDevice());
                            }
                            return true;
                        }
                    }

                }
            }

        }
        resetDeviceData();

        resetInputTypeData();
        resetInputData();
        resetSensorTypeData();
        resetTagTypeData();

        return false;
    }

    /**
     * A single hierarchy entry is taken directly; with several, handleInputTypeSelection chooses.
     * When neither selects anything, the input type and all levels below it are cleared.
     */
    private boolean loadTagInputType() {
        if (mHierarchy != null && !mHierarchy.isEmpty()) {
            if (mHierarchy.size() == 1) {

                inputTypeSelected = mHierarchy.get(0).getInputType();
                selectedIndexHierarchy = 0;

                ViewUtils.removeWarningIconButton(btnInputType);
                btnInputType.setText(Utils.getStringResourceByObject(getActivity(), inputTypeSelected));
                mTag.setInputType(inputTypeSelected);

                return true;
            } else {
                if (handleInputTypeSelection()) return true;
            }
            // Reached when several entries exist and handleInputTypeSelection found none. The
            // resets run top to bottom, so the tag loses its input type, input, sensor type and
            // tag type together.
            resetInputTypeData();

            resetInputData();
            resetSensorTypeData();
            resetTagTypeData();

        } else {
            resetInputTypeData();

            resetInputData();
            resetSensorTypeData();
            resetTagTypeData();

        }
        return false;
    }

    /**
     * Method that handles and makes the selection of the input type button
     *
     * @return true if the input type was selected successfully
     */
    private boolean handleInputTypeSelection() {
        // select the tag's input type or, when adding a tag, the analog one
        for (int i = 0; i < mHierarchy.size(); i++) {
            if (mHierarchy.get(i).getInputType() != null && mHierarchy.get(i).getInputType().getCode() != null) {
                boolean hasDefault;

                // A tag that already has an input type is matched by code. A tag without one gets
                // a default only in add mode, where the hierarchy code is upper-cased and compared
                // with InputTypes.ANALOG. mHierarchy is sorted with defaults first, so the first
                // matching entry wins. In edit mode with no stored input type, nothing matches in
                // this loop.
                if (mTag.getInputType() != null && mTag.getInputType().getCode() != null) {
                    hasDefault = mTag.getInputType() != null && mTag.getInputType().getCode() != null
                            && mHierarchy.get(i).getInputType().getCode().equals(mTag.getInputType().getCode());
                } else {
                    hasDefault = isAddTag && mHierarchy.get(i).getInputType().getCode().toUpperCase().equals(InputTypes.ANALOG.toString());
                }

                if (hasDefault) {
                    inputTypeSelected = mHierarchy.get(i).getInputType();

                    int index;

                    // Finds the label of the chosen type so the dialog preselects it. If no label
                    // matches, the loop ends at the array length and selectedIndexHierarchy keeps
                    // its old value.
                    for (index = 0; index < mInputTypesItems.length; index++) {
                        String stringResource = Utils.getStringResourceByObject(getActivity(), mHierarchy.get(i).getInputType());
                        if (stringResource.equals(mInputTypesItems[index])) {
                            selectedIndexHierarchy = index;
                            break;
                        }
                    }

                    ViewUtils.removeWarningIconButton(btnInputType);
                    btnInputType.setText(Utils.getStringResourceByObject(getActivity(), inputTypeSelected));
                    mTag.setInputType(inputTypeSelected);
                    return true;
                }
            }
        }

        // if theres only an item, load it by default to input type
        if (mInputTypesItems.length == 1) {
            // Fallback for several entries that share one input type: the first entry whose label
            // equals the only label is taken, so the index is 0.
            for (int i = 0; i < mHierarchy.size(); i++) {
                if (mHierarchy.get(i).getInputType() != null && mHierarchy.get(i).getInputType().getCode() != null) {
                    String stringResource = Utils.getStringResourceByObject(getActivity(), mHierarchy.get(i).getInputType());
                    if (stringResource.equals(mInputTypesItems[0])) {
                        inputTypeSelected = mHierarchy.get(i).getInputType();
                        selectedIndexHierarchy = 0;

                        ViewUtils.removeWarningIconButton(btnInputType);
                        btnInputType.setText(Utils.getStringResourceByObject(getActivity(), inputTypeSelected));
                        mTag.setInputType(inputTypeSelected);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Restores the input and needs a selected input type. A single listed input is always taken.
     * Otherwise an input is kept only when it equals the tag's hardware sub index and an entry of
     * the selected input type lists it. On failure the input, sensor type and tag type are
     * cleared.
     */
    private boolean loadTagInput() {
        if (mInputs != null && !mInputs.isEmpty() && mHierarchy != null && !mHierarchy.isEmpty() && inputTypeSelected != null) {
            if (mInputs.size() == 1) {

                inputSelected = mInputs.get(0).getInput();
                selectedIndexInput = 0;

                ViewUtils.removeWarningIconButton(btnInput);

                if (mInputs.get(0).isFixedChannel()) {
                    btnInput.setText(getString(R.string.sensor_add_edit_button_channel, mInputs.get(0).getName()));
                } else {
                    btnInput.setText(getString(R.string.sensor_add_edit_button_input, mInputs.get(0).getName()));
                }


                // Storing the value keeps the tag in step with an automatic choice; for example, a
                // selected type that offers only input 1 gives the tag sub index 1.
                mTag.setHardwareSubIndex(inputSelected);

                return true;
            } else {
                if (mTag.getHardwareSubIndex() != null) {
                    for (int i = 0; i < mInputs.size(); i++) {
                        for (int j = 0; j < mHierarchy.size(); j++) {
                            if (mHierarchy.get(j).getInputType() != null && mHierarchy.get(j).getInputType().getCode().equals(inputTypeSelected.getCode()) && mHierarchy.get(j).getInput() == mInputs.get(i).getInput()) {
                                if (mInputs.get(i).getInput().equals(mTag.getHardwareSubIndex())) {
                                    inputSelected = mInputs.get(i).getInput();
                                    selectedIndexInput = i;

                                    ViewUtils.removeWarningIconButton(btnInput);

                                    if (mInputs.get(i).isFixedChannel()) {
                                        btnInput.setText(getString(R.string.sensor_add_edit_button_channel, mInputs.get(i).getName()));
                                    } else {
                                        btnInput.setText(getString(R.string.sensor_add_edit_button_input, mInputs.get(i).getName()));
                                    }
                                    mTag.setHardwareSubIndex(inputSelected);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no input could be restored, for instance after a new input type whose
            // inputs do not include the tag's old sub index.
            resetInputData();

            resetSensorTypeData();
            resetTagTypeData();

        } else {
            resetInputData();

            resetSensorTypeData();
            resetTagTypeData();

        }
        return false;
    }

    /**
     * Restores the sensor type: a sole option is taken, otherwise the tag's sensor type is found
     * by id. With no match, the sensor type and tag type are cleared.
     */
    private boolean loadTagSensorType() {
        if (mSensorTypes != null && !mSensorTypes.isEmpty()) {
            if (mSensorTypes.size() == 1) {
                sensorTypeSelected = mSensorTypes.get(0);
                selectedIndexSensorType = 0;

                ViewUtils.removeWarningIconButton(btnSensorType);
                btnSensorType.setText(Utils.getStringResourceByObject(getActivity(), mSensorTypes.get(0)));
                mTag.setSensorType(sensorTypeSelected);

                return true;
            } else {
                if (mTag.getSensorType() != null) {
                    for (int i = 0; i < mSensorTypes.size(); i++) {
                        if (mSensorTypes.get(i).getId().equals(mTag.getSensorType().getId())) {
                            sensorTypeSelected = mSensorTypes.get(i);
                            selectedIndexSensorType = i;

                            ViewUtils.removeWarningIconButton(btnSensorType);
                            btnSensorType.setText(Utils.getStringResourceByObject(getActivity(), mSensorTypes.get(i)));
                            mTag.setSensorType(sensorTypeSelected);

                            return true;
                        }
                    }
                }
            }
            resetSensorTypeData();
            resetTagTypeData();

        } else {
            resetSensorTypeData();
            resetTagTypeData();
        }
        return false;
    }

    /**
     * Same restore rule for the last level; a failure clears only the tag type.
     */
    private boolean loadTagTagType() {
        if (mTagTypes != null && !mTagTypes.isEmpty()) {
            if (mTagTypes.size() == 1) {

                tagTypeSelected = mTagTypes.get(0);
                selectedIndexTagType = 0;
                ViewUtils.removeWarningIconButton(btnTagType);

                btnTagType.setText(Utils.getStringResourceByObject(getActivity(), mTagTypes.get(0)));

                mTag.setTagType(tagTypeSelected);

                return true;
            } else {
                if (mTag.getTagType() != null) {
                    for (int i = 0; i < mTagTypes.size(); i++) {
                        if (mTagTypes.get(i).getId().equals(mTag.getTagType().getId())) {
                            tagTypeSelected = mTagTypes.get(i);
                            selectedIndexTagType = i;

                            ViewUtils.removeWarningIconButton(btnTagType);
                            btnTagType.setText(Utils.getStringResourceByObject(getActivity(), mTagTypes.get(i)));

                            mTag.setTagType(tagTypeSelected);

                            return true;
                        }
                    }
                }
            }

            resetTagTypeData();

        } else {

            resetTagTypeData();

        }
        return false;
    }


    /**
     * Builds the measurement point list from the job's site, sorted by description, with labels in
     * the same order. The button is enabled only with more than one point, because loadTagMP
     * selects a single point automatically and an empty list offers nothing.
     */
    private void loadMeasurementPoints() {
        List<String> tempList = new ArrayList<>();
        mMeasurementPoints = mJob.getSite().getMeasurementPoints();

        if (mMeasurementPoints != null && !mMeasurementPoints.isEmpty()) {
            Collections.sort(mMeasurementPoints, new Comparator<MeasurementPoint>() {
                @Override
                public int compare(MeasurementPoint lhs, MeasurementPoint rhs) {
                    return lhs.getDescription().compareTo(rhs.getDescription());
                }
            });

            for (MeasurementPoint measurementPoint : mMeasurementPoints) {
                tempList.add(measurementPoint.getDescription());
            }
        }
        mmPointsItems = new String[tempList.size()];
        mmPointsItems = tempList.toArray(mmPointsItems);

        btnMeasurementPoint.setEnabled((mmPointsItems.length > 1));
    }

    /**
     * Gathers the devices of every unit of the site into one list, sorts it by hardware id and
     * builds the labels in that order. It also counts devices with and without a fixed channel to
     * set the two channel flags.
     */
    private void loadDevices() {
        mDevices = new ArrayList<>();
        List<Unit> allUnits = mJob.getSite().getUnits();
        if (allUnits != null && !allUnits.isEmpty()) {
            for (Unit unit : allUnits) {
                List<Device> devices = unit.getDevices();

                if (devices != null && !devices.isEmpty()) {
                    for (Device device : devices) {
                        mDevices.add(device);
                    }
                }
            }
        }

        List<String> tempList = new ArrayList<>();
        int countDevicesFixedInput = 0;
        int countDevicesNonFixedInput = 0;
        if (mDevices != null && !mDevices.isEmpty()) {
            Collections.sort(mDevices, new Comparator<Device>() {
                @Override
                public int compare(Device lhs, Device rhs) {
                    return lhs.getHardwareId().compareTo(rhs.getHardwareId());
                }
            });

            for (Device device : mDevices) {
                tempList.add(device.getHardwareId());

                if (Tag.HasSomeFixedChannel(device)) {
                    countDevicesFixedInput++;
                } else {
                    countDevicesNonFixedInput++;
                }
            }
        }

        // Example: 2 fixed-channel devices and 1 plain device give true; 2 fixed and 0 plain give
        // false.
        isToValidateFixedChannel = countDevicesFixedInput != 0 && countDevicesNonFixedInput != 0;

        // With 2 fixed and 0 plain this is true; with 0 fixed and 3 plain it is false; a mixed
        // site starts false until a device is chosen. With no devices both counts are 0, so this
        // is true.
        hasFixedChannel = !isToValidateFixedChannel && countDevicesNonFixedInput == 0;

        mDevicesItems = new String[tempList.size()];
        mDevicesItems = tempList.toArray(mDevicesItems);

        // loadTagDevice chooses a single device automatically, so the button opens a dialog only
        // when there are two or more devices.
        btnDevice.setEnabled((mDevicesItems.length > 1));
    }

    /**
     * Builds input types for the selected device from the hierarchy that matches its unit type and
     * device type. Without a device, unit, unit type or device type, both the list and the labels
     * end up empty.
     */
    private void loadInputTypes() {
        List<String> tempList = new ArrayList<>();
        mHierarchy = new ArrayList<>();
        if (deviceSelected != null && deviceSelected.getUnit() != null && deviceSelected.getUnit().getUnitType() != null && deviceSelected.getDeviceType() != null) {
            List<HierarchyUnitTypeDeviceTypeInputType> hierarchyList = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(deviceSelected.getUnit().getUnitType(), deviceSelected.getDeviceType());

            if (hierarchyList != null && !hierarchyList.isEmpty()) {
                // Default entries sort first, then entries are ordered by localized label. As a
                // result, deduplication below keeps a default entry for each code where one
                // exists, and handleInputTypeSelection meets defaults first.
                Collections.sort(hierarchyList, new Comparator<HierarchyUnitTypeDeviceTypeInputType>() {
                    @Override
                    public int compare(HierarchyUnitTypeDeviceTypeInputType lhs, HierarchyUnitTypeDeviceTypeInputType rhs) {
                        boolean lhsIsDefault = lhs.isDefault();
                        boolean rhsIsDefault = rhs.isDefault();

                        if (lhsIsDefault && !rhsIsDefault) return -1;
                        else if (!lhsIsDefault && rhsIsDefault) return 1;
                        else {
                            String stringFromBDlhs = Utils.getStringResourceByObject(getActivity(), lhs.getInputType());
                            String stringFromBDrhs = Utils.getStringResourceByObject(getActivity(), rhs.getInputType());

                            return stringFromBDlhs.compareTo(stringFromBDrhs);
                        }
                    }
                });

                // mHierarchy keeps every entry that has an input type code, including several per
                // code, one per input; inputs and sensor types are later read from it.
                for (HierarchyUnitTypeDeviceTypeInputType hierarchy : hierarchyList) {
                    if (hierarchy.getInputType() != null && hierarchy.getInputType().getCode() != null) {
                        mHierarchy.add(hierarchy);
                    }
                }

                // filter out the list of the input types, to be unique
                List<HierarchyUnitTypeDeviceTypeInputType> tempHierarchyList = new ArrayList<>();
                // Keeps the first entry of each code. For example, two entries with code X and one
                // with code Y reduce to two labels, while mHierarchy still holds all three
                // entries.
                for (HierarchyUnitTypeDeviceTypeInputType hierarchyElement : hierarchyList) {
                    boolean canBeInserted = true;
                    for (HierarchyUnitTypeDeviceTypeInputType hierarchyElementInserted : tempHierarchyList) {
                        if (hierarchyElementInserted.getInputType().getCode().equals(hierarchyElement.getInputType().getCode())) {
                            canBeInserted = false;
                            break;
                        }
                    }
                    if (canBeInserted) {
                        tempHierarchyList.add(hierarchyElement);
                    }
                }

                hierarchyList.clear();
                hierarchyList.addAll(tempHierarchyList);

                if (!hierarchyList.isEmpty()) {
                    for (HierarchyUnitTypeDeviceTypeInputType hierarchy : hierarchyList) {
                        if (hierarchy.getInputType() != null) {

                            String stringFromBD = Utils.getStringResourceByObject(getActivity(), hierarchy.getInputType());

                            tempList.add(stringFromBD);
                        }
                    }
                }
            }
        }

        mInputTypesItems = new String[tempList.size()];
        mInputTypesItems = tempList.toArray(mInputTypesItems);

        // When options exist, the button is enabled only for two or more labels. When there are
        // none, this button and those below are disabled with warnings. These button resets leave
        // the selection fields alone; loadTagInputType clears them.
        if (!mHierarchy.isEmpty() && mInputTypesItems.length != 0) {

            btnInputType.setEnabled((mInputTypesItems.length > 1));
        } else {
            resetInputTypeButton();
            resetInputButton();
            resetSensorTypeButton();
            resetTagTypeButton();

        }
    }

    /**
     * Lists the inputs of the selected input type. Entries are keyed by input number in a
     * LinkedHashMap, so each input appears once, at the position where it first occurred, holding
     * the last entry seen for it. The result is sorted with defaults first, then by input number;
     * for example, non-default inputs 3 and 1 become 1, 3.
     */
    private void loadInputs() {
        List<String> tempList = new ArrayList<>();
        mInputs = new ArrayList<>();

        if (inputTypeSelected != null && mHierarchy != null && !mHierarchy.isEmpty()) {

            // remove duplicate entries for the same input in the hierarchy list
            Map<String, HierarchyUnitTypeDeviceTypeInputType> map = new LinkedHashMap<>();

            for (HierarchyUnitTypeDeviceTypeInputType hierarchy : mHierarchy) {
                if (hierarchy.getInputType() != null && inputTypeSelected.getCode().equals(hierarchy.getInputType().getCode())) {
                    map.put(String.valueOf(hierarchy.getInput()), hierarchy);
                }
            }

            List<HierarchyUnitTypeDeviceTypeInputType> hierarchyTemp = new ArrayList<>();
            hierarchyTemp.addAll(map.values());

            Collections.sort(hierarchyTemp, new Comparator<HierarchyUnitTypeDeviceTypeInputType>() {
                @Override
                public int compare(HierarchyUnitTypeDeviceTypeInputType lhs, HierarchyUnitTypeDeviceTypeInputType rhs) {

                    boolean lhsIsDefault = lhs.isDefault();
                    boolean rhsIsDefault = rhs.isDefault();

                    if (lhsIsDefault && !rhsIsDefault) return -1;
                    else if (!lhsIsDefault && rhsIsDefault) return 1;
                    else
                        return (Integer.valueOf(lhs.getInput())).compareTo(Integer.valueOf(rhs.getInput()));
                }
            });

            for (HierarchyUnitTypeDeviceTypeInputType hierarchy : hierarchyTemp) {
                // An entry with a channel number is shown by its channel name and marked fixed;
                // otherwise its input number is the text.
                if (hierarchy.getChannelNumber() != null) {
                    mInputs.add(new InputInformation(hierarchy.getInput(), hierarchy.getChannelName(), true));
                    tempList.add(hierarchy.getChannelName());
                } else {
                    mInputs.add(new InputInformation(hierarchy.getInput(), String.valueOf(hierarchy.getInput()), false));
                    tempList.add(String.valueOf(hierarchy.getInput()));
                }
            }
        }

        mInputsItems = new String[tempList.size()];
        mInputsItems = tempList.toArray(mInputsItems);

        // Same enabling rule as for input types: two or more options enable the dialog, and none
        // disables this level and those below.
        if (!mInputs.isEmpty() && mInputsItems.length != 0) {

            btnInput.setEnabled((mInputsItems.length > 1));
        } else {
            resetInputButton();
            resetSensorTypeButton();
            resetTagTypeButton();

        }

    }

    /**
     * Collects sensor types from every hierarchy entry for the selected input and input type,
     * using the job for the lookup. Duplicates collapse to one per code, at the first position and
     * holding the last one seen, and the result is sorted by Utils.GenericTypesComparator. Without
     * a selected input or input type the list stays empty.
     */
    private void loadSensorTypes() {
        List<String> tempList = new ArrayList<>();
        mSensorTypes = new ArrayList<>();
        if (inputSelected != null && inputTypeSelected != null && mHierarchy != null && !mHierarchy.isEmpty()) {
            List<SensorType> sensorTypesTemp = new ArrayList<>();
            for (HierarchyUnitTypeDeviceTypeInputType hierarchy : mHierarchy) {
                if (hierarchy.getInput() == inputSelected && hierarchy.getInputType() != null && hierarchy.getInputType().getCode() != null && hierarchy.getInputType().getCode().equals(inputTypeSelected.getCode())) {

                    List<SensorType> sensorTypes = hierarchy.getSensorTypesFromInputTypeHierarchy(mJob);
                    if (sensorTypes != null && !sensorTypes.isEmpty()) {
                        sensorTypesTemp.addAll(sensorTypes);
                    }
                }
            }
            if (!sensorTypesTemp.isEmpty()) {
                // remove duplicate sensor types with the same code
                Map<String, SensorType> map = new LinkedHashMap<>();

                for (SensorType type : sensorTypesTemp) {
                    map.put(type.getCode(), type);
                }

                sensorTypesTemp.clear();
                sensorTypesTemp.addAll(map.values());
                Collections.sort(sensorTypesTemp, Utils.GenericTypesComparator(getActivity()));
                for (SensorType sensor : sensorTypesTemp) {
                    mSensorTypes.add(sensor);
                    String stringFromBD = Utils.getStringResourceByObject(getActivity(), sensor);


                    tempList.add(stringFromBD);
                }
            }

        }
        mSensorTypesItems = new String[tempList.size()];
        mSensorTypesItems = tempList.toArray(mSensorTypesItems);

        if (!mSensorTypes.isEmpty() && mSensorTypesItems.length != 0) {

            btnSensorType.setEnabled((mSensorTypesItems.length > 1));
        } else {
            resetSensorTypeButton();
            resetTagTypeButton();

        }
    }

    /**
     * Offers the tag types of the selected sensor type, one per code, sorted by
     * Utils.GenericTypesComparator. Nothing is offered unless a measurement point is also
     * selected. The dedup step clears and refills the list returned by getTagTypes.
     */
    private void loadTagTypes() {
        List<String> tempList = new ArrayList<>();
        mTagTypes = new ArrayList<>();
        if (sensorTypeSelected != null) {
            List<TagType> tagTypesList = sensorTypeSelected.getTagTypes();

            if (tagTypesList != null && !tagTypesList.isEmpty()) {

                // remove duplicate tag types with the same code
                Map<String, TagType> map = new LinkedHashMap<>();

                for (TagType type : tagTypesList) {
                    map.put(type.getCode(), type);
                }

                tagTypesList.clear();
                tagTypesList.addAll(map.values());

                // Sorting happens before the filter below, so whatever is offered keeps the
                // comparator's order.
                Collections.sort(tagTypesList, Utils.GenericTypesComparator(getActivity()));

                if (measurementPointSelected != null) {
                    // Adicionar lógica para a lista de Tag Type se esta contivr Tag Type de Pulse Interval
                    // Isto tem de acontecer APENAS quando for MeasurementPointTypeEnum: Meter Gas E UnitType: SC415 e UTM
                    boolean isPulseIntervalMP = false;
                    // Example: a point whose type code is METER_GAS, on a device whose unit type
                    // code is SC415 or UTM, with a sensor type offering PULSES_INTERVAL and two
                    // other tag types, is offered only PULSES_INTERVAL. The same point on another
                    // unit type, or a list without PULSES_INTERVAL, gets all of them.
                    if (deviceSelected != null && deviceSelected.getUnit() != null && deviceSelected.getUnit().getUnitType() != null && measurementPointSelected.getMeasurementPointType() != null && measurementPointSelected.getMeasurementPointType().getCode().equals(MeasurementPointTypeEnum.METER_GAS.toString())) {
                        isPulseIntervalMP = (deviceSelected.getUnit().getUnitType().getCode().equals(UnitTypesEnum.SC415.toString()) || deviceSelected.getUnit().getUnitType().getCode().equals(UnitTypesEnum.UTM.toString()));
                    }

                    if (isPulseIntervalMP) {
                        isPulseIntervalMP = ExistsTagTypePulsesIntervalInList(tagTypesList);
                    }

                    // When the rule holds, only the PULSES_INTERVAL entry passes; otherwise every
                    // tag type is added together with its label.
                    for (TagType tagType : tagTypesList) {
                        if (!isPulseIntervalMP || (isPulseIntervalMP && tagType.getCode().equals("PULSES_INTERVAL"))) {
                            mTagTypes.add(tagType);
                            tempList.add(Utils.getStringResourceByObject(getActivity(), tagType));
                        }
                    }
                }
            }
        }

        mTagTypesItems = new String[tempList.size()];
        mTagTypesItems = tempList.toArray(mTagTypesItems);

        if (!mTagTypes.isEmpty() && mTagTypesItems.length != 0) {

            btnTagType.setEnabled((mTagTypesItems.length > 1));
        } else {
            resetTagTypeButton();
        }
    }

    /**
     * Returns true as soon as one tag type has the code PULSES_INTERVAL, and false for an empty
     * list.
     */
    private boolean ExistsTagTypePulsesIntervalInList(List<TagType> tagTypesList) {
        boolean exists = false;
        for (TagType tagType : tagTypesList) {
            if (tagType.getCode().equals("PULSES_INTERVAL")) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Each Data reset clears the selection, the index and the tag field, and shows the placeholder
     * with a warning icon, but leaves the button enabled. Each Button reset disables the button
     * and shows the placeholder but leaves the selection fields alone, which is why the load code
     * pairs them.
     */
    private void resetMpData() {
        measurementPointSelected = null;
        selectedIndexMPoint = -1;

        btnMeasurementPoint.setText(getString(R.string.sensor_add_edit_select_measurement_point_button));
        ViewUtils.addWarningIcon(btnMeasurementPoint);
        mTag.setMeasurementPoint(null);
    }

    private void resetDeviceData() {
        deviceSelected = null;
        selectedIndexDevice = -1;

        btnDevice.setText(getString(R.string.sensor_add_edit_select_device_button));
        ViewUtils.addWarningIcon(btnDevice);
        mTag.setDevice(null);

        // In a mixed site, no device means no fixed channel, so input labels fall back to input
        // wording.
        if (isToValidateFixedChannel) {
            hasFixedChannel = false;
        }
    }

    private void resetInputTypeData() {
        inputTypeSelected = null;
        selectedIndexHierarchy = -1;

        btnInputType.setText(getString(R.string.sensor_add_edit_select_input_type_button));
        ViewUtils.addWarningIcon(btnInputType);
        mTag.setInputType(null);
    }

    private void resetInputTypeButton() {
        ViewUtils.addWarningIcon(btnInputType);
        btnInputType.setEnabled(false);
        btnInputType.setText(getString(R.string.sensor_add_edit_select_input_type_button));
    }

    private void resetInputData() {
        inputSelected = null;
        selectedIndexInput = -1;

        // The placeholder follows hasFixedChannel and asks for either a channel or an input.
        if (hasFixedChannel) {
            btnInput.setText(getString(R.string.sensor_add_edit_select_channel_button));
        } else {
            btnInput.setText(getString(R.string.sensor_add_edit_select_input_button));
        }
        ViewUtils.addWarningIcon(btnInput);
        mTag.setHardwareSubIndex(null);
    }

    private void resetInputButton() {
        ViewUtils.addWarningIcon(btnInput);
        btnInput.setEnabled(false);

        if (hasFixedChannel) {
            btnInput.setText(getString(R.string.sensor_add_edit_select_channel_button));
        } else {
            btnInput.setText(getString(R.string.sensor_add_edit_select_input_button));
        }
    }

    private void resetSensorTypeData() {
        sensorTypeSelected = null;
        selectedIndexSensorType = -1;

        btnSensorType.setText(getString(R.string.sensor_add_edit_select_sensor_type_button));
        ViewUtils.addWarningIcon(btnSensorType);
        mTag.setSensorType(null);

    }

    private void resetSensorTypeButton() {
        ViewUtils.addWarningIcon(btnSensorType);
        btnSensorType.setEnabled(false);
        btnSensorType.setText(getString(R.string.sensor_add_edit_select_sensor_type_button));
    }

    private void resetTagTypeData() {
        tagTypeSelected = null;
        selectedIndexTagType = -1;

        btnTagType.setText(getString(R.string.sensor_add_edit_select_tag_type_button));
        ViewUtils.addWarningIcon(btnTagType);
        mTag.setTagType(null);
    }

    private void resetTagTypeButton() {
        ViewUtils.addWarningIcon(btnTagType);
        btnTagType.setEnabled(false);
        btnTagType.setText(getString(R.string.sensor_add_edit_select_tag_type_button));
    }

    /**
     * One menu serves both modes; in add mode the remove action is hidden, so deletion is
     * reachable only when editing. The save action is looked up here and validated at once,
     * because validation run earlier from loadData had no menu item to update.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isAddTag) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sensor_add_title));
            inflater.inflate(R.menu.menu_add_edit_sensor, menu);
            MenuItem item = menu.findItem(R.id.action_remove_sensor);
            item.setVisible(false);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sensor_edit_title));
            inflater.inflate(R.menu.menu_add_edit_sensor, menu);
        }

        saveButton = menu.findItem(R.id.action_save_sensor);

        if (saveButton != null) {
            handleSaveButtonValidations();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every item is reported as handled, including those passed to the superclass. Saving leaves
     * the screen only when saveTag returns true, which it does on every path shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The home action takes the same path as the back key, so unsaved changes are
                // confirmed.
                goBackHandler();
                break;
            case R.id.action_save_sensor:
                if (saveTag()) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.action_remove_sensor:
                showDeleteDialog();
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Confirming deletion clears the original, sent-message and skip-validation flags on the unit
     * of the tag's device, then deletes the tag and leaves the screen. Cancelling only closes the
     * dialog.
     */
    public void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.sensor_edit_remove_tag_dialog_title));
        builder.content(getResources().getString(R.string.sensor_edit_remove_tag_dialog_message));
        builder.positiveText(getResources().getString(R.string.sensor_edit_remove_tag_dialog_positive));
        builder.negativeText(getResources().getString(R.string.sensor_edit_remove_tag_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                if (mTag != null) {
                    // The unit is saved once for each flag that was set; for example, a unit with
                    // only the sent-message flag set is saved once, and a unit with no flags set
                    // is not saved.
                    if (mTag.getDevice() != null && mTag.getDevice().getUnit() != null) {

                        if (mTag.getDevice().getUnit().isOriginal()) {
                            mTag.getDevice().getUnit().setOriginal(false);
                            mTag.getDevice().getUnit().save();
                        }
                        if (mTag.getDevice().getUnit().isSentMessage()) {
                            mTag.getDevice().getUnit().setSentMessage(false);
                            mTag.getDevice().getUnit().save();
                        }
                        if (mTag.getDevice().getUnit().isSkipValidation()) {
                            mTag.getDevice().getUnit().setSkipValidation(false);
                            mTag.getDevice().getUnit().save();
                        }
                    }

                    mTag.delete();
                }
                getFragmentManager().popBackStack();
            }


            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });

        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    /**
     * In add mode any filled field counts as unsaved data; in edit mode only a difference from the
     * snapshot does. In either case a confirmation dialog appears before leaving; otherwise the
     * fragment pops straight away.
     */
    private void goBackHandler() {
        if (isAddTag) {
            if (hasInsertedNewData()) {
                showUnsavedChangesDialog();
            } else {
                getFragmentManager().popBackStack();
            }
        } else {
            if (isTagChanged()) {
                showUnsavedChangesDialog();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * True when any of the six fields is set, including values chosen automatically. For example,
     * a site with a single measurement point makes this true before the user touches anything.
     */
    private boolean hasInsertedNewData() {
        return mTag.getMeasurementPoint() != null
                || mTag.getDevice() != null
                || mTag.getInputType() != null
                || mTag.getHardwareSubIndex() != null
                || mTag.getSensorType() != null
                || mTag.getTagType() != null;

    }

    /**
     * Reads originalTag, so it may run only in edit mode, which is how goBackHandler and
     * handleSaveButtonValidations call it.
     */
    private boolean isTagChanged() {
        return tagMpChanged() || tagDeviceChanged() || tagInputTypeChanged() || tagHardwareSubIndexChanged() || tagSensorTypeChanged() || tagTagTypeChanged();
    }

    /**
     * Measurement point and device compare by id; input type, sensor type and tag type compare by
     * code; the sub index compares by value. Both null means unchanged, and exactly one null means
     * changed.
     */
    private boolean tagMpChanged() {
        if (originalTag.getMeasurementPoint() == null && mTag.getMeasurementPoint() == null) {
            return false;
        }
        if (originalTag.getMeasurementPoint() == null && mTag.getMeasurementPoint() != null) {
            return true;
        }
        if (mTag.getMeasurementPoint() == null && originalTag.getMeasurementPoint() != null) {
            return true;
        }
        // Both values are non-null here, since the three checks above return for every case that
        // involves a null.
        if (!mTag.getMeasurementPoint().getId().equals(originalTag.getMeasurementPoint().getId())) {
            return true;
        }
        return false;
    }

    private boolean tagDeviceChanged() {
        if (originalTag.getDevice() == null && mTag.getDevice() == null) {
            return false;
        }
        if (originalTag.getDevice() == null && mTag.getDevice() != null) {
            return true;
        }
        if (mTag.getDevice() == null && originalTag.getDevice() != null) {
            return true;
        }
        if (!mTag.getDevice().getId().equals(originalTag.getDevice().getId())) {
            return true;
        }
        return false;
    }

    private boolean tagInputTypeChanged() {
        if (originalTag.getInputType() == null && mTag.getInputType() == null) {
            return false;
        }
        if (originalTag.getInputType() == null && mTag.getInputType() != null) {
            return true;
        }
        if (mTag.getInputType() == null && originalTag.getInputType() != null) {
            return true;
        }
        if (!mTag.getInputType().getCode().equals(originalTag.getInputType().getCode())) {
            return true;
        }
        return false;
    }

    private boolean tagHardwareSubIndexChanged() {
        if (originalTag.getHardwareSubIndex() == null && mTag.getHardwareSubIndex() == null) {
            return false;
        }
        if (originalTag.getHardwareSubIndex() == null && mTag.getHardwareSubIndex() != null) {
            return true;
        }
        if (mTag.getHardwareSubIndex() == null && originalTag.getHardwareSubIndex() != null) {
            return true;
        }
        if (!mTag.getHardwareSubIndex().equals(originalTag.getHardwareSubIndex())) {
            return true;
        }
        return false;
    }

    private boolean tagSensorTypeChanged() {
        if (originalTag.getSensorType() == null && mTag.getSensorType() == null) {
            return false;
        }
        if (originalTag.getSensorType() == null && mTag.getSensorType() != null) {
            return true;
        }
        if (mTag.getSensorType() == null && originalTag.getSensorType() != null) {
            return true;
        }
        if (!mTag.getSensorType().getCode().equals(originalTag.getSensorType().getCode())) {
            return true;
        }
        return false;
    }

    private boolean tagTagTypeChanged() {
        if (originalTag.getTagType() == null && mTag.getTagType() == null) {
            return false;
        }
        if (originalTag.getTagType() == null && mTag.getTagType() != null) {
            return true;
        }
        if (mTag.getTagType() == null && originalTag.getTagType() != null) {
            return true;
        }
        if (!mTag.getTagType().getCode().equals(originalTag.getTagType().getCode())) {
            return true;
        }
        return false;
    }

    /**
     * Yes discards the edits by popping without saving; No only closes the dialog.
     */
    private void showUnsavedChangesDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.sensor_add_edit_alert_dialog_not_saved_title));
        builder.content(getResources().getString(R.string.sensor_add_edit_alert_dialog_not_saved_message));
        builder.positiveText(getResources().getString(R.string.sensor_add_edit_alert_dialog_not_saved_yes));
        builder.negativeText(getResources().getString(R.string.sensor_add_edit_alert_dialog_not_saved_no));
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });

        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);

        builder.show();
    }

    /**
     * Save is shown only when there is something to save and isDataValid passes. In add mode that
     * means any filled field; in edit mode it means a difference from the snapshot. The warning
     * row is handled separately and does not hide the save action.
     */
    private void handleSaveButtonValidations() {
        if (saveButton != null) {
            if (isAddTag) {
                if (hasInsertedNewData() && isDataValid()) {
                    saveButton.setVisible(true);
                } else {
                    saveButton.setVisible(false);
                }
            } else if (isTagChanged() && isDataValid()) {
                saveButton.setVisible(true);

            } else {
                saveButton.setVisible(false);
            }
        }

        // The row is shown when Utils.isInputAlreadyInUse returns true for the tag's device and
        // sub index, in either mode.
        if (Utils.isInputAlreadyInUse(mTag.getDevice(), isAddTag, mTag, mTag.getHardwareSubIndex())) {
            linearMessageError.setVisibility(View.VISIBLE);
        } else {
            linearMessageError.setVisibility(View.GONE);
        }
    }

    /**
     * Persists the working tag; a new tag first gets a name from its tag type and measurement
     * point. The save action is shown only after isDataValid passes, so the tag has a device here,
     * which the channel step relies on.
     */
    public boolean saveTag() {
        if (isAddTag) {
            mTag.setName(Tag.GenerateName(mTag.getTagType(), mTag.getMeasurementPoint()));
        }

        // The channel is recomputed from the unit, device, input type and sub index for every new
        // tag and for an edited tag with a fixed channel.
        if (mTag.HasFixedChannel() || isAddTag) {
            mTag.setChannel(Utils.getNextChannelId(mTag.getDevice().getUnit(), mTag.getDevice(), mTag.getInputType(), mTag.getHardwareSubIndex()));
        }

        // originalTag is null in add mode, so this step runs only when editing. Example: a tag
        // moved from a device on unit 4 to one on unit 9 has unit 4's flags cleared here and unit
        // 9's flags cleared below.
        if ((mTag.getDevice() != null && mTag.getDevice().getUnit() != null) && (originalTag != null && originalTag.getDevice() != null && originalTag.getDevice().getUnit() != null)) {
            if (originalTag.getDevice().getUnit().getId() != null && !originalTag.getDevice().getUnit().getId().equals(mTag.getDevice().getUnit().getId())) {

                if (originalTag.getDevice().getUnit().isOriginal()) {
                    originalTag.getDevice().getUnit().setOriginal(false);
                    originalTag.getDevice().getUnit().save();

                }
                if (originalTag.getDevice().getUnit().isSentMessage()) {
                    originalTag.getDevice().getUnit().setSentMessage(false);
                    originalTag.getDevice().getUnit().save();
                }
                if (originalTag.getDevice().getUnit().isSkipValidation()) {
                    originalTag.getDevice().getUnit().setSkipValidation(false);
                    originalTag.getDevice().getUnit().save();
                }
            }
        }

        // Applied to the tag's current unit on every save, so even an edit that keeps the same
        // unit clears its flags.
        if (mTag.getDevice() != null && mTag.getDevice().getUnit() != null) {

            if (mTag.getDevice().getUnit().isOriginal()) {
                mTag.getDevice().getUnit().setOriginal(false);
                mTag.getDevice().getUnit().save();

            }
            if (mTag.getDevice().getUnit().isSentMessage()) {
                mTag.getDevice().getUnit().setSentMessage(false);
                mTag.getDevice().getUnit().save();
            }
            if (mTag.getDevice().getUnit().isSkipValidation()) {
                mTag.getDevice().getUnit().setSkipValidation(false);
                mTag.getDevice().getUnit().save();
            }
        }

        // Returns true on this path; callers leave the screen on that result.
        mTag.save();
        return true;
    }

    /**
     * Method that verifies if data of all tag fields are correct
     *
     * @return true if all data is valid
     */
    private boolean isDataValid() {
        // isDeviceValid runs before isTagInputValid, which reads the device's unit without
        // checking for null.
        if ((!isMpValid())) {
            return false;
        }

        if (!isDeviceValid()) {
            return false;
        }

        if (!isTagInputValid()) {
            return false;
        }

        if (!isSensorTypeValid()) {
            return false;
        }

        if (!isTagTypeValid()) {
            return false;
        }
        return true;
    }

    private boolean isMpValid() {
        return mTag.getMeasurementPoint() != null;
    }

    private boolean isDeviceValid() {
        return mTag.getDevice() != null;
    }

    /**
     * Valid only when the tag's input type and sub index are set and the hierarchy for the
     * device's unit type and device type has an entry with that input type code and that input. A
     * null or empty hierarchy returns false.
     */
    private boolean isTagInputValid() {
        if (mTag.getInputType() != null && mTag.getHardwareSubIndex() != null) {
            List<HierarchyUnitTypeDeviceTypeInputType> hierarchyList = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(mTag.getDevice().getUnit().getUnitType(), mTag.getDevice().getDeviceType());
            if (hierarchyList != null && !hierarchyList.isEmpty()) {
                for (HierarchyUnitTypeDeviceTypeInputType hierarchy : hierarchyList) {
                    if (hierarchy.getInputType() != null && hierarchy.getInputType().getCode().equals(mTag.getInputType().getCode())) {
                        if (hierarchy.getInput() == mTag.getHardwareSubIndex()) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    private boolean isSensorTypeValid() {
        return mTag.getSensorType() != null;
    }

    private boolean isTagTypeValid() {
        return mTag.getTagType() != null;
    }

    @Override
    public String getFragmentName() {
        return FRAGMENTNAME;
    }

}
