/*
 * Shows a non-cancelable loading dialog with a running HH:MM:SS countdown and a neutral cancel
 * button, and reports a user cancel or a timeout to an ILoaderListener. newInstance keeps the
 * listener in a static field and packs title, message, icon, timeout and the cancel/timeout flag
 * into the arguments, which onCreateDialog reads back before building the AlertDialog and starting
 * the CountDownTimer. Each tick writes the remaining time to textCounter, the cancel button and
 * onDestroy stop the timer, and onFinish dismisses the dialog itself.
 */
package pt.isa.lynx.fragments.job.common.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import pt.isa.lynx.R;
import pt.isa.lynx.fragments.job.BaseJobFragment;

public class LoaderDialogFragment extends DialogFragment {

    private BaseJobFragment.OnFragmentInteractionListener mListener;
    private TextView textCounter;
    private TextView textSatellitesNumber;
    /**
     * Static, so it is held outside the arguments Bundle and shared by all instances; each
     * newInstance call replaces the listener every open loader reports to.
     */
    private static ILoaderListener loaderListener;
    /**
     * When true, a timeout reports only onCancelTimeout; when false, onCancelLoader is called
     * before onCancelTimeout.
     */
    private boolean separateCancelLoaderOnTimeout = false;
    /**
     * Seconds; the default of 120 is replaced in onCreateDialog whenever arguments are present.
     */
    private int loaderTimeout = 120;
    private CountDownTimer countDownTimer;

    public LoaderDialogFragment() {
        super();
    }

    public static LoaderDialogFragment newInstance(ILoaderListener listener,
                                                   String title, String message, int icon, boolean distinguishCancelLoaderFromTimeout, int loaderTimeout) {

        LoaderDialogFragment fragment = new LoaderDialogFragment();

        loaderListener = listener;

        Bundle args = new Bundle();

        args.putString(BundleLoader.TITLE.toString(), title);
        args.putString(BundleLoader.MESSAGE.toString(), message);
        args.putInt(BundleLoader.ICON.toString(), icon);
        args.putInt(BundleLoader.LOADER_TIMEOUT.toString(), loaderTimeout);
        args.putBoolean(BundleLoader.DISTINGUISH_CANCEL_LOADER_FROM_TIMEOUT.toString(), distinguishCancelLoaderFromTimeout);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String dialogTitle = "";
        String dialogMessage = "";
        int dialogIcon = R.drawable.ic_coodinates_black;

        if (getArguments() != null) {
            dialogTitle = getArguments().getString(BundleLoader.TITLE.toString());
            dialogMessage = getArguments().getString(BundleLoader.MESSAGE.toString());
            dialogIcon = getArguments().getInt(BundleLoader.ICON.toString());
            loaderTimeout = getArguments().getInt(BundleLoader.LOADER_TIMEOUT.toString());
            separateCancelLoaderOnTimeout = getArguments().getBoolean(BundleLoader.DISTINGUISH_CANCEL_LOADER_FROM_TIMEOUT.toString());
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View loaderView = inflater.inflate(R.layout.fragment_loader, null);

        ProgressBar progressBar = (ProgressBar) loaderView.findViewById(R.id.progressBar);
        progressBar.isIndeterminate();

        textCounter = (TextView) loaderView.findViewById(R.id.textCounter);

        textSatellitesNumber = (TextView) loaderView.findViewById(R.id.textSatellitesNumber);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final AlertDialog dialog = builder.create();

        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // cancel button or when the countdown finishes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setIcon(dialogIcon);
        dialog.setTitle(dialogTitle);

        dialog.setView(loaderView);

        dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.gps_loading_dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {

                // Stopping the timer first keeps onFinish from later reporting a timeout after the
                // user already cancelled.
                stopCountDownTimer();

                if (loaderListener != null) {
                    loaderListener.onCancelLoader();
                }

                dialog.dismiss();
            }
        });

        // Duration is loaderTimeout seconds in milliseconds with one-second ticks, e.g. 120 gives
        // 120000 ms.
        countDownTimer = new CountDownTimer(loaderTimeout * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into fields, e.g. 3725000 ms gives 3725 s, then 1 h
                // with 125 s left, 2 min and 5 s, shown as 01:02:05; hours are not capped, so 100
                // h shows as 100.
                long seconds = millisUntilFinished / 1000;
                long hours = seconds / 3600;
                seconds %= 3600;
                long minutes = seconds / 60;
                seconds %= 60;
                String hoursText = (hours < 10 ? "0" : "") + hours;
                String minutosText = (minutes < 10 ? "0" : "") + minutes;
                String secondsTexto = (seconds < 10 ? "0" : "") + seconds;
                updateTextCounter(hoursText + ":" + minutosText + ":" + secondsTexto);
            }

            public void onFinish() {
                if (loaderListener != null) {
                    // onCancelLoader fires here only when the two events are not kept apart;
                    // onCancelTimeout follows the dismiss in both cases.
                    if (!separateCancelLoaderOnTimeout) {
                        loaderListener.onCancelLoader();
                    }
                }
                dialog.dismiss();
                if (loaderListener != null) {
                    loaderListener.onCancelTimeout();
                }
            }
        };

        // The countdown starts when the dialog is built, not when it becomes visible.
        startCountDownTimer();

        updateTextSatellitesNumber(dialogMessage);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no further ticks or onFinish calls reach this fragment after it is
        // destroyed.
        stopCountDownTimer();
        super.onDestroy();
    }

    public void updateTextCounter(String counterText) {
        // Null or empty text is ignored; textCounter is expected to have been set by
        // onCreateDialog before any tick.
        if (counterText != null && !counterText.isEmpty()) {
            textCounter.setText(counterText);
        }
    }

    public void updateTextSatellitesNumber(String satellitesText) {
        // The view check makes calls before onCreateDialog do nothing.
        if (satellitesText != null && !satellitesText.isEmpty() && textSatellitesNumber != null) {
            textSatellitesNumber.setText(satellitesText);
        }
    }

    private void startCountDownTimer() {
        if (countDownTimer != null) {
            // Cancelling before starting restarts the countdown from its full length if it was
            // already running.
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    public void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interaction listener; a failed cast is rethrown
            // naming the activity.
            mListener = (BaseJobFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
