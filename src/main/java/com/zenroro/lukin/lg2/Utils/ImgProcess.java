package com.zenroro.lukin.lg2.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks picked images before they are shown or uploaded.
 */
public class ImgProcess {
    /**
     * Longest side, in pixels, that a compressed image keeps at most.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Reads the picked image's file, writes a smaller JPEG of it into the app's cache and returns
     * that file's Uri, or null when the image can't be read or written.
     */
    public static Uri newcompressUri(Image image, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        // Halve the size until the longest side fits.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile("img", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.d("tag", "compress failed: " + e.getMessage());
            return null;
        }
    }
}
