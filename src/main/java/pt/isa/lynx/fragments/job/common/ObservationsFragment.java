/*
 * Edits the free-text observations of the current job, which comes from JobsActivity, with a limit
 * of 300 characters. onResume loads the text and the user's sorted observation templates, and
 * onPause writes the box back to the job and saves it. The options menu can append a chosen
 * template, clear the text after a confirmation dialog, or start a support call. The delete action
 * is visible only while the box has text. This is set when the menu is built and again on each
 * text change, through the stored mMenu. The host activity must be a JobsActivity that implements
 * OnFragmentInteractionListener, or the casts in onCreateView and onAttach throw.
 */
package pt.isa.lynx.fragments.job.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.ObservationTemplate;
import pt.isa.lynx.utils.Utils;

public class ObservationsFragment extends BaseJobFragment {

    //Logging
    private static final String TAG = "Observations"; //max 23 character

    /**
     * The JobsActivity's job, set in onCreateView. Its observations are read in onResume and
     * written in onPause and after a template is added.
     */
    private FieldOperation mJob;
    private EditText editTextBoxObs;

    /**
     * This stays null until onCreateOptionsMenu runs, so the text watcher skips its menu updates
     * before then.
     */
    private Menu mMenu;

    /**
     * Starts empty so the add action shows nothing before onResume fills it. It is rebuilt on
     * every onResume, so template changes appear after returning to the fragment.
     */
    private String[] observationsTemplates = new String[0];

    private OnFragmentInteractionListener mListener;

    public ObservationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.observations_title));


        // The cast requires the host to be a JobsActivity.
        mJob = ((JobsActivity) getActivity()).getJob();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_observations, container, false);

        editTextBoxObs = (EditText) rootView.findViewById(R.id.textBoxObservation);

        // setFilters replaces any filters the layout set. LengthFilter also applies to append, so
        // a template that would push the text past 300 characters is cut.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(300);
        editTextBoxObs.setFilters(FilterArray);

        editTextBoxObs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mMenu != null) {
                    // This reads the whole box rather than s, so the check reflects the full
                    // current text after each edit.
                    if (editTextBoxObs.getText().toString().isEmpty()) {
                        mMenu.findItem(R.id.action_delete_obs).setVisible(false);
                    } else {
                        mMenu.findItem(R.id.action_delete_obs).setVisible(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_observations, menu);

        //Esconder botão de comentário evitar um dialog vazio
        if(ObservationTemplate.getUserObservationsSorted().size() <= 0) {
            menu.findItem(R.id.action_add_observation).setVisible(false);
        }

        // This relies on onCreateView having already set editTextBoxObs, and sets the delete
        // action's starting state, which the text watcher then keeps up to date.
        if (editTextBoxObs.getText().toString().isEmpty()) {
            menu.findItem(R.id.action_delete_obs).setVisible(false);
        }
        else {
            menu.findItem(R.id.action_delete_obs).setVisible(true);
        }

        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_observation) {

            // Closes the soft keyboard so it doesn't cover the template dialog.
            hideKeyboard(editTextBoxObs.getWindowToken());

            if (observationsTemplates.length > 0) {
                new MaterialDialog.Builder(getActivity()).title(getString(R.string.observations_add_dialog_title))
                        .items(observationsTemplates)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (text != null) {
                                    // A line break separates the new text from any existing text,
                                    // so "A" plus the template "B" becomes "A\nB".
                                    if (editTextBoxObs.getText().toString().length() > 0) {
                                        editTextBoxObs.append("\n");
                                    }
                                    editTextBoxObs.append(text.toString());
                                    // A chosen template is saved at once, while typed text is only
                                    // saved in onPause.
                                    mJob.setObservations(editTextBoxObs.getText().toString());

                                    mJob.save();
                                }
                                return true; // allow selection
                            }

                        })
                        .negativeText(getString(R.string.observations_add_dialog_negative))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight()
                                ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        } else if (id == R.id.action_delete_obs) {
            MaterialDialog.Builder callSupportBuilder = new MaterialDialog.Builder(getActivity());
            callSupportBuilder.title(getString(R.string.warning_title));
            callSupportBuilder.content(getString(R.string.observations_call_support_dialog_content));
            callSupportBuilder.positiveText(getString(R.string.observations_call_support_dialog_positive));
            callSupportBuilder.negativeText(getString(R.string.observations_call_support_dialog_negative));
            callSupportBuilder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Clearing changes only the box. The job gets the empty text when onPause
                    // saves it, and the text watcher hides the delete action.
                    editTextBoxObs.getText().clear();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
            callSupportBuilder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight()
                    ? Theme.LIGHT : Theme.DARK);
            callSupportBuilder.show();

        } else if (id == R.id.action_phone) {
            Utils.showPopupToCallSupport(this.getActivity());
        } else {
            // Items this fragment doesn't handle still go to super, but the method reports every
            // item as handled.
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no job, neither the text nor the templates are loaded, so the add action shows no
        // dialog.
        if (mJob != null) {
            if (mJob.getObservations() != null) {
                // Null observations leave the box's current content unchanged.
                editTextBoxObs.setText(mJob.getObservations());
            }

            List<ObservationTemplate> observationTemplates = ObservationTemplate.getUserObservationsSorted();
            List<String> observationTemplateString = new ArrayList<>();
            for (ObservationTemplate template : observationTemplates) {
                observationTemplateString.add(template.getText());
            }
            observationsTemplates = observationTemplateString.toArray(new String[observationTemplateString.size()]);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This persists typed text, including a clear made from the delete dialog, whenever the
        // fragment leaves the foreground.
        if (mJob != null) {

            mJob.setObservations(editTextBoxObs.getText().toString());
            mJob.save();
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
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the host activity so a wrong host is clear from the
            // exception.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after the fragment leaves its activity.
        mListener = null;
    }

    private void hideKeyboard(IBinder windowToken) {
        // getActivity must be non-null here, which holds while the menu can be used.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
