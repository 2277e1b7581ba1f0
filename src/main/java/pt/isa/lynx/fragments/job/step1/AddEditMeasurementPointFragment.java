package pt.isa.lynx.fragments.job.step1;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.step1.common.MeasurementPointAttributeDataAdapter;
import pt.isa.lynx.fragments.job.step1.common.MeasurementPointAttributesAdapter;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.MeasurementPointAttributeKeysEnum;
import pt.isa.lynx.localstorage.enums.MeasurementPointTypeEnum;
import pt.isa.lynx.localstorage.enums.MeasurementUnitCategoryEnum;
import pt.isa.lynx.localstorage.enums.Permission;
import pt.isa.lynx.localstorage.models.CustomerMeasurementUnit;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.MeasurementPointAttribute;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKeyMeasurementPointType;
import pt.isa.lynx.localstorage.models.MeasurementPointCategory;
import pt.isa.lynx.localstorage.models.MeasurementPointType;
import pt.isa.lynx.localstorage.models.MeasurementUnit;
import pt.isa.lynx.localstorage.models.ProductType;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.utils.ViewUtils;

/**
 * Screen to add or edit a measurement point of the current job's site: description, category,
 * type, the attribute rows of that type and an optional customer product type. The save action
 * shows only when there is something to save and every check passes. Saving replaces all stored
 * attributes of the point.
 */
public class AddEditMeasurementPointFragment extends BaseJobFragment {

    public final static String FRAGMENTNAME = "AddEditMeasurementPoint";

    private FieldOperation mJob;
    private TextView textAttributesMessageError;
    private LinearLayout linearLayoutNoAttributesMessage;
    private TextWatcher mpDescriptionChangeTextListener;
    private View.OnFocusChangeListener mpDescriptionListener;
    private BootstrapButton buttonMPCategory;
    private View.OnClickListener buttonMPCategoryButtonListener;
    private BootstrapButton buttonMPType;
    private View.OnClickListener buttonMPTypeButtonListener;
    private BootstrapButton buttonProductType;
    private View.OnClickListener buttonProductTypeButtonListener;
    protected MenuItem saveButton;
    /**
     * This exact list object is handed to MeasurementPointAttributesAdapter when that adapter is
     * first built, and afterwards it is only emptied and refilled. Assigning a new list here would
     * leave the list view showing the old rows.
     */
    private List<MeasurementPointAttributeDataAdapter> mpAttributeAdapter = new ArrayList<MeasurementPointAttributeDataAdapter>();
    private List<ProductType> allCustomerProductTypes, productTypesToBePresented;
    /**
     * mListener
     * <p>
     * Must be initialized on onAttach method call in order to comunicate with the activity.
     */
    private OnFragmentInteractionListener mListener;
    private MeasurementPoint measurementPoint;
    private List<MeasurementPointType> measurementPointTypes;
    private List<MeasurementPointCategory> measurementPointCategories;
    private String[] mpTypesItems;
    private String[] mpCategoriesItems;
    private String[] mProductTypesItems;
    protected LinearLayout layoutErrorMpDescription;
    private TextView textDescriptionMessageError;
    private ListView mMeasurementPointAttributesView;
    private TextView textViewMeasurementPointDescription;
    private LinearLayout linearLayoutMPType;
    private MeasurementPointAttributesAdapter mpAdapter;
    private MeasurementPointAttributesAdapter.ValidateDataListener validateDataListener;
    //Bundle variables
    private Long mpId = -1L;
    /**
     * -1 in the three index fields below means nothing is selected. mpId and isNewMp are
     * overwritten from the arguments in loadMeasurementPoint.
     */
    private boolean isNewMp = true;
    private int selectedIndexMpCategory = -1;
    private int selectedIndexMpType = -1;
    private int selectedIndexProductType = -1;

    /**
     * Pass -1L with isNewMp true for a new point, or a stored id with isNewMp false to edit.
     */
    public static AddEditMeasurementPointFragment newInstance(Long mpId, boolean isNewMp) {
        AddEditMeasurementPointFragment fragment = new AddEditMeasurementPointFragment();
        Bundle args = new Bundle();
        // mpId is unboxed here, so it must not be null. Pass -1L for a new point.
        args.putLong(BundleKey.MEASUREMENTPOINTID.toString(), mpId);
        args.putBoolean(BundleKey.ISNEWMP.toString(), isNewMp);
        fragment.setArguments(args);
        return fragment;
    }

    public AddEditMeasurementPointFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Delete is offered only when editing a point without an api id. New points and points
        // that have an api id both hide it.
        if (isNewMp) {
            // Add the title
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_edit_title_add));

            // Add the menu related to add Measurement point
            inflater.inflate(R.menu.menu_add_edit_measurement_point, menu);

            // Hide the delete option for a new measurement point.
            MenuItem delMenuItem = menu.findItem(R.id.action_remove_measurement_point);
            delMenuItem.setVisible(false);
        } else {
            // Add the title
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_edit_title_edit));

            // Add the menu related to add Measurement point
            inflater.inflate(R.menu.menu_add_edit_measurement_point, menu);

            // Hide the delete option for a measurement point that already has an api id
            if (measurementPoint != null && measurementPoint.getApiId() != null) {
                MenuItem delMenuItem = menu.findItem(R.id.action_remove_measurement_point);
                delMenuItem.setVisible(false);
            }
        }

        // Calls to handleSaveButtonValidations do nothing while saveButton is null, so save
        // visibility is first set here, once the menu exists.
        saveButton = menu.findItem(R.id.action_save_measurement_point);
        if (saveButton != null) {
            handleSaveButtonValidations();
        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        // Initialize global values
        JobsActivity myActivity = (JobsActivity) getActivity();
        mJob = JobsActivity.getJob();
        if (mJob == null || mJob.getSite() == null) {
            // Goto the previous screen
            getFragmentManager().popBackStack();
        }

        View v = inflater.inflate(R.layout.fragment_add_edit_measurement_point, container, false);

        registerListeners();

        textViewMeasurementPointDescription = (TextView) v.findViewById(R.id.editMeasurementPointDescription);
        layoutErrorMpDescription = (LinearLayout) v.findViewById(R.id.layoutErrorMpDescription);
        textViewMeasurementPointDescription.addTextChangedListener(mpDescriptionChangeTextListener);
        textViewMeasurementPointDescription.setOnFocusChangeListener(mpDescriptionListener);
        textDescriptionMessageError = (TextView) v.findViewById(R.id.includeErrorDescription).findViewById(R.id.textMessageError);
        textDescriptionMessageError.setText(R.string.error_invalid_measurement_point_description);


        // get the listview
        mMeasurementPointAttributesView = (ListView) v.findViewById(R.id.listMeasurementPointAttributes);

        textAttributesMessageError = (TextView) v.findViewById(R.id.includeAttributesError).findViewById(R.id.textMessageError);
        textAttributesMessageError.setText(R.string.add_edit_measurement_point_no_attributes_message);

        linearLayoutMPType = (LinearLayout) v.findViewById(R.id.layoutMeasurementPointAttributes);
        linearLayoutNoAttributesMessage = (LinearLayout) v.findViewById(R.id.layoutNoAttributesMessage);

        buttonMPCategory = (BootstrapButton) v.findViewById(R.id.buttonMeasurementPointCategory);
        buttonMPCategory.setOnClickListener(buttonMPCategoryButtonListener);

        buttonMPType = (BootstrapButton) v.findViewById(R.id.buttonMeasurementPointType);
        buttonMPType.setOnClickListener(buttonMPTypeButtonListener);

        buttonProductType = (BootstrapButton) v.findViewById(R.id.buttonProductType);
        buttonProductType.setOnClickListener(buttonProductTypeButtonListener);

        if (mJob == null || mJob.getSite() == null) {
            return v;
        }

        //fill list of customer product types
        loadProductTypes();
        //fill list measurement point categories
        loadMeasurementPointCategories();

        //The measurement point
        loadMeasurementPoint();


        return v;
    }

    private void registerListeners() {
        // Losing focus and every text change re-run the checks, so the save action and the
        // description error follow typing.
        mpDescriptionListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //When user has specified the measurement point description
                if (!hasFocus) {
                    handleSaveButtonValidations();
                }
            }
        };

        // For dynamic changes on description
        mpDescriptionChangeTextListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleSaveButtonValidations();
            }
        };


        // For the selection of the measurement categories
        buttonMPCategoryButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.add_edit_measurement_point_select_category_dialog_title))
                        .items(mpCategoriesItems)
                        .itemsCallbackSingleChoice(selectedIndexMpCategory, new MaterialDialog.ListCallbackSingleChoice() {
                            // The callback always returns true so the dialog keeps the chosen
                            // item. An index past the end of the list only skips the state change,
                            // and the save checks still run.
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int indexSelected, CharSequence selectedString) {
                                //Verify if the selected index exists in the category list
                                if (measurementPointCategories != null && !measurementPointCategories.isEmpty() && measurementPointCategories.size() - 1 >= indexSelected) {
                                    //Set the variable of the selected index
                                    selectedIndexMpCategory = indexSelected;
                                    //Set the value of the selection on button
                                    buttonMPCategory.setText(mpCategoriesItems[indexSelected]);
                                    //Remove the warning from button
                                    ViewUtils.removeWarningIconButton(buttonMPCategory);

                                    //Show the type button, reset the type selection and hide the attributes layout
                                    buttonMPType.setVisibility(View.VISIBLE);
                                    // Changing the category clears the type choice and all
                                    // attribute rows before the new category's types load, so
                                    // nothing from the previous type survives.
                                    measurementPointTypes = null;
                                    selectedIndexMpType = -1;
                                    buttonMPType.setText(getString(R.string.add_edit_measurement_point_click_to_select_type));
                                    ViewUtils.addWarningIcon(buttonMPType);
                                    linearLayoutMPType.setVisibility(View.GONE);
                                    //Clear Attributes
                                    // Removing the list from itself empties it in place, so the
                                    // adapter holding this same list sees zero rows after the
                                    // notify below.
                                    mpAttributeAdapter.removeAll(mpAttributeAdapter);
                                    UpdateMeasurementPointAttributesView();


                                    //Set the list of measurement point types
                                    loadMeasurementPointTypes(measurementPointCategories.get(indexSelected));

                                    // skip the selection of MP Type dialog in a category only has 1 MP Type
                                    if (measurementPointTypes != null && measurementPointTypes.size() == 1) {
                                        // mpTypesItems skips types without a code, so it can be
                                        // shorter than measurementPointTypes. This guard keeps
                                        // index 0 from being read from an empty array.
                                        if (mpTypesItems != null && mpTypesItems.length > 0) {
                                            selectedIndexMpType = 0;
                                            buttonMPType.setText(mpTypesItems[0]);
                                            //Remove the warning from button
                                            ViewUtils.removeWarningIconButton(buttonMPType);

                                            linearLayoutMPType.setVisibility(View.VISIBLE);
                                            //fill the list of measurement point attributes
                                            fillMeasurementPointAttributesListView(measurementPointTypes.get(0).getApiId());
                                        }
                                    }


                                }

                                // Validations to see if we can show the saveButton (or not)
                                handleSaveButtonValidations();

                                //Return true to select and set the text of the button
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.add_edit_measurement_point_select_type_dialog_button_back))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        };

        // For the selection of the measurement types
        buttonMPTypeButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.add_edit_measurement_point_select_type_dialog_title))
                        .items(mpTypesItems)
                        .itemsCallbackSingleChoice(selectedIndexMpType, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int indexSelected, CharSequence selectedString) {
                                //Verify if the selected index exists in the type list
                                if (measurementPointTypes != null && !measurementPointTypes.isEmpty() && measurementPointTypes.size() - 1 >= indexSelected) {
                                    //Set the variable of the selected index
                                    selectedIndexMpType = indexSelected;
                                    //Set the value of the selection on button
                                    buttonMPType.setText(mpTypesItems[indexSelected]);
                                    //Remove the warning from button
                                    ViewUtils.removeWarningIconButton(buttonMPType);

                                    //Show the linear layout
                                    linearLayoutMPType.setVisibility(View.VISIBLE);
                                    //fill the list of measurement point attributes
                                    fillMeasurementPointAttributesListView(measurementPointTypes.get(indexSelected).getApiId());
                                }

                                // Validations to see if we can show the saveButton (or not)
                                handleSaveButtonValidations();

                                //Return true to select and set the text of the button
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.add_edit_measurement_point_select_type_dialog_button_back))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        };

        buttonProductTypeButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.add_edit_measurement_point_select_product_type_dialog_title))
                        .items(mProductTypesItems)
                        .itemsCallbackSingleChoice(selectedIndexProductType, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int indexSelected, CharSequence selectedString) {
                                //Verify if productTypesToBePresented is not null
                                if (productTypesToBePresented != null && !productTypesToBePresented.isEmpty() && productTypesToBePresented.size() - 1 >= indexSelected) {
                                    // Fill customer product type button and remove warning
                                    FillButtonCustomerProductType(indexSelected);
                                }
                                // Validations to see if we can show the saveButton (or not)
                                handleSaveButtonValidations();

                                //Return true to select and set the text of the button
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.add_edit_measurement_point_select_product_type_dialog_button_back))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        };


        validateDataListener = new MeasurementPointAttributesAdapter.ValidateDataListener() {
            @Override
            public void onValidateData() {
                handleSaveButtonValidations();
            }
        };
    }

    private void FillButtonCustomerProductType(int indexSelected) {
        // Initialize input variables
        selectedIndexProductType = indexSelected;

        // Put the name of selected item on button
        buttonProductType.setText(mProductTypesItems[indexSelected]);
        //Remove the warning from button
        ViewUtils.removeWarningIconButton(buttonProductType);
    }

    /**
     * Save shows only when there is something to save and all checks pass. For a new point that
     * means any input; when editing, any difference from the stored point. The change check runs
     * first and && short-circuits, so an untouched new form does not show the description error.
     */
    private void handleSaveButtonValidations() {
        if (saveButton != null) {
            //If It's new MP
            if (isNewMp) {
                //Has inserted data AND All validations are correctly
                if (hasInsertedNewData() && isCommonValidationsValid()) {
                    saveButton.setVisible(true);
                } else {
                    saveButton.setVisible(false);
                }
            } else {
                //If MP was changed and All validations are correctly
                if (isMeasurementPointChanged() && isCommonValidationsValid()) {
                    saveButton.setVisible(true);
                } else {
                    saveButton.setVisible(false);
                }
            }
        }
    }

    private void loadMeasurementPointCategories() {
        // Initialize variable
        List<String> listMPCategoriesRef = new ArrayList<String>();

        // Get the list of measurement point categories
        measurementPointCategories = MeasurementPointCategory.listAll(MeasurementPointCategory.class);

        // Sorting happens before the names array is built, so dialog position i and
        // measurementPointCategories.get(i) refer to the same category. The comparator reads
        // strings through getActivity, so it needs the fragment attached.
        if (measurementPointCategories != null && !measurementPointCategories.isEmpty()) {
            // sort the list properly(in ASC) according to the descriptions
            Collections.sort(measurementPointCategories, new Comparator<MeasurementPointCategory>() {
                @Override
                public int compare(MeasurementPointCategory o1, MeasurementPointCategory o2) {
                    // get the string names
                    String stringObj1 = Utils.getStringResourceByObject(getActivity(), o1);
                    String stringObj2 = Utils.getStringResourceByObject(getActivity(), o2);

                    return stringObj1.compareTo(stringObj2);
                }

            });
            for (MeasurementPointCategory mpCategory : measurementPointCategories) {
                //Verify if measurement point category has a code
                if (mpCategory.getCode() != null && !mpCategory.getCode().isEmpty()) {
                    //Add to the list of measurement points category description (multiresources)
                    listMPCategoriesRef.add(Utils.getStringResourceByObject(getActivity(), mpCategory));
                }
            }
        }
        //Set the array string values
        mpCategoriesItems = new String[listMPCategoriesRef.size()];
        // For an empty list the dialog gets a zero-length array, never null.
        mpCategoriesItems = listMPCategoriesRef.toArray(mpCategoriesItems);
    }

    private void loadMeasurementPointTypes(MeasurementPointCategory mpCategory) {
        // Initialize variable
        List<String> listMPTypesRef = new ArrayList<String>();

        // Get the list of measurement point types
        measurementPointTypes = mpCategory.getUsedTypes();

        // Sorted before building names so dialog positions match list positions, as for
        // categories.
        if (measurementPointTypes != null && !measurementPointTypes.isEmpty()) {
            // sort the list properly(in ASC) according to the descriptions
            Collections.sort(measurementPointTypes, new Comparator<MeasurementPointType>() {
                @Override
                public int compare(MeasurementPointType o1, MeasurementPointType o2) {
                    // get the string names
                    String stringObj1 = Utils.getStringResourceByObject(getActivity(), o1);
                    String stringObj2 = Utils.getStringResourceByObject(getActivity(), o2);

                    return stringObj1.compareTo(stringObj2);
                }

            });

            for (MeasurementPointType mpType : measurementPointTypes) {
                //Verify if measurement point type has a code
                if (mpType.getCode() != null && !mpType.getCode().isEmpty()) {
                    //Add to the list of measurement points type description (multiresources)
                    listMPTypesRef.add(Utils.getStringResourceByObject(getActivity(), mpType));
                }
            }
        }

        //Set the array string values
        mpTypesItems = new String[listMPTypesRef.size()];
        mpTypesItems = listMPTypesRef.toArray(mpTypesItems);
    }

    private void loadProductTypes() {
        // get all customer product types
        // check if customer is defined
        if (mJob.getSite().getCustomer() == null) {
            // Without a customer the product type list is empty, so the product type button never
            // appears.
            allCustomerProductTypes = new ArrayList<>();
            return;
        }
        allCustomerProductTypes = ProductType.GetProductTypesByCustomer(mJob.getSite().getCustomer().getApiId());

        // sort the product types properly(in ASC) according to the descriptions
        Collections.sort(allCustomerProductTypes, new Comparator<ProductType>() {
            @Override
            public int compare(ProductType o1, ProductType o2) {
                // get the string names
                String stringObj1 = Utils.getStringResourceByObject(getActivity(), o1);
                String stringObj2 = Utils.getStringResourceByObject(getActivity(), o2);

                return stringObj1.compareTo(stringObj2);
            }

        });
    }


    private void loadMeasurementPoint() {
        // Get the stored values for the current and next step
        if (getArguments() != null) {
            mpId = getArguments().getLong(BundleKey.MEASUREMENTPOINTID.toString());
            isNewMp = getArguments().getBoolean(BundleKey.ISNEWMP.toString());
        }

        // Verify if the mpId has default value
        if (mpId == null || mpId == -1L) {
            // measurementPoint stays null here, so the form starts empty.
            return;
        }

        // try to find measurement point according to mpId
        measurementPoint = MeasurementPoint.findById(MeasurementPoint.class, mpId);

        // If nothing is stored under mpId, the form stays empty while isNewMp keeps its argument
        // value.
        if (measurementPoint != null) {
            //Set the description
            textViewMeasurementPointDescription.setText(measurementPoint.getDescription());

            //Verify the measurement point type
            if (measurementPoint.getMeasurementPointType() != null && measurementPoint.getMeasurementPointType().getCode() != null && !measurementPoint.getMeasurementPointType().getCode().isEmpty()) {
                //Get the measurement point categories
                MeasurementPointCategory measurementPointCategoryOfType = measurementPoint.getMeasurementPointType().getMeasurementPointCategory();
                // selectedIndexMpCategory is set before fillMeasurementPointTypes inside the loop
                // because HandleCustomerProductTypes reads it. mpCategoriesItems[mpcIndex] names
                // the same category only while every category has a non-empty code, since
                // categories without one are left out of the names array.
                if (measurementPointCategoryOfType != null) {
                    //Go through all the categories
                    for (int mpcIndex = 0; mpcIndex < measurementPointCategories.size(); mpcIndex++) {
                        //If it's the correct one
                        if (measurementPointCategories.get(mpcIndex).getCode().equals(measurementPointCategoryOfType.getCode())) {
                            //Set the index
                            selectedIndexMpCategory = mpcIndex;
                            //Show the type button
                            buttonMPType.setVisibility(View.VISIBLE);
                            //Set the value of the button
                            buttonMPCategory.setText(mpCategoriesItems[mpcIndex]);
                            //Remove the warning from button
                            ViewUtils.removeWarningIconButton(buttonMPCategory);
                            //Fill measurement point types and attributes
                            fillMeasurementPointTypes(measurementPointCategoryOfType);
                            break;
                        }
                    }
                }
            }

        }
    }

    private void fillMeasurementPointTypes(MeasurementPointCategory measurementPointCategoryOfType) {
        // Fill measurement point types
        loadMeasurementPointTypes(measurementPointCategoryOfType);

        // check if measurementPointTypes is null -> goback
        if (measurementPointTypes == null) {
            return;
        }

        //Go through the measurement point types
        for (int mptIndex = 0; mptIndex < measurementPointTypes.size(); mptIndex++) {
            //If it's the correct one
            if (measurementPointTypes.get(mptIndex).getCode().equals(measurementPoint.getMeasurementPointType().getCode())) {
                //Set the index
                selectedIndexMpType = mptIndex;
                //show the linear layout
                linearLayoutMPType.setVisibility(View.VISIBLE);
                //Set the value of the button
                buttonMPType.setText(mpTypesItems[mptIndex]);
                //Remove the warning from button
                ViewUtils.removeWarningIconButton(buttonMPType);

                //fill the list of measurement point attributes
                fillMeasurementPointAttributesListView(measurementPointTypes.get(mptIndex).getApiId());
                break;
            }
        }
    }

    private void fillMeasurementPointAttributesListView(int mpTypeApiId) {
        // get the measurement point type
        MeasurementPointType selectedMeasurementPointType = MeasurementPointType.findByApiId(mpTypeApiId);

        // get measurement point attribute keys
        List<MeasurementPointAttributeKeyMeasurementPointType> correctMPAttributeKeyMeasurementPointType = MeasurementPointAttributeKeyMeasurementPointType.getMeasurementPointAttributeKeyMeasurementPointType(selectedMeasurementPointType);

        // clear previous data
        // Emptied in place rather than replaced, for the same reason as in the category dialog:
        // the list view adapter keeps this exact list.
        mpAttributeAdapter.removeAll(mpAttributeAdapter);

        // Get the measurement volume unit small name
        String measurementUnitVolumeSmallName = GetMeasurementUnitSmallName(correctMPAttributeKeyMeasurementPointType);

        // Must run before the key loop because HandleCustomerProductTypes appends to
        // productTypesToBePresented. Without this reset, picking another type would add the same
        // product types again. The list would then no longer line up with the names in
        // mProductTypesItems that the dialog indexes.
        HideButtonAndResetProductTypeToBePresented();

        // go through Measurement Point Attribute Key Measurement
        if (correctMPAttributeKeyMeasurementPointType != null && !correctMPAttributeKeyMeasurementPointType.isEmpty()) {
            for (MeasurementPointAttributeKeyMeasurementPointType mpAttribute : correctMPAttributeKeyMeasurementPointType) {
                //If has Measurement point attribute key and Permission and
                //The permission is R or W
                if (mpAttribute.getMeasurementPointAttributeKey() != null &&
                        mpAttribute.getPermission() != null &&
                        (mpAttribute.getPermission().toUpperCase().equals(Permission.R.toString()) || mpAttribute.getPermission().toUpperCase().equals(Permission.W.toString())) &&
                        //Not the volume
                        !mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.MEASUREMENT_UNIT_VOLUME.toString()) &&
                        (
                                //Not the meter gas
                                !(selectedMeasurementPointType.getCode().equals(MeasurementPointTypeEnum.METER_GAS.toString())) ||
                                        (
                                                (
                                                        // is meter gas
                                                        selectedMeasurementPointType.getCode().equals(MeasurementPointTypeEnum.METER_GAS.toString()) &&
                                                                // and is not the automatic generated field -> it is not shown on AddEdit screen
                                                                !mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.INITIAL_READING_TIMESTAMP.toString())
                                                )
                                        )
                        )
                        ) {

                    // product types needs to be handled specially since it is separately displayed
                    if (mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.CUSTOMER_PRODUCT_TYPES.toString())) {
                        // The product type key gets no list row. It drives the separate product
                        // type button instead, so its stored value is restored further down by
                        // description rather than by the row loop.
                        HandleCustomerProductTypes();
                        continue;
                    }

                    // Create a MP Attribute object
                    MeasurementPointAttribute mpAttributeKey = new MeasurementPointAttribute();
                    // Starts empty so that hasInsertedNewData and isMeasurementPointChanged, which
                    // treat null and empty alike, count an untouched row as no input.
                    mpAttributeKey.setValue("");
                    mpAttributeKey.setMeasurementPointAttributeKey(mpAttribute.getMeasurementPointAttributeKey());

                    // if there is a measurement volume unit, show the small name unit
                    String smallUnitName = null;
                    // The unit suffix goes only on CAPACITY and BOTTLE_CAPACITY rows. It is added
                    // only when GetMeasurementUnitSmallName found a unit, which needs both a
                    // capacity key and the volume unit key on this type.
                    if (
                            measurementUnitVolumeSmallName != null &&
                                    !measurementUnitVolumeSmallName.isEmpty() &&
                                    //Only for the capacity and bottle capacity
                                    (
                                            mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.CAPACITY.toString()) ||
                                                    mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.BOTTLE_CAPACITY.toString())
                                    )
                            ) {
                        smallUnitName = measurementUnitVolumeSmallName;
                    }

                    // create the new instance
                    MeasurementPointAttributeDataAdapter mpAttributeDataAdapter = new MeasurementPointAttributeDataAdapter(mpAttributeKey, selectedMeasurementPointType, mpAttribute.getPermission(), smallUnitName);
                    mpAttributeAdapter.add(mpAttributeDataAdapter);
                }
            }
        }

        // if it already has a MP
        if (measurementPoint != null) {
            // fill the values
            List<MeasurementPointAttribute> correctMeasurementPointAttributes = measurementPoint.getMeasurementPointAttributes();
            if (correctMeasurementPointAttributes != null && !correctMeasurementPointAttributes.isEmpty()) {
                // Stored values are copied onto the fresh rows by matching key code. A stored
                // attribute whose key has no row keeps its value out of the list.
                for (MeasurementPointAttribute MPAttr : correctMeasurementPointAttributes) {
                    if (MPAttr.getMeasurementPointAttributeKey() != null && MPAttr.getMeasurementPointAttributeKey().getCode() != null) {
                        // Extract similar MPAttr from existing adapter data
                        for (MeasurementPointAttributeDataAdapter mPAttr : mpAttributeAdapter) {
                            if (mPAttr.getMpAttribute() != null &&
                                    mPAttr.getMpAttribute().getMeasurementPointAttributeKey() != null &&
                                    mPAttr.getMpAttribute().getMeasurementPointAttributeKey().getCode() != null &&
                                    mPAttr.getMpAttribute().getMeasurementPointAttributeKey().getCode().equals(MPAttr.getMeasurementPointAttributeKey().getCode())) {
                                // fill the value
                                mPAttr.getMpAttribute().setValue(MPAttr.getValue());
                            }
                        }

                        //get product type
                        if (productTypesToBePresented != null && !productTypesToBePresented.isEmpty() &&
                                MPAttr.getMeasurementPointAttributeKey() != null &&
                                MPAttr.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.CUSTOMER_PRODUCT_TYPES.toString()) &&
                                MPAttr.getValue() != null &&
                                !MPAttr.getValue().isEmpty()) {
                            // get the position according to the current MPAttr value
                            for (int ptpIndex = 0; ptpIndex < productTypesToBePresented.size(); ptpIndex++) {
                                // A product type is stored by its description, not by an id, so it
                                // is matched back by description. If two product types of the
                                // category share a description, the first one in sorted order is
                                // selected.
                                if (productTypesToBePresented.get(ptpIndex).getDescription().equals(MPAttr.getValue())) {
                                    // add product type to view and handle the warning
                                    FillButtonCustomerProductType(ptpIndex);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Show the correct layout according to the number of MP Attributes
        if (mpAttributeAdapter != null && !mpAttributeAdapter.isEmpty()) {
            linearLayoutNoAttributesMessage.setVisibility(View.GONE);
        } else {
            linearLayoutNoAttributesMessage.setVisibility(View.VISIBLE);
        }

        UpdateMeasurementPointAttributesView();
    }

    private void HandleCustomerProductTypes() {
        // check that customer product types are defined
        if (allCustomerProductTypes != null && !allCustomerProductTypes.isEmpty()) {
            // check that measurement point category is defined
            if (measurementPointCategories != null && !measurementPointCategories.isEmpty() && selectedIndexMpCategory >= 0) {
                List<String> listOfNamesForDisplay = new ArrayList<String>();

                // The filter uses the current category selection. Both the category dialog and
                // loadMeasurementPoint set selectedIndexMpCategory before the attribute rows are
                // filled.
                MeasurementPointCategory measurementPointCategory = measurementPointCategories.get(selectedIndexMpCategory);

                // filter customer product types according to measurement point category
                for (ProductType productType : allCustomerProductTypes) {
                    if (productType.getMeasurementPointCategoryId() == measurementPointCategory.getApiId()) {
                        // add to list of productTypesToBePresented
                        productTypesToBePresented.add(productType);

                        // add to list of names to be displayed
                        listOfNamesForDisplay.add(productType.getDescription());
                    }
                }

                //Set the array string values
                mProductTypesItems = new String[listOfNamesForDisplay.size()];
                mProductTypesItems = listOfNamesForDisplay.toArray(mProductTypesItems);

                //If it's not empty, show the button
                int productTypeButtonVisibility = View.VISIBLE;
                if (productTypesToBePresented.isEmpty()) {
                    productTypeButtonVisibility = View.GONE;
                }
                buttonProductType.setVisibility(productTypeButtonVisibility);
            }
        }
    }

    private void HideButtonAndResetProductTypeToBePresented() {
        // reset product type list
        productTypesToBePresented = new ArrayList<>();
        selectedIndexProductType = -1;
        buttonProductType.setText(R.string.layout_select_product_type);

        // hide button
        buttonProductType.setVisibility(View.GONE);
    }

    /**
     * Returns null unless the type has both a capacity key and the volume unit key. When editing,
     * the unit comes from the stored volume attribute. For a new point it comes from the first
     * customer measurement unit in the VOLUME category. Returns null when no unit is found, and
     * then no suffix is shown.
     */
    private String GetMeasurementUnitSmallName(List<MeasurementPointAttributeKeyMeasurementPointType> correctMPAttributeKeyMeasurementPointType) {
        // go through the Measurement Point Attribute Key Measurement
        boolean hasCapacityUnit = false;
        boolean hasVolumeUnit = false;

        if (correctMPAttributeKeyMeasurementPointType != null && !correctMPAttributeKeyMeasurementPointType.isEmpty()) {
            for (MeasurementPointAttributeKeyMeasurementPointType mpAttribute : correctMPAttributeKeyMeasurementPointType) {
                if (mpAttribute.getMeasurementPointAttributeKey() != null) {
                    //Verify if is a capacity unit
                    if (hasCapacityUnit == false && (mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.CAPACITY.toString()) || mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.BOTTLE_CAPACITY.toString()))) {
                        hasCapacityUnit = true;
                    }

                    //Verify if is a volume unit
                    if (hasVolumeUnit == false && mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.MEASUREMENT_UNIT_VOLUME.toString())) {
                        hasVolumeUnit = true;
                    }

                    //If has both units, get out of the foreach
                    if (hasCapacityUnit && hasVolumeUnit) {
                        break;
                    }
                }
            }
        }

        // ONLY IF HAS BOTH VOLUME AND CAPACITY UNITS
        if (!hasCapacityUnit || !hasVolumeUnit) {
            return null;
        }

        // if exists measurement point
        if (measurementPoint != null) {
            // Get the attributes
            List<MeasurementPointAttribute> correctMeasurementPointAttributes = measurementPoint.getMeasurementPointAttributes();
            // if exist attributes
            if (!(correctMeasurementPointAttributes == null || correctMeasurementPointAttributes.isEmpty())) {
                // Get the meter volume unit
                for (MeasurementPointAttribute correctMeasurementPointAttribute : correctMeasurementPointAttributes) {
                    // Get the attributeKey
                    MeasurementPointAttributeKey attributeKey = correctMeasurementPointAttribute.getMeasurementPointAttributeKey();

                    // if the value is meter volume
                    if (
                            !(correctMeasurementPointAttribute.getValue() == null || attributeKey == null || attributeKey.getCode() == null) &&
                                    attributeKey.getCode().equals(MeasurementPointAttributeKeysEnum.MEASUREMENT_UNIT_VOLUME.toString())
                            ) {
                        // The stored value of the volume attribute is a measurement unit code.
                        MeasurementUnit meterMeasurementUnit = MeasurementUnit.findByCode(correctMeasurementPointAttribute.getValue());
                        // if meter has volume
                        if (meterMeasurementUnit != null) {
                            return meterMeasurementUnit.getSmallName();
                        }
                    }
                }
            }
        } else {
            // check that customer is defined
            if (mJob.getSite().getCustomer() == null) {
                return null;
            }
            // Use the customer measurement units
            List<CustomerMeasurementUnit> listOfCustomerMeasurementUnits = mJob.getSite().getCustomer().getCustomerMeasurementUnits();
            if (listOfCustomerMeasurementUnits != null && !listOfCustomerMeasurementUnits.isEmpty()) {
                //Search the correct volume untit
                CustomerMeasurementUnit volumeCMU = null;
                //Go through the list
                for (CustomerMeasurementUnit cmu : listOfCustomerMeasurementUnits) {
                    //If it's the correct measurement unit category
                    if (cmu.getMeasurementUnitCategory() != null && cmu.getMeasurementUnitCategory().getCode() != null && cmu.getMeasurementUnitCategory().getCode().equals(MeasurementUnitCategoryEnum.VOLUME.toString())) {
                        //Set the correct unit
                        volumeCMU = cmu;
                        // Only the first VOLUME unit of the customer is used.
                        break;
                    }
                }
                //If it has volume CMU
                if (volumeCMU != null && volumeCMU.getMeasurementUnit() != null) {
                    return volumeCMU.getMeasurementUnit().getSmallName();
                }
            }
        }
        //No unit found
        return null;
    }

    /**
     * The first call builds the adapter around mpAttributeAdapter; later calls only notify it. The
     * height is recomputed after every change so it matches the current row count.
     */
    private void UpdateMeasurementPointAttributesView() {
        //If the adapter existsss
        if (mMeasurementPointAttributesView.getAdapter() != null) {
            ((BaseAdapter) mMeasurementPointAttributesView.getAdapter()).notifyDataSetChanged();
        } else {
            //Create the new adapter
            if (mpAdapter == null) {
                mpAdapter = new MeasurementPointAttributesAdapter(getActivity(), mpAttributeAdapter, validateDataListener);
            }
            //Put the new adapter in the list view
            mMeasurementPointAttributesView.setAdapter(mpAdapter);
        }
        //Increase the height according to number of the items
        Utils.setListViewHeightBasedOnChildren(mMeasurementPointAttributesView);
    }

    private MeasurementPointType getMeasurementPointType() {
        return MeasurementPointType.findByApiId(getMeasurementPointTypeSelected());
    }

    /**
     * Maps the selected position to the type's api id. For example, with types sorted as [A with
     * api id 7, B with api id 3] and index 1, it gives 3.
     */
    private int getMeasurementPointTypeSelected() {
        //get the measurement point type
        if (measurementPointTypes != null && !measurementPointTypes.isEmpty() && measurementPointTypes.size() - 1 >= selectedIndexMpType && selectedIndexMpType > -1) {
            return measurementPointTypes.get(selectedIndexMpType).getApiId();
        }
        return selectedIndexMpType;
    }

    /**
     * Checks stop at the first failure, so later ones do not run. Only the description check
     * changes the view.
     */
    private boolean isCommonValidationsValid() {
        //If description is invalid
        if (!isMeasurementPointDescriptionValid()) {
            return false;
        }

        //If category is invalid
        if (!isMeasurementPointCategoryValid()) {
            return false;
        }

        //If type is invalid
        if (!isMeasurementPointTypeValid()) {
            return false;
        }

        //If attributes are invalid
        if (!isMeasurementPointAttributesValid()) {
            return false;
        }

        return true;
    }

    /**
     * Besides returning the result, this shows or hides the description error layout, so every
     * validation pass updates that message.
     */
    private boolean isMeasurementPointDescriptionValid() {
        //If the description is empty
        if (textViewMeasurementPointDescription.getText().toString().isEmpty()) {
            //Show error message
            layoutErrorMpDescription.setVisibility(View.VISIBLE);
            return false;
        } else {
            layoutErrorMpDescription.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Valid positions run from 0 to size - 1. With 3 categories, index 3 fails.
     */
    private boolean isMeasurementPointCategoryValid() {
        //Verify if it has been selected
        if (selectedIndexMpCategory == -1) {
            return false;
        }

        //Verify if the measurement point category exists in the list
        if (measurementPointCategories == null || measurementPointCategories.isEmpty() || measurementPointCategories.size() - 1 < selectedIndexMpCategory) {
            return false;
        }

        return true;
    }

    private boolean isMeasurementPointTypeValid() {
        //Verify if it has been selected
        if (selectedIndexMpType == -1) {
            return false;
        }

        //Verify if the measurement point type exists in the list
        //Obs: It may be unecessary but to be safe we should validate
        if (measurementPointTypes == null || measurementPointTypes.isEmpty() || measurementPointTypes.size() - 1 < selectedIndexMpType) {
            return false;
        }

        return true;
    }

    /**
     * A type with no attribute rows never passes, so save never appears for such a type.
     */
    private boolean isMeasurementPointAttributesValid() {
        //If it has no attributes
        if (mpAttributeAdapter == null || mpAttributeAdapter.isEmpty()) {
            return false;
        }

        // Starts true so that a list adapter not yet built counts as invalid data.
        boolean hasInvalidData = true;
        if (mpAdapter != null) {
            // check for invalid data
            hasInvalidData = mpAdapter.hasInvalidData();
        }

        //If it has at least one invalid input
        if (hasInvalidData) {
            return false;
        }

        return true;
    }

    /**
     * Editing counts as changed when any of these differ. The description is compared as text,
     * where a null stored value matches empty input. The type is compared by code. Attributes are
     * compared by key code: a null stored value matches empty input, and a non-null one must be
     * equal exactly. The product type is compared by description. With no stored point it always
     * returns false.
     */
    private boolean isMeasurementPointChanged() {
        //Verify if it has measurement point
        if (measurementPoint != null) {
            //Verify the description
            if (measurementPoint.getDescription() == null && (!textViewMeasurementPointDescription.getText().toString().isEmpty())) {
                return true;
            } else if (measurementPoint.getDescription() != null && (!textViewMeasurementPointDescription.getText().toString().equals(measurementPoint.getDescription()))) {
                return true;
            }

            //Check if the old MP type is not null and the new type is null
            if (measurementPoint.getMeasurementPointType() != null && selectedIndexMpType == -1) {
                return true;
            }

            //Get the measurement point type
            MeasurementPointType currentMPType = getMeasurementPointType();

            //Check if the old MP type is null and the new type is not null
            if (measurementPoint.getMeasurementPointType() == null && currentMPType != null) {
                return true;
            }

            //Both not null
            if (measurementPoint.getMeasurementPointType() != null && currentMPType != null) {
                //Check if the code is the same
                if (!measurementPoint.getMeasurementPointType().getCode().equals(currentMPType.getCode())) {
                    return true;
                }
            }

            //Validate attributes value
            List<MeasurementPointAttribute> correctMeasurementPointAttributes = measurementPoint.getMeasurementPointAttributes();
            //If exist MP attributes in the database
            if (correctMeasurementPointAttributes != null && !correctMeasurementPointAttributes.isEmpty()) {
                //Go through the options
                for (MeasurementPointAttribute correctMPAttribute : correctMeasurementPointAttributes) {
                    //Go through the list
                    for (MeasurementPointAttributeDataAdapter newMPAttribute : mpAttributeAdapter) {
                        //If the MP Attribute is not null or the MP Attribute Key
                        if (!(newMPAttribute.getMpAttribute() == null || newMPAttribute.getMpAttribute().getMeasurementPointAttributeKey() == null || correctMPAttribute.getMeasurementPointAttributeKey() == null)) {
                            //If the code is the same at least
                            if (newMPAttribute.getMpAttribute().getMeasurementPointAttributeKey().getCode().equals(correctMPAttribute.getMeasurementPointAttributeKey().getCode())) {
                                // If old value is null
                                if (correctMPAttribute.getValue() == null) {
                                    // and new value is !null
                                    if (!(newMPAttribute.getMpAttribute().getValue() == null || newMPAttribute.getMpAttribute().getValue().isEmpty())) {
                                        return true;
                                    }
                                }
                                // If old value is !null
                                else {
                                    //if the old value is not equal to new value
                                    if (newMPAttribute.getMpAttribute().getValue() == null || !newMPAttribute.getMpAttribute().getValue().equals(correctMPAttribute.getValue())) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                    //get product type
                    if (productTypesToBePresented != null && !productTypesToBePresented.isEmpty() &&
                            correctMPAttribute.getMeasurementPointAttributeKey() != null &&
                            correctMPAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.CUSTOMER_PRODUCT_TYPES.toString())) {
                        //IF the old value is empty AND a product type has been selected
                        if (correctMPAttribute.getValue() == null || correctMPAttribute.getValue().isEmpty()) {
                            // selectedIndexProductType indexes productTypesToBePresented, and that
                            // entry's description is compared with the stored value.
                            if (selectedIndexProductType != -1) {
                                return true;
                            }
                        }
                        //IF the old value is not empty AND no product type is selected
                        // OR the product type description is different from the old value
                        else if (selectedIndexProductType == -1 || !productTypesToBePresented.get(selectedIndexProductType).getDescription().equals(correctMPAttribute.getValue())) {
                            return true;
                        }
                    }
                }
            }
            //No MP attributes saved in the database
            else {
                //go through the list of new Attributes
                for (MeasurementPointAttributeDataAdapter newMPAttribute : mpAttributeAdapter) {
                    //If the MP Attribute is not null
                    if (!(newMPAttribute.getMpAttribute() == null)) {
                        //If the value is not null or empty
                        if (!(newMPAttribute.getMpAttribute().getValue() == null || newMPAttribute.getMpAttribute().getValue().isEmpty())) {
                            return true;
                        }
                    }
                }

                //the old selectedIndexProductType is different than new selectedIndexProductType
                if (selectedIndexProductType != -1) {
                    // With no attributes stored, a chosen product type alone counts as a change.
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Saves the point first so a new one is stored before its attributes are linked to it. It then
     * deletes every stored attribute but the volume unit and saves one attribute per row, followed
     * by the product type and the gas meter timestamp.
     */
    private void saveMeasurementPoint() {
        // Get the type
        MeasurementPointType mpType = getMeasurementPointType();

        //If measurement point type is not valid
        if (mpType == null) {
            // The message shows the value from getMeasurementPointTypeSelected for the failed
            // lookup.
            showErrorMessage(getString(R.string.add_edit_error_unknown_measurement_point_type, getMeasurementPointTypeSelected()));
            return;
        }

        //Verify if the measurement point is null
        if (measurementPoint == null) {
            // A new point is created only at save time, so measurementPoint stays null on the add
            // screen until here.
            measurementPoint = new MeasurementPoint();
        }

        //Set the description
        measurementPoint.setDescription(textViewMeasurementPointDescription.getText().toString());
        //Set the type
        measurementPoint.setMeasurementPointType(mpType);
        //Set the site
        measurementPoint.setSite(mJob.getSite());
        //Save data
        measurementPoint.save();


        //Update and create new attributes (Delete the older ones)

        List<MeasurementPointAttribute> existingMPAttributes = measurementPoint.getMeasurementPointAttributes();
        //If exist MP attributes in the database
        if (existingMPAttributes != null && !existingMPAttributes.isEmpty()) {
            //Delete all old attributes (The new adapter will have list of all updated ones)
            for (MeasurementPointAttribute correctMPAttribute : existingMPAttributes) {
                // The volume unit has no row in the adapter, so its stored attribute is kept
                if (correctMPAttribute.getMeasurementPointAttributeKey() != null &&
                        MeasurementPointAttributeKeysEnum.MEASUREMENT_UNIT_VOLUME.toString().equals(correctMPAttribute.getMeasurementPointAttributeKey().getCode()))
                    continue;
                //Delete the attribute
                correctMPAttribute.delete();
            }
        }

        //go through the list of new Attributes
        for (MeasurementPointAttributeDataAdapter mpAdapterAttribute : mpAttributeAdapter) {
            //get the MP Attribute
            MeasurementPointAttribute mPAttribute = mpAdapterAttribute.getMpAttribute();
            // set the measurement point into the measurementPointAttribute
            mPAttribute.setMeasurementPoint(measurementPoint);
            //Save the MP Attribute
            mPAttribute.save();
        }

        // These run after the old attributes were deleted above. The product type, and for gas
        // meters the initial reading timestamp, are therefore written again on every save, the
        // timestamp with the current time.
        HandleMeterInitialReadingTimestampAttribute();
        SaveCustomerProductTypes();

        getFragmentManager().popBackStack();
    }

    /**
     * Only METER_GAS points get the timestamp, and only when their type has the
     * INITIAL_READING_TIMESTAMP key.
     */
    private void HandleMeterInitialReadingTimestampAttribute() {
        // if it is meter, timestamp must be set in order to generate inital balance transaction
        if (measurementPoint.getMeasurementPointType().getCode().equals(MeasurementPointTypeEnum.METER_GAS.toString())) {
            List<MeasurementPointAttributeKeyMeasurementPointType> categoriesToBePresented = MeasurementPointAttributeKeyMeasurementPointType.getMeasurementPointAttributeKeyMeasurementPointType(measurementPoint.getMeasurementPointType());


            // go through Measurement Point Attribute Key Measurement
            if (categoriesToBePresented == null || categoriesToBePresented.isEmpty())
                return;

            for (MeasurementPointAttributeKeyMeasurementPointType mpAttribute : categoriesToBePresented) {
                //If it is the initial reading timestamp key
                if (mpAttribute.getMeasurementPointAttributeKey() != null &&
                        mpAttribute.getMeasurementPointAttributeKey().getCode() != null &&
                        mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.INITIAL_READING_TIMESTAMP.toString())) {
                    // Create a MP Attribute object
                    MeasurementPointAttribute timestampIRAttributeKey = new MeasurementPointAttribute();
                    // Current time in UTC, written as an ISO string.
                    timestampIRAttributeKey.setValue(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
                    timestampIRAttributeKey.setMeasurementPointAttributeKey(mpAttribute.getMeasurementPointAttributeKey());
                    timestampIRAttributeKey.setMeasurementPoint(measurementPoint);
                    timestampIRAttributeKey.save();
                    break;
                }
            }
        }
    }

    private void SaveCustomerProductTypes() {
        // If customer product type was selected
        if (selectedIndexProductType == -1)
            return;

        // This validation assume that selectedIndexProductType has the rights customer product type selection (from all customer product types)
        // there is no need to validate if it exists in productTypesToBePresented -> user can only select among product types for the measurement category already defined
        if (productTypesToBePresented == null || productTypesToBePresented.isEmpty())
            return;

        List<MeasurementPointAttributeKeyMeasurementPointType> categoriesToBePresented = MeasurementPointAttributeKeyMeasurementPointType.getMeasurementPointAttributeKeyMeasurementPointType(measurementPoint.getMeasurementPointType());
        // go through Measurement Point Attribute Key Measurement
        if (categoriesToBePresented == null || categoriesToBePresented.isEmpty())
            return;

        // Only the first matching key is written, then the loop stops.
        for (MeasurementPointAttributeKeyMeasurementPointType mpAttribute : categoriesToBePresented) {
            //If it is the customer product types key
            if (mpAttribute.getMeasurementPointAttributeKey() != null &&
                    mpAttribute.getMeasurementPointAttributeKey().getCode() != null &&
                    mpAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.CUSTOMER_PRODUCT_TYPES.toString())) {
                // Create a MP Attribute object
                MeasurementPointAttribute cpTypeAttributeKey = new MeasurementPointAttribute();
                // Stored as the description; the edit screen matches it back by description.
                cpTypeAttributeKey.setValue(productTypesToBePresented.get(selectedIndexProductType).getDescription());
                cpTypeAttributeKey.setMeasurementPointAttributeKey(mpAttribute.getMeasurementPointAttributeKey());
                cpTypeAttributeKey.setMeasurementPoint(measurementPoint);
                cpTypeAttributeKey.save();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action Bar handler
        switch (item.getItemId()) {

            // ACTIONS
            case R.id.action_save_measurement_point:
                saveMeasurementPoint();
                break;

            case R.id.action_remove_measurement_point:
                showDeleteDialog();
                break;

            case android.R.id.home:
                goBackHandler();
                break;

            default:
                // If we didn't handle it, let the parent class do so
                super.onOptionsItemSelected(item);
        }

        // Returns true for every item, including items passed to the superclass.
        return true;
    }

    private void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.add_edit_measurement_point_remove_dialog_title));
        builder.content(getResources().getString(R.string.add_edit_measurement_point_remove_dialog_message));
        builder.positiveText(getResources().getString(R.string.add_edit_measurement_point_remove_dialog_positive));
        builder.negativeText(getResources().getString(R.string.add_edit_measurement_point_remove_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                //Delete the measurement point
                deleteMeasurementPoint();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });

        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    private void deleteMeasurementPoint() {
        if (measurementPoint != null) {
            // Only a stored point is deleted; the screen closes either way.
            measurementPoint.deleteMeasurementPoint();
        }

        getFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    /**
     * Uses the same change checks as the save button but not the validations, so even invalid
     * input asks before being discarded.
     */
    private void goBackHandler() {
        //if it's new MP
        if (isNewMp) {
            //if data has been inserted
            if (hasInsertedNewData()) {
                showUnsavedChangesDialog();
            } else {
                // Goto previous screen
                getFragmentManager().popBackStack();
            }

        }
        // used for edit screen
        else {
            if (isMeasurementPointChanged()) {
                // Show popup to ask if the user wants save or cancel operation
                showUnsavedChangesDialog();
            } else {
                // popup from fragment manager
                getFragmentManager().popBackStack();
            }
        }
    }

    private void showUnsavedChangesDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.add_edit_alert_dialog_not_saved_title));
        builder.content(getResources().getString(R.string.add_edit_alert_dialog_not_saved_message));
        builder.positiveText(getResources().getString(R.string.add_edit_alert_dialog_not_saved_yes));
        builder.negativeText(getResources().getString(R.string.add_edit_alert_dialog_not_saved_no));
        builder.callback(new MaterialDialog.ButtonCallback() {


            // Yes leaves without saving and discards the edits.
            @Override
            public void onPositive(MaterialDialog dialog) {
                //Popup to the field Job Screen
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
     * Any description text, any category, type or product type selection, or any non-empty row
     * counts as input.
     */
    private boolean hasInsertedNewData() {
        //If description has inserted data
        if (!textViewMeasurementPointDescription.getText().toString().isEmpty()) {
            return true;
        }

        //If Measurement category has been selected
        if (selectedIndexMpCategory != -1) {
            return true;
        }

        //If Measurement type has been selected
        if (selectedIndexMpType != -1) {
            return true;
        }

        for (MeasurementPointAttributeDataAdapter newMPAttribute : mpAttributeAdapter) {
            //If the MP Attribute is not null
            if (!(newMPAttribute.getMpAttribute() == null)) {
                //If the value is not null or empty
                if (!(newMPAttribute.getMpAttribute().getValue() == null || newMPAttribute.getMpAttribute().getValue().isEmpty())) {
                    return true;
                }
            }
        }

        if (selectedIndexProductType != -1) {
            return true;
        }

        return false;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing after detach.
        mListener = null;
    }

    @Override
    public String getFragmentName() {
        return FRAGMENTNAME;
    }
}
