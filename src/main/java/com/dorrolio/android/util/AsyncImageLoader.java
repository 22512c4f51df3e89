/*
 * Decodes a picture file off the main thread, down-sampled so that it is not much larger than the
 * requested size, and shows it in the target ImageView. Subclasses that override onPostExecute
 * call super to keep the picture being set.
 */
package com.dorrolio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

public class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap> {
    private String imagePath;
    private ImageView imageView;
    private int reqWidth, reqHeight;

    public AsyncImageLoader(String imagePath, ImageView imageView, int reqWidth, int reqHeight) {
        this.imagePath = imagePath;
        this.imageView = imageView;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    /**
     * Reads only the picture's size first, then decodes it with the largest power-of-two sample
     * size that keeps both sides at least the requested size. Returns null when the file cannot
     * be decoded.
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * A null result leaves the ImageView as it was.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            imageView.setImageBitmap(result);
        }
    }
}
