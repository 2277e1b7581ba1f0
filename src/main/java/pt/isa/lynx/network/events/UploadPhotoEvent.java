/*
 * Carries a File result for an uploaded photo, with a reason phrase, the list of local Photo
 * records and the index concerned.
 */
package pt.isa.lynx.network.events;

import java.io.File;
import java.util.List;

import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.network.models.Error;

public class UploadPhotoEvent extends BaseEvent<File> {

    public UploadPhotoEvent(boolean isSuccess, int statusCode, String reasonPhrase, Error error, File result, List<Photo> list, int actualListIndex) {
        super(isSuccess, statusCode, reasonPhrase, result, error, list, actualListIndex);
    }
}
