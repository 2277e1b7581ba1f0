package pt.isa.lynx.network.requests;

import android.os.Handler;
import android.os.Looper;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.BaseEvent;
import pt.isa.lynx.network.services.LynxService;

/**
 * Base for the queued jobs: doBackgroundJob runs on the queue's thread, then onJobPostResult runs
 * on the main thread with its result, so the events it posts reach subscribers there. T is the
 * type of the background result.
 */
public abstract class BaseBackGroundJob<T> extends Job {

    public static final int PRIORITY_HIGH = 1000;

    /**
     * The API service, taken from SessionsManager on every run because setRestAdapter replaces it.
     */
    protected static LynxService sService;

    protected BaseBackGroundJob(Params params) {
        super(params);
    }

    public abstract boolean canPostResult();

    public abstract void postEvent(BaseEvent event);

    public abstract void onPreRunning();

    public abstract T doBackgroundJob() throws IOException;

    public abstract void onJobPostResult(T result);

    @Override
    public void onRun() throws Throwable {
        sService = SessionsManager.getInstance().getLynxService();
        onPreRunning();
        final T result = doBackgroundJob();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onJobPostResult(result);
            }
        });
    }

    @Override
    protected void onCancel() {
    }
}
