/*
 * Stand-in for an image-cropping library's crop screen (see UCrop.java): it crops at once, with no
 * UI, and returns RESULT_OK with the output Uri, or result code 96 with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT);
        try {
            InputStream in = getContentResolver().openInputStream((Uri) extras.getParcelable(UCrop.EXTRA_SOURCE));
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            if (source == null) {
                throw new IOException("The source is not an image");
            }
            float ratioX = extras.getFloat(UCrop.EXTRA_RATIO_X, 0);
            float ratioY = extras.getFloat(UCrop.EXTRA_RATIO_Y, 0);
            int width = source.getWidth();
            int height = source.getHeight();
            // The largest rectangle of the ratio that fits: the wider side is cut down.
            if (ratioX > 0 && ratioY > 0) {
                if (width * ratioY > height * ratioX) {
                    width = Math.round(height * ratioX / ratioY);
                } else {
                    height = Math.round(width * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            OutputStream out = getContentResolver().openOutputStream(output);
            cropped.compress(Bitmap.CompressFormat.valueOf(extras.getString(UCrop.EXTRA_FORMAT, "JPEG")),
                    extras.getInt(UCrop.EXTRA_QUALITY, 90), out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
