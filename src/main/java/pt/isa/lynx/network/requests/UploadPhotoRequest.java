/*
 * Uploads one photo file for a field operation job as a multipart post and reports the outcome in
 * an UploadPhotoEvent. The photo list and nextIndex play no part in the upload. They travel
 * unchanged into the event together with the file, so a receiver can tell which photo finished and
 * where in the list to continue.
 */
package pt.isa.lynx.network.requests;

import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.network.events.UploadPhotoEvent;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Network call for photo upload
 */
public class UploadPhotoRequest extends BaseNetworkJob {

    private final int jobId;
    private final File photoFile;
    private final List<Photo> photoList;
    private final int nextIndex;

    public UploadPhotoRequest(int jobId, File photoFile, List<Photo> photoList, int nextIndex) {
        super(new Params(PRIORITY_HIGH).requireNetwork());
        this.jobId = jobId;
        this.photoFile = photoFile;
        this.photoList = photoList;
        this.nextIndex = nextIndex;
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try {
            // The part is labelled with the MIME type image/jpg whatever the file actually
            // contains.
            response = sService.postPhotos(jobId, new TypedFile("image/jpg", photoFile));
        } catch (RetrofitError e) {
            // An HTTP error keeps its response for the event; with no response at all this returns
            // null.
            response = e.getResponse();
        }

        return response;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onPreRunning() {

    }

    @Override
    public void onJobPostResult(Response response) {

        // For a null response the event carries status 500, failure, an empty reason and no error;
        // otherwise status and reason come from the response, and the error is parsed only on
        // non-success.
        int statuscode = 500;
        boolean resultSuccess = false;
        String reason = "";
        pt.isa.lynx.network.models.Error error = null;
        if (response != null) {
            statuscode = response.getStatus();
            resultSuccess = isResponseSuccess(response);
            reason = response.getReason();
            if (!isResponseSuccess(response)) {
                error = getRequestError(response);
            }
        }

        postEvent(new UploadPhotoEvent(resultSuccess, statuscode, reason, error, photoFile, photoList, nextIndex));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is rethrown wrapped in a RuntimeException rather than answered with true
        // or false.
        throw new RuntimeException(throwable);
    }
}
