/*
 * Runs the last step of a job: it checks that enough photos exist and, for maintenance jobs, that
 * close-status identified reasons are recorded, then asks the user to confirm. On confirmation it
 * marks the job closed and not synced, stamps the execution time in UTC, and builds the
 * observations from the user's text, per-unit SMS information, faulty-equipment text and the app
 * version. It then saves the job and restarts the homepage in a cleared task. The job comes from
 * JobsActivity.getJob() and is shared by every handler here. onResume recounts photos and reloads
 * the reasons and templates that the click handlers rely on, and typed observations are saved
 * before each navigation away.
 */
package pt.isa.lynx.fragments.job.step6;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.photosManager.PhotosActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.common.FieldOperationIdentifiedReasonsSelection;
import pt.isa.lynx.fragments.job.common.IdentifiedReasonsAdapter;
import pt.isa.lynx.fragments.job.step4.SetupUtils;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.FieldOperationStatusEnum;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.ProductType;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationsIdentifiedReasons;
import pt.isa.lynx.localstorage.models.ObservationTemplate;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.utils.CustomTupleH;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.BuildConfig;

public class FinishJobFragment extends BaseJobFragment {
    public final static String TAG = "FinishJob";
    /**
     * Set only by onResume from the current photo count. The finish button refuses to proceed
     * while it is false, so it stays false until onResume has counted.
     */
    private boolean minPhotos = false;
    /**
     * Required photo count: onResume resets it to 2, or to 1 for REMOVE_TELEMETRY jobs. It is also
     * sent to PhotosActivity and used in both warning plurals.
     */
    private int numMinPhotos = 2;
    private BootstrapButton buttonFinish;
    private BootstrapButton buttonBack;
    private BootstrapButton buttonReason;
    private EditText textBoxObs;
    private TextView textMissingPhotos;
    private ImageView imgMissingPhotos;
    private ProgressBar progressBar;
    private FieldOperation mJob;
    private IdentifiedReasonsAdapter mAdapter;
    /**
     * Close-status identified reasons last loaded by updateReasonsView, sorted by their displayed
     * text; the adapter shows this same list.
     */
    private List<FieldOperationsIdentifiedReasons> reasons;
    private ListView reasonsListView;
    /**
     * Kept in a field so that each adapter created by updateReasonsView reuses the same listener.
     */
    private IdentifiedReasonsAdapter.IdentifiedReasonClickListener reasonClickListener;
    /**
     * Text of the user's observation templates, rebuilt on each onResume and offered by
     * addObservations; it is an empty array when there are no templates.
     */
    private String[] observationTemplates;

    private OnFragmentInteractionListener mListener;

    public FinishJobFragment() {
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
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.finish_job_title));
        loadFooterFragment(R.layout.footer_job_progress);
        JobsActivity mJobsActivity = (JobsActivity)getActivity();

        // Carregar trabalho
        this.mJob = JobsActivity.getJob();

        // Barra de progresso
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        // This is the last step of the job, so the progress bar is filled.
        progressBar.setProgress(100);

        // Botões / Labels
        buttonFinish = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        buttonFinish.setText(getString(R.string.job_finish));
        // Rebuilds the label with a check icon after the text set on the previous line, so the
        // order of these two calls matters.
        buttonFinish.setBootstrapText(new BootstrapText.Builder(getActivity()).addText(buttonFinish.getText() + " ").addFontAwesomeIcon("fa-check").build());
        // The progress bar and the finish and back buttons are looked up in the activity's view
        // tree rather than in rootView, so they are outside this fragment's own layout.
        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_finish_job, container, false);

        // Adiciona anomalia
        this.buttonReason = (BootstrapButton) rootView.findViewById(R.id.buttonAddMalfunction);

        // Tipo de operação
        if (mJob.getFieldOperationType().getCode().equals(FieldOperationType.INSTALLATION.toString())
                || mJob.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString())) {
            //does not report identified reasons so needs to hide the button
            buttonReason.setVisibility(View.GONE);
        }

        // Observações
        this.textBoxObs = (EditText) rootView.findViewById(R.id.textBoxObs);

        this.textMissingPhotos = (TextView) rootView.findViewById(R.id.textMissingPhotos);
        this.imgMissingPhotos = (ImageView) rootView.findViewById(R.id.imageMissingPhotos);

        // Lista das razões de anomalia
        reasonsListView = (ListView) rootView.findViewById(R.id.reasonsList);

        // Must run after buttonFinish, buttonBack and buttonReason are assigned above, since it
        // sets click listeners on all three.
        registerListeners();

        return rootView;
    }

    private void registerListeners() {
        // Tapping a reason opens a confirmation dialog; nothing is deleted unless the user picks
        // the positive button.
        this.reasonClickListener = new IdentifiedReasonsAdapter.IdentifiedReasonClickListener() {
            @Override
            public void onItemClick(final FieldOperationsIdentifiedReasons identifiedReason, int position) {
                if (identifiedReason != null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                            .title(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_title))
                            .content(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_message))
                            .positiveText(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_yes))
                            .negativeText(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_no))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // Deletes the stored reason, then reloads the list from the
                                    // job so the entry disappears, or the list hides when none
                                    // remain.
                                    identifiedReason.delete();
                                    updateReasonsView();
                                }

                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                    super.onNegative(materialDialog);
                                }
                            });
                    // The dialog theme follows the activity's selected theme; the same check is
                    // repeated for every dialog in this class.
                    builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                    builder.show();
                }
            }
        };

        // Botão Terminar
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // minPhotos reflects the photo count at the last onResume. The warning quotes the
                // required total, not how many photos are still missing.
                if (!minPhotos) {
                    ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                            getResources().getQuantityString(R.plurals.finish_job_message_min_photos_required, numMinPhotos, numMinPhotos));
                    return;
                }
                if (FinishJobFragment.this.mJob.getFieldOperationType().getCode().equals(FieldOperationType.MAINTENANCE.toString())) {
                    // The FO has to have an identified reason
                    final List<FieldOperationsIdentifiedReasons> reasons = FinishJobFragment.this.mJob
                            .getFieldOperationsIdentifiedReasonsForStatus(FieldOperationStatusEnum.CLOSE);
                    // Only MAINTENANCE jobs are blocked here; other job types can close without
                    // any identified reason.
                    if (reasons == null || reasons.isEmpty()) {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                                getString(R.string.finish_job_error_missing_identified_reason));
                        return;
                    }
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .title(getResources().getString(R.string.finish_job_alert_dialog_title))
                        .content(getResources().getString(R.string.finish_job_alert_dialog_message))
                        .positiveText(getResources().getString(R.string.finish_job_alert_dialog_positive))
                        .negativeText(getResources().getString(R.string.finish_job_alert_dialog_negative))
                        .callback(new MaterialDialog.ButtonCallback() {
                            // Runs only after confirmation. The job gets the current UTC time as
                            // its executed date and becomes CLOSED and NOT_SYNCED, and its
                            // observations are rebuilt, all before one save.
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                // Alterar o trabalho
                                mJob.setExecutedDate(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
                                mJob.setState(JobState.CLOSED);
                                mJob.setSyncState(SyncState.NOT_SYNCED);
                                // Mapa de valores recebidos por parte das unidades
                                String obsAux = handleUnitMessageInformation();

                                // Equipamento avariado
                                String obsFaultyEquipment = handleFaultyEquipment(mJob);

                                // Observação do utilizador
                                String obsUser = textBoxObs.getText().toString();

                                // The text is assembled as user text, a blank line, unit
                                // information, a newline, faulty-equipment text, a blank line and
                                // the version label, dropping empty parts with their separators.
                                // Example: user "ok", units "U1" and no faulty text give
                                // "ok\n\nU1\n\n" followed by the version label.
                                if (!obsUser.isEmpty())
                                    obsAux = (obsAux.isEmpty()) ? obsUser : obsUser + "\n\n" + obsAux;

                                if (!obsAux.isEmpty())
                                    obsFaultyEquipment = (obsFaultyEquipment.isEmpty()) ? obsAux : obsAux + "\n" + obsFaultyEquipment;

                                // obsUser also holds any text saved earlier, because onResume
                                // copies the stored observations into the text box; the assembled
                                // result replaces the stored value.
                                String appVersion = getResources().getString(R.string.common_app_version_label, BuildConfig.VERSION_NAME);

                                // When nothing else was recorded, the observations hold only the
                                // version label, so a closed job never has empty observations.
                                String auxTextBoxObs = (!obsFaultyEquipment.isEmpty()) ? obsFaultyEquipment + "\n\n" + appVersion : appVersion;

                                mJob.setObservations(auxTextBoxObs);
                                mJob.save();

                                // Redirecionar
                                Intent intent = new Intent(getActivity(), HomepageActivity.class);
                                // Clearing the task removes the job screens from the back stack,
                                // so going back from the homepage cannot return to the closed job.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getActivity().startActivity(intent);
                            }

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                                super.onNegative(materialDialog);
                            }
                        });
                builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                builder.show();
            }
        });

        // Botão Adicionar Anomalia
        this.buttonReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed observations are stored before the fragment is replaced, so the text
                // survives the reason-selection screen and onResume loads it back.
                saveObservations();
                ((JobsActivity) getActivity()).switchFragment(
                        FieldOperationIdentifiedReasonsSelection.newInstance(FieldOperationStatusEnum.CLOSE));
            }
        });

        // Botão Voltar
        this.buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the activity's back handling; the text is kept only if that path
                // reaches this fragment's onBackPressed.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Builds one text block for each unit that was sent an SMS and passed the message check or
     * returned code 2. Each block holds the hardware id, signal quality and battery level, and
     * blocks are separated by blank lines. REMOVE_TELEMETRY jobs always get an empty string.
     */
    private String handleUnitMessageInformation() {
        String unitsInformation = "";
        // Tratamento de mensagens de unidade
        if (mJob.getFieldOperationType() != null && mJob.getFieldOperationType().getCode() != null && mJob.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString())) {
            return "";
        }

        List<Unit> mListUnits = mJob.getSite().getUnits();
        // Verifica as unidades onde foi enviado SMS
        if (mListUnits != null && !mListUnits.isEmpty()) {
            for (Unit u : mListUnits) {
                // Units without a device with unit extension are left out of the report.
                if (u.getDeviceWithUnitExtension() == null) {
                    continue;
                }
                // Verificar se a unidade requer o envio de uma SMS
                if (SetupUtils.UnitNeedsSendSmsOrValidateCommunication(u.getUnitType().getCode()) && u.isSentMessage()) {
                    ProductType productType = u.getProductType();
                    CustomTupleH<Boolean, String, Integer> isAlreadyReceivedAllFieldsFromMessage;
                    isAlreadyReceivedAllFieldsFromMessage = SetupUtils.isAlreadyReceivedAllFieldsFromMessage(u, mJob, productType, getActivity());
                    // A unit is reported when all fields arrived (first value true) or when the
                    // check returned code 2; any other failure leaves it out.
                    if (isAlreadyReceivedAllFieldsFromMessage.getT() || isAlreadyReceivedAllFieldsFromMessage.getU() == 2) {
                        // Adds the blank-line separator only before the second and later blocks,
                        // so the text never starts with empty lines.
                        unitsInformation = unitsInformation.concat(!unitsInformation.isEmpty() ? "\n\n" : "");
                        // A missing signal quality or battery level is shown with the common
                        // undefined text instead of null.
                        unitsInformation = unitsInformation.concat(
                                getString(R.string.finish_job_protocol_used_observations,
                                        u.getHardwareId(),
                                        (u.getNetworkSignalQuality() != null) ? u.getNetworkSignalQuality() : getString(R.string.common_value_undefined),
                                        (u.getBatteryLevel() != null) ? u.getBatteryLevel() : getString(R.string.common_value_undefined))
                        );

                        // A message from an unknown number is appended directly after that unit's
                        // block, with no separator of its own.
                        if (u.getUnknownPhoneMessage() != null && !u.getUnknownPhoneMessage().isEmpty()) {
                            unitsInformation = unitsInformation.concat(
                                    getString(R.string.finish_job_unit_received_message_unknown_number, u.getUnknownPhoneMessage()));
                        }
                    }
                }
            }
        }
        return unitsInformation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_finish_job, menu);
        // The add-observation item is hidden when the user has no templates. The list is queried
        // again here, apart from the copy onResume builds.
        List<ObservationTemplate> observations = ObservationTemplate.getUserObservationsSorted();

        //Esconder icone se nao existir templates
        if (observations == null || observations.isEmpty()) {
            menu.findItem(R.id.action_add_observation).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Saves the typed observations before handling any item, including items passed to the
     * superclass, so the text is kept if another screen opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save observations
        saveObservations();

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_observation:
                addObservations();
                return true;

            case R.id.action_camera:
                Intent mPhotoActivity = new Intent(getActivity(), PhotosActivity.class);
                // PhotosActivity gets the job id, a close-step flag, the required count, the theme
                // and a not-from-take-photo flag. When the user returns, onResume recounts the
                // photos.
                Bundle mPhotoActivityBundle = new Bundle();
                //Enviar o identificador do trabalho para a atividade de tirar fotografias
                mPhotoActivityBundle.putLong(BundleKey.JOBID.toString(), ((JobsActivity) getActivity()).getJob().getId());
                //Indicar que se esta no estado de fechar o trabalho
                mPhotoActivityBundle.putBoolean(BundleKey.IS_CLOSE.toString(), true);
                //Enviar o número minimo de fotografias necessarias
                mPhotoActivityBundle.putInt(BundleKey.MIN_PHOTOS.toString(), numMinPhotos);
                //Enviar o estado do tema
                mPhotoActivityBundle.putBoolean(BundleKey.THEME_LIGHT.toString(), ((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight());
                //Indicar se é a partir da activity para tirar fotografias que se esta a carregar a atividade para as fotografias
                mPhotoActivityBundle.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
                //Atualizar o Intent com o bundle
                mPhotoActivity.putExtras(mPhotoActivityBundle);
                //Enviar o intent
                getActivity().startActivity(mPhotoActivity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Saves before navigating back so the typed text is not lost.
        saveObservations();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below, including the minPhotos check, is skipped when no job is loaded.
        if (mJob != null) {

            //Calcular minimo de fotografias necessarias
            this.numMinPhotos = 2;
            List<Photo> photoList = this.mJob.getAllPhotos();

            // REMOVE_TELEMETRY jobs need one photo instead of two.
            if (this.mJob.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString())) {
                this.numMinPhotos = 1;
            }

            // diff is the number of photos still missing, and a null list counts as no photos.
            // Example: a maintenance job with one photo gives 2 - 1 = 1, so the warning shows and
            // finishing stays blocked; with three photos diff is -1 and the warning hides.
            int diff = (photoList != null ? this.numMinPhotos - photoList.size() : this.numMinPhotos);
            if (diff > 0) {
                //Mensagem indicando quantas fotografias faltam
                textMissingPhotos.setText(getResources().getQuantityString(R.plurals.message_missing_photos_close, this.numMinPhotos, this.numMinPhotos));
                textMissingPhotos.setVisibility(View.VISIBLE);
                imgMissingPhotos.setVisibility(View.VISIBLE);
                this.minPhotos = false;
            } else {
                //O numero de fotografias atingiu o numero necessario
                textMissingPhotos.setVisibility(View.GONE);
                imgMissingPhotos.setVisibility(View.GONE);
                this.minPhotos = true;
            }

            // Atribuir observações guardadas
            if (mJob.getObservations() != null) textBoxObs.setText(mJob.getObservations());

            // Atribuir observações gerais
            List<ObservationTemplate> observations = ObservationTemplate.getUserObservationsSorted();
            List<String> observationsTemplates = new ArrayList<String>();

            if (observations != null) {
                for (ObservationTemplate item : observations) {
                    observationsTemplates.add(item.getText());
                }
            }
            // Stored as an array for the template dialog's item list; addObservations checks its
            // length before opening.
            this.observationTemplates = observationsTemplates.toArray(new String[observationsTemplates.size()]);

            // Update identified reasons
            updateReasonsView();
        }
    }

    /**
     * Reloads close-status reasons from the job on each call, so additions from the selection
     * screen and deletions here both show up.
     */
    private void updateReasonsView() {
        this.reasons = mJob.getFieldOperationsIdentifiedReasonsForStatus(FieldOperationStatusEnum.CLOSE);
        if (this.reasons != null && !this.reasons.isEmpty()) {
            // Sort Identified Reasons list
            Collections.sort(this.reasons, new Comparator<FieldOperationsIdentifiedReasons>() {
                // Sorts by the localized text shown for each reason. A reason without a field
                // operation reason compares as an empty string and so comes first.
                @Override
                public int compare(FieldOperationsIdentifiedReasons obj1, FieldOperationsIdentifiedReasons obj2) {
                    // order them alphabetically
                    String txt1 = (obj1.getFieldOperationReason() != null) ? Utils
                            .getStringResourceByObject(getActivity(), obj1.getFieldOperationReason())
                            : "";
                    String txt2 = (obj2.getFieldOperationReason() != null) ? Utils
                            .getStringResourceByObject(getActivity(), obj2.getFieldOperationReason())
                            : "";
                    return txt1.compareTo(txt2);
                }
            });

            this.reasonsListView.setVisibility(View.VISIBLE);

            // Create adapter
            this.mAdapter = new IdentifiedReasonsAdapter(getActivity(), this.reasons, reasonClickListener);
            // A new adapter is created on each refresh instead of updating the old one, and it
            // always gets the shared click listener.
            this.reasonsListView.setAdapter(this.mAdapter);

            // Expand listView
            Utils.setListViewHeightBasedOnChildren(this.reasonsListView);
        } else {
            // With no reasons the list is hidden rather than shown empty.
            this.reasonsListView.setVisibility(View.GONE);
        }
    }

    public void saveObservations() {
        // Skips when the job or the text box is not ready, for example before onCreateView has
        // run.
        if (mJob != null && textBoxObs != null && textBoxObs.getText() != null) {
            mJob.setObservations(textBoxObs.getText().toString());
            mJob.save();
        }
    }

    public void addObservations() {
        // Relies on onResume having filled observationTemplates; when there are no templates, no
        // dialog opens.
        if (observationTemplates.length > 0) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.observations_add_dialog_title))
                    .items(observationTemplates)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            if (text != null) {
                                // A newline separates the template from the existing text only
                                // when the box already has content.
                                if (textBoxObs.getText().toString().length() > 0)
                                    textBoxObs.append("\n");
                                textBoxObs.append(text.toString());
                                // Each chosen template is saved at once, not only when the user
                                // leaves the screen.
                                mJob.setObservations(textBoxObs.getText().toString());
                                mJob.save();
                            }
                            return true;
                        }
                    })
                    .negativeText(getString(R.string.observations_add_dialog_negative))
                    .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                    .show();
        }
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
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onButtonPressed does nothing afterwards.
        mListener = null;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

}
