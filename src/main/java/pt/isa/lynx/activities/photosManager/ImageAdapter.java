/*
 * Supplies the photo grid with square thumbnail views built from the files of a list of Photo
 * records. Each getView decodes its file at a reduced sample size so many thumbnails fit in
 * memory. After photos are added or removed, the list is replaced from the host through
 * setPhotoList or updateAdaper, followed by notifyDataSetChanged. All host access, to views,
 * resources and popups, goes through the GenericActivity wrapper.
 */
package pt.isa.lynx.activities.photosManager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.utils.Utils;

public class ImageAdapter extends BaseAdapter {

    private GenericActivity context;
    private File dir = null;
    private List<Photo> photoList = null;
    private Integer imageSelected = null;

    // Constructor
    public ImageAdapter(GenericActivity context, List<Photo> photoList) {
        this.context = context;
        this.photoList = photoList;

        //Check if exists
        for(Photo photo : photoList) {

            if (photo.getPath()!=null) {

                File photo_file = new File(photo.getPath());
                if (!photo_file.exists())
                    photo.delete();
            }
        }
    }

    public int getCount() {
        // A null list counts as empty, though getItem and getView assume it is set.
        return photoList == null ? 0 : photoList.size();
    }

    public File getDir() {
        return dir;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }


    /**
     * Works on whatever adapter the host grid holds, which need not be this instance. It reloads
     * the list from storage so deleted photos drop out, and it is posted to the UI thread because
     * adapter changes must happen there.
     */
    public void updateAdaper()
    {
        context.runOnUiThread(new Runnable() {

            public void run() {
                ((ImageAdapter) context.GetGridView().getAdapter()).setPhotoList(context.GetPhotos());
                ((ImageAdapter) context.GetGridView().getAdapter()).notifyDataSetChanged();
                context.checkPhotos();
            }
        });


    }

    public Photo getItem(int position) {
        return photoList.get(position);
    }

    public long getItemId(int position) {
        // Uses the stored record's id as the row id.
        return photoList.get(position).getId();
    }

    public Integer getItemSelectedId() {
        return imageSelected;
    }


    /**
     * Decodes image and scales it to reduce memory consumption
     *
     * @param file
     * @return
     */
    private Bitmap decodeFile(File file) {
        // Two passes: the first reads only the image bounds into options without allocating
        // pixels, and the second decodes with the chosen sample size.
        try {
            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(file, options);

            // The new size we want to scale to
            final int REQUIRED_SIZE = 70;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles scale while halving once more still leaves both sides at least 70 pixels.
            // For 4000x3000 it stops at 32, since 4000/32/2 = 62 is under 70, and the decoder
            // returns about 125x93.
            while (true) {
                if (options.outWidth / scale / 2 < REQUIRED_SIZE
                        || options.outHeight / scale / 2 < REQUIRED_SIZE)
                    break;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            return decodeStream(file, options2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (OutOfMemoryError| NullPointerException e) {

            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.ShowPopupWarningMessage(R.string.error_title,R.string.photos_error_out_of_memory);
                }
            });
            e.printStackTrace();


        }

        return null;
    }

    /**
     * Each pass opens its own stream, which is closed even when decoding throws; a
     * FileNotFoundException from opening goes to the caller.
     */
    private Bitmap decodeStream(File file, BitmapFactory.Options options) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            Utils.closeStream(in);
        }
    }

    /**
     * Adds border to do creates a thumbnail effect
     *
     * @param source
     * @param size
     * @return
     */
    private Bitmap addBorder(Bitmap source, int size) {
        // The result is 2*size larger in each dimension with the source drawn centred, so 100x80
        // with size 5 gives 110x90 with a 5-pixel gray frame.
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap bitmapWithBorder = Bitmap.createBitmap(w + size * 2, h + size * 2, source.getConfig());
        Canvas canvas = new Canvas(bitmapWithBorder);
        canvas.drawColor(Color.GRAY);
        canvas.drawBitmap(source, size, size, null);

        return bitmapWithBorder;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ImageView imageView;
        int dip = 0;
        // Only a new view gets size, crop and padding; a recycled convertView keeps what it was
        // given when created.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(context.GetContext());
            //Scale image to 140dp
            int sizeDP = 140;
            Resources r = context.getResources();
            float densityScale = r.getDisplayMetrics().density;

            // Converts 140dp to pixels, rounded to nearest: density 2.0 gives 280, and 1.5 gives
            // 210.
            dip = (int) (sizeDP*densityScale +0.5f);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dip,dip);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);

            // setCropToPadding exists from API 16 on, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setCropToPadding(true);

            }


        } else {
            imageView = (ImageView) convertView;
        }

        Photo photo= photoList.get(position);

        if (photo!=null && photo.getPath()!=null) {

            File photoFile = new File(photo.getPath());

            //scale image to a smaller size, thus using less memory
            Bitmap bm = decodeFile(photoFile);

            imageView.setImageBitmap(bm);

            return imageView;

        }
        // Clears any image left over from the view's previous row when it is reused.
        imageView.setImageDrawable(null);
        return imageView;

    }

}
