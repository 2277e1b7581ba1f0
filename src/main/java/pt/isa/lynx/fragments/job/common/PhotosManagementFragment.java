/*
 * Runs one photo step of a job wizard: a panoramic shot, one measurement point (tank) or one
 * device value, chosen by the PhotoStep passed to newInstance. onCreate reads the step,
 * next-fragment name and entity id from the arguments. onCreateView wires the footer buttons and
 * calls SetPropertiesBasedOnStepType, which builds PREFIX_PHOTO_NAME; that prefix both names new
 * photo files and filters the job's photos, so it must be set before onResume fills the grid and
 * enables Next. Camera and gallery results go to TakePhotoTask or GalleryPhotoTask, long-press
 * deletes through DeletePhotoTask, and selectedImagePath carries the camera file path from
 * goToCamera to onActivityResult.
 */
package pt.isa.lynx.fragments.job.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.photosManager.DeletePhotoTask;
import pt.isa.lynx.activities.photosManager.GalleryPhotoTask;
import pt.isa.lynx.activities.photosManager.GenericActivity;
import pt.isa.lynx.activities.photosManager.ImageAdapter;
import pt.isa.lynx.activities.photosManager.SinglePhotoActivity;
import pt.isa.lynx.activities.photosManager.TakePhotoTask;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.GoOrNoGoFragment;
import pt.isa.lynx.fragments.job.common.loader.PhotoStep;
import pt.isa.lynx.fragments.job.step2.DevicesListFragment;
import pt.isa.lynx.fragments.job.step6.FinishJobFragment;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.utils.Utils;

public class PhotosManagementFragment extends BaseJobFragment {

    // FLAG
    private static final String TAG = "PhotosManagementFragment";

    /**
     * Bundle keys for the values written by newInstance and read back in onCreate.
     */
    private static final String ARG_PHOTO_STEP = "photoStep";
    private static final String ARG_NEXT_FRAGMENT_NAME = "nextFragmentName";
    private static final String ARG_CURRENT_ENTITY_ID = "currentEntityId";
    /**
     * Key for the pending camera file path, saved so it survives the fragment being recreated
     * while the camera app is open.
     */
    private static final String STATE_SELECTED_IMAGE_PATH = "selectedImagePath";

    /**
     * Set by SetPropertiesBasedOnStepType and read by GetPhotos and the filename pattern, so it
     * stays null until onCreateView has run.
     */
    private String PREFIX_PHOTO_NAME;
    public static final String PREFIX_PHOTO_NAME_PANORAMIC = "Panoramic";
    public static final String PREFIX_PHOTO_NAME_TANK = "Tank";
    public static final String PREFIX_PHOTO_NAME_DEVICE_VALUE = "DeviceValue";

    private PhotoStep mPhotoStep;
    private String mNextFragmentName;
    private Long mCurrentEntityId;

    public FieldOperation mJob;
    // IMAGE
    public final int CAMERA_REQUEST = 10;
    public final int GALLERY_REQUEST = 20;
    public String PHOTO_FILENAME;
    /**
     * The quoted letters come out literally, so the time part renders like 14h05m09s, with no
     * colons in the filename.
     */
    public final String TIMESTAMP_FORMAT = "yyyy-MM-dd_HH'h'mm's'ss";
    public final String MAIN_DIR = "Lynx";
    /**
     * Built as MAIN_DIR plus the job's API id and resolved against external storage in goToCamera.
     */
    public String jobDir;

    // UI
    public TextView textPhotosDescription;
    public GridView gridview;
    private ImageButton imageButtonCamera;
    public String selectedImagePath;
    /**
     * Stays null until a delete, camera or gallery operation shows a progress dialog.
     */
    public ProgressDialog processingDialog = null;

    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    private ProgressBar progressBar;

    // LISTENERS
    private View.OnClickListener imageButtonCameraListener;
    private View.OnClickListener buttonNextListener;
    private View.OnClickListener buttonBackListener;

    public PhotosManagementFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param photoStep
     * @return A new instance of fragment PhotosManagementFragment.
     */
    public static PhotosManagementFragment newInstance(PhotoStep photoStep, String nextFragment, Long currentEntityId) {
        // The entity id is stored only when non-null; for a missing id, Bundle.getLong in onCreate
        // yields 0.
        PhotosManagementFragment fragment = new PhotosManagementFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PHOTO_STEP, photoStep);
        args.putString(ARG_NEXT_FRAGMENT_NAME, nextFragment);
        if (currentEntityId != null) {
            args.putLong(ARG_CURRENT_ENTITY_ID, currentEntityId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhotoStep = (PhotoStep) getArguments().get(ARG_PHOTO_STEP);
            mNextFragmentName = getArguments().getString(ARG_NEXT_FRAGMENT_NAME);
            // getLong returns a primitive, so mCurrentEntityId is never null here, only 0 when no
            // id was passed.
            mCurrentEntityId = getArguments().getLong(ARG_CURRENT_ENTITY_ID);
        }
        // Restores the camera file path so a result arriving after recreation still knows which
        // file to process.
        if (savedInstanceState != null) {
            selectedImagePath = savedInstanceState.getString(STATE_SELECTED_IMAGE_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SELECTED_IMAGE_PATH, selectedImagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_photos_management, container, false);

        // Must run before the setOnClickListener calls below; otherwise they would receive null
        // listeners.
        registerListeners();

        textPhotosDescription = (TextView) view.findViewById(R.id.textPhotosDescription);
        gridview = (GridView) view.findViewById(R.id.imageGallery);
        // INIT CAMERA BUTTON
        imageButtonCamera = (ImageButton) view.findViewById(R.id.imageButtonCamera);
        imageButtonCamera.setOnClickListener(imageButtonCameraListener);

        // CHECK THEME
        JobsActivity activity = (JobsActivity) getActivity();
        // Picks the black icon for the light theme and the white icon for any other theme.
        Drawable icon = (activity.getThemeSelected() == BaseActivity.getThemeLynxLight()) ? getResources().getDrawable(R.drawable.ic_camera_black) : getResources().getDrawable(R.drawable.ic_camera_white);
        imageButtonCamera.setBackground(icon);
        // END CAMERA BUTTON

        // FOOTER
        loadFooterFragment(R.layout.footer_job_progress);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        progressBar.startAnimation(fadeIn);

        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        // Starts disabled; checkPhotos in onResume enables it once at least one photo exists for
        // this step.
        buttonNext.setEnabled(false);
        buttonNext.setOnClickListener(buttonNextListener);

        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonBackListener);

        JobsActivity jobsActivity = (JobsActivity) getActivity();
        // SetPropertiesBasedOnStepType reads mJob, so the job must be fetched before that call.
        mJob = JobsActivity.getJob();

        SetPropertiesBasedOnStepType();

        return view;
    }

    /**
     * Sets progress, prefix, toolbar title and description from the step. Any step other than
     * PANORAMIC or MEASUREMENT_POINT, null included, falls into the device-value branch.
     */
    private void SetPropertiesBasedOnStepType() {
        jobDir = MAIN_DIR + "/" + mJob.getApiId();
        String toolbarTitle;
        String textDescription;
        if (mPhotoStep == PhotoStep.PANORAMIC) {
            progressBar.setProgress(5);

            PREFIX_PHOTO_NAME = PREFIX_PHOTO_NAME_PANORAMIC;
            toolbarTitle = getResources().getString(R.string.photos_management_step_panoramic_title);
            textDescription = getResources().getString(R.string.photos_management_step_panoramic_description);
        } else if (mPhotoStep == PhotoStep.MEASUREMENT_POINT) {
            progressBar.setProgress(20);

            // Looks up the point by id; if it is missing or has no description, an empty string is
            // used in the texts and prefix.
            MeasurementPoint measurementPoint = MeasurementPoint.findById(MeasurementPoint.class, mCurrentEntityId);
            String entityDescription = "";
            if (measurementPoint != null && measurementPoint.getDescription() != null) {
                entityDescription = measurementPoint.getDescription();
            }
            toolbarTitle = getResources().getString(R.string.photos_management_step_tank_title, entityDescription);
            // The description is wrapped in bold tags and rendered as HTML by Html.fromHtml at the
            // end of this method.
            textDescription = getResources().getString(R.string.photos_management_step_tank_description, "<b>" + entityDescription + "</b>");

            // Strips every run of non-word characters and appends the id. For example, "Tank A-1"
            // with id 7 gives "TankA1_7", so the prefix becomes "Tank_TankA1_7".
            entityDescription = entityDescription.replaceAll("\\W+", "");
            entityDescription = entityDescription + "_" + mCurrentEntityId;

            PREFIX_PHOTO_NAME = PREFIX_PHOTO_NAME_TANK + "_" + entityDescription;
        } else {
            progressBar.setProgress(90);

            Unit unit = Unit.findById(Unit.class, mCurrentEntityId);
            String entityDescription = "";

            if (unit != null) {
                // Prefers the device reference, falls back to the hardware id, and leaves the text
                // empty if the unit or device is missing.
                Device device = unit.getDeviceWithUnitExtension();
                if (device != null) {
                    if (device.getReference() != null) entityDescription = device.getReference();
                    else if (device.getHardwareId() != null) entityDescription = device.getHardwareId();
                }
            }
            toolbarTitle = getResources().getString(R.string.photos_management_step_device_value_title, entityDescription);
            textDescription = getResources().getString(R.string.photos_management_step_device_value_description, "<b>" + entityDescription + "</b>");

            entityDescription = entityDescription.replaceAll("\\W+", "");
            entityDescription = entityDescription + "_" + mCurrentEntityId;
            PREFIX_PHOTO_NAME = PREFIX_PHOTO_NAME_DEVICE_VALUE + "_" + entityDescription;
        }

        // The two %s slots are filled in goToCamera with the sequence number and timestamp. For a
        // panoramic step with sequence 3, this gives "P_Panoramic_3_" followed by the timestamp
        // and ".iphoto".
        PHOTO_FILENAME = "P_" + PREFIX_PHOTO_NAME + "_%s_%s.iphoto";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(toolbarTitle);
        textPhotosDescription.setText(Html.fromHtml(textDescription));
    }

    private void registerListeners() {
        imageButtonCameraListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCamera();
            }
        };

        // For measurement points and device values, advances to the next entity of the same kind
        // before leaving the step; panoramic goes straight to mNextFragmentName.
        buttonNextListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mPhotoStep == PhotoStep.MEASUREMENT_POINT) {
                    Long nextMeasurementPointId = null;
                    // The list is sorted by id, so the first id above the current one is the next
                    // point. Each following point reopens this fragment with "DevicesList", so
                    // after the last point the flow reaches DevicesListFragment.
                    List<MeasurementPoint> measurementPoints = mJob.getSite().getMeasurementPointsSortedById();
                    if (measurementPoints != null && !measurementPoints.isEmpty()) {
                        for (MeasurementPoint measurementPoint : measurementPoints) {
                            if (measurementPoint.getId() > mCurrentEntityId) {
                                nextMeasurementPointId = measurementPoint.getId();
                                break;
                            }
                        }
                    }
                    if (nextMeasurementPointId != null) {
                        ((JobsActivity) getActivity()).switchFragment(PhotosManagementFragment.newInstance(PhotoStep.MEASUREMENT_POINT, "DevicesList", nextMeasurementPointId));
                        return;
                    }
                } else if (mPhotoStep == PhotoStep.DEVICE_VALUE) {
                    Long nextUnitId = null;
                    // Same walk over the units needing photos; the chain ends at "FinishJob" after
                    // the last unit.
                    List<Unit> units = mJob.getUnitsToTakePhotoSortedById(getActivity());
                    if (units != null && !units.isEmpty()) {
                        for (Unit unit : units) {
                            if (unit.getId() > mCurrentEntityId) {
                                nextUnitId = unit.getId();
                                break;
                            }
                        }
                    }
                    if (nextUnitId != null) {
                        ((JobsActivity) getActivity()).switchFragment(PhotosManagementFragment.newInstance(PhotoStep.DEVICE_VALUE, "FinishJob", nextUnitId));
                        return;
                    }
                }

                // Reached when there is no further entity or for other steps; a name matching none
                // of the cases leaves the screen unchanged.
                switch (mNextFragmentName) {
                    case "GoOrNoGo":
                        ((JobsActivity) getActivity()).switchFragment(new GoOrNoGoFragment());
                        break;
                    case "DevicesList":
                        ((JobsActivity) getActivity()).switchFragment(new DevicesListFragment());
                        break;
                    case "FinishJob":
                        ((JobsActivity) getActivity()).switchFragment(new FinishJobFragment());
                        break;
                }
            }
        };

        buttonBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling rather than choosing a fragment
                // itself.
                getActivity().onBackPressed();
            }
        };
    }

    // MENU
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The take-photo entry is hidden; capture in this fragment goes through imageButtonCamera.
        inflater.inflate(R.menu.menu_photo_gallery, menu);
        MenuItem item = menu.findItem(R.id.action_take_photo);
        if (item != null)
            item.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the gallery item is handled here; the result of super is ignored, so every item is
        // reported as consumed.
        if (id == R.id.action_get_gallery) {
            // CALL GALLERY
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, GALLERY_REQUEST);
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    // PHOTOS
    public List<Photo> GetPhotos() {
        // Returns only the job's photos whose names match this step's prefix, so each tank or unit
        // shows its own photos.
        return mJob.getStepPhotos(PREFIX_PHOTO_NAME);
    }

    public void checkPhotos() {
        List<Photo> photos = GetPhotos();
        // Next is enabled when at least one photo exists; null or empty lists disable it.
        boolean enabledButton = (photos != null && photos.size() > 0);

        // ENABLE BUTTON NEXT ?
        buttonNext.setEnabled(enabledButton);
    }

    // VIEW
    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-queries the photos and builds a fresh adapter, so the grid reflects files
        // added or removed while away.
        checkPhotos();

        // INSTANTIATE GRID VIEW
        gridview.setAdapter(new ImageAdapter(new GenericActivity<>(this), GetPhotos()));
        // SET LISTENER FOR GRID VIEW IMAGES
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem may return null for the position; the click is ignored in that case.
                Photo photo = ((ImageAdapter) gridview.getAdapter()).getItem(position);
                if (photo == null) return;

                // CLICK: Jumbotron SINGLE PICTURE VIEW
                Intent intent = new Intent(getContext(), SinglePhotoActivity.class);
                Bundle bundle = new Bundle();
                // The viewer receives the photo's database id and whether the light theme is
                // active.
                bundle.putLong(BundleKey.PHOTO_ID.toString(), photo.getId());
                JobsActivity activity = (JobsActivity) getActivity();
                boolean themeIsLight = activity.getThemeSelected() == BaseActivity.getThemeLynxLight();
                bundle.putBoolean(BundleKey.THEME_LIGHT.toString(), themeIsLight);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        // SET LISTENER FOR GRID VIEW IMAGES
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final Photo photo = ((ImageAdapter) gridview.getAdapter()).getItem(position);
                if (photo == null) return false;

                // delete message modal
                final File itemSelected = new File(photo.getPath());
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                builder.title(getResources().getString(R.string.warning_title));
                builder.content(getResources().getString(R.string.photos_delete_message));
                builder.positiveText(getResources().getString(R.string.photos_delete_positive));
                builder.negativeText(getResources().getString(R.string.photos_delete_negative));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            // A failure to show the progress dialog is only logged; the delete
                            // task still starts.
                            processingDialog = ProgressDialog.show(getContext(), "", getString(R.string.photos_deleting), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // DELETE PHOTO FROM STORAGE AND DB
                        GenericActivity<PhotosManagementFragment> activity = new GenericActivity<>(PhotosManagementFragment.this);
                        DeletePhotoTask deletePhotoTask = new DeletePhotoTask(itemSelected, activity, photo, true);
                        deletePhotoTask.execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });

                JobsActivity activity = (JobsActivity) getActivity();
                boolean themeIsLight = activity.getThemeSelected() == BaseActivity.getThemeLynxLight();
                // Matches the dialog theme to the activity's selected theme.
                builder.theme(themeIsLight ? Theme.LIGHT : Theme.DARK);
                builder.show();
                return true;
            }
        });
    }

    // CAMERA CALLS

    private boolean goToCamera() {

        // Builds a unique target file under the job directory, remembers its path in
        // selectedImagePath and asks the camera app to write there. It returns false only when the
        // directory cannot be listed.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String time_stamp = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
        //Creating photo directory in External Memory Devices
        File photoOutputStorageDir = Utils.createFileInstanceFromExternalStorageDirectory(getContext(), jobDir);
        // The mkdirs result is ignored; listFiles returning null below is what detects a missing
        // or unreadable directory.
        photoOutputStorageDir.mkdirs();

        // if the folder fails to create
        if (photoOutputStorageDir.listFiles() == null) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.photos_error_external_memory));
            return false;
        }

        // The sequence counts every file already in the job directory, from all steps, plus one.
        // For example, two existing files give sequence 3.
        int photoSequencial = photoOutputStorageDir.listFiles().length + 1;
        String photoName = String.format(PHOTO_FILENAME, photoSequencial, time_stamp);
        // photoName contains no format specifiers left, so this extra format call leaves it
        // unchanged.
        File photo = new File(photoOutputStorageDir, String.format(photoName));
        Uri photoTakenUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectedImagePath = photo.getAbsolutePath();
            photoTakenUri = FileProvider.getUriForFile(getContext(), "pt.isa.lynx.provider", photo);
        } else {
            selectedImagePath = Uri.fromFile(photo).getPath();
            photoTakenUri = Uri.fromFile(photo);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoTakenUri);
        startActivityForResult(intent, CAMERA_REQUEST);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The task receives the stored path. It is then cleared so a stale path is not reused by a
        // later result.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                processingDialog = ProgressDialog.show(getContext(), "", getString(R.string.photos_compressing_resizing), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // TAKE PHOTO
            GenericActivity<PhotosManagementFragment> activity = new GenericActivity<>(this);
            TakePhotoTask takePhotoTask = new TakePhotoTask(selectedImagePath, activity);
            takePhotoTask.execute();
            selectedImagePath = null;
        } else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                processingDialog = ProgressDialog.show(getContext(), "", getString(R.string.photos_compressing_resizing), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // READ FROM GALLERY
            Uri imageUri = data.getData();
            GenericActivity<PhotosManagementFragment> activity = new GenericActivity<>(this);
            GalleryPhotoTask galleryPhotoTask = new GalleryPhotoTask(imageUri, activity);
            galleryPhotoTask.execute();
            selectedImagePath = null;
        }
    }

    @Override
    public String getFragmentName() {
        // The fragment reports its TAG constant as its name.
        return TAG;
    }

}
