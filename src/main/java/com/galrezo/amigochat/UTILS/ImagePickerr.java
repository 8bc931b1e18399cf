package com.galrezo.amigochat.UTILS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

public class ImagePickerr {

    /**
     * The picture picked in the gallery, read from the result's data Uri, or null when nothing was
     * picked or it can't be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK || imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
            return null;
        }
        try (InputStream stream = context.getContentResolver().openInputStream(imageReturnedIntent.getData())) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            Log.d("ImagePickerr", "getImageFromResult: " + e.getMessage());
            return null;
        }
    }
}
