package com.norsaro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures the app takes or makes, kept in its own pictures folder on external storage.
 */
public class FileStorage {

    private Context context;

    public FileStorage(Context context) {
        this.context = context;
    }

    public boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder's path, ending in "/".
     */
    public String getStorageDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/";
    }

    /**
     * Decodes the picture at path, scaled down by a power of two until it fits width x height.
     */
    public Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to path as PNG; a failed write is only printed.
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
