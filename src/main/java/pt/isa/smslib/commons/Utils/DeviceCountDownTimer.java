/*
 * Runs an Android countdown that, when it expires, reports a result timeout to the message
 * listener and then stops the given broadcast; intermediate ticks do nothing.
 */
package pt.isa.smslib.commons.Utils;

import android.os.CountDownTimer;

import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.IMessageListener;

public class DeviceCountDownTimer<T extends IBroadcast> extends CountDownTimer {
    private IMessageListener listener;

    private T mBroacast;

    public DeviceCountDownTimer(long startTime, long interval, IMessageListener listener, T broadcast)
    {
        super(startTime, interval);
        this.listener = listener;
        this.mBroacast = broadcast;
    }

    @Override
    public void onFinish() {
        // Either collaborator may be null, and each one is skipped independently of the other.
        if(listener != null)
            listener.onSmsResultTimeout();
        if(mBroacast != null)
            mBroacast.StopBroadcast();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
