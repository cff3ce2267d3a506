/*
 * Stand-in for an image-cropping library, under the names that the app calls. It has no crop
 * screen: its CropActivity cuts the largest centred rectangle of the asked aspect ratio out of the
 * source image and writes it to the destination in the asked format and quality.
 */
package c.m.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class i {

    public static final String EXTRA_SOURCE = "c.m.a.Source";
    public static final String EXTRA_OUTPUT = "c.m.a.Output";
    public static final String EXTRA_ERROR = "c.m.a.Error";
    public static final String EXTRA_RATIO_X = "c.m.a.RatioX";
    public static final String EXTRA_RATIO_Y = "c.m.a.RatioY";
    public static final String EXTRA_FORMAT = "c.m.a.Format";
    public static final String EXTRA_QUALITY = "c.m.a.Quality";
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    public Bundle extras = new Bundle();

    public i(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_SOURCE, source);
        extras.putParcelable(EXTRA_OUTPUT, destination);
    }

    // A crop request from source to destination.
    public static i d(Uri source, Uri destination) {
        return new i(source, destination);
    }

    // The aspect ratio of the crop.
    public i g(float x, float y) {
        extras.putFloat(EXTRA_RATIO_X, x);
        extras.putFloat(EXTRA_RATIO_Y, y);
        return this;
    }

    public i h(a_2 options) {
        extras.putAll(options.options);
        return this;
    }

    // Starts the crop for a result with request code 69.
    public void e(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    // The cropped image's Uri in a RESULT_OK result.
    public static Uri c(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    // The error in a result with code 96.
    public static Throwable a(Intent intent) {
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    public static class a_2 {

        public Bundle options = new Bundle();

        public void b(Bitmap.CompressFormat format) {
            options.putString(EXTRA_FORMAT, format.name());
        }

        public void c(int quality) {
            options.putInt(EXTRA_QUALITY, quality);
        }

        // Two flags of the crop screen, kept with the request; with no crop screen they change
        // nothing.
        public void e(boolean flag) {
            options.putBoolean("c.m.a.FlagE", flag);
        }

        public void d(boolean flag) {
            options.putBoolean("c.m.a.FlagD", flag);
        }
    }
}
