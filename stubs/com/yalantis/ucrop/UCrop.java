/*
 * Stand-in for an image-cropping library, under the names that the app calls. It has no crop
 * screen: its UCropActivity cuts the largest centred rectangle of the asked aspect ratio out of
 * the source image and writes it to the destination in the asked format and quality.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final String EXTRA_SOURCE = "com.yalantis.ucrop.Source";
    public static final String EXTRA_OUTPUT = "com.yalantis.ucrop.Output";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final String EXTRA_RATIO_X = "com.yalantis.ucrop.RatioX";
    public static final String EXTRA_RATIO_Y = "com.yalantis.ucrop.RatioY";
    public static final String EXTRA_FORMAT = "com.yalantis.ucrop.Format";
    public static final String EXTRA_QUALITY = "com.yalantis.ucrop.Quality";
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    public Bundle extras = new Bundle();

    public UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_SOURCE, source);
        extras.putParcelable(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_RATIO_X, x);
        extras.putFloat(EXTRA_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.options);
        return this;
    }

    // Starts the crop for a result with request code REQUEST_CROP.
    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    // The cropped image's Uri in a RESULT_OK result.
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    // The error in a result with code RESULT_ERROR.
    public static Throwable getError(Intent intent) {
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {

        public Bundle options = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            options.putString(EXTRA_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            options.putInt(EXTRA_QUALITY, quality);
        }

        // Two flags of the crop screen, kept with the request; with no crop screen they change
        // nothing.
        public void setHideBottomControls(boolean hide) {
            options.putBoolean("com.yalantis.ucrop.HideBottomControls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", enabled);
        }
    }
}
