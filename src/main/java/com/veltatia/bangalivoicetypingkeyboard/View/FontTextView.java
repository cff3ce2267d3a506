/*
 * Each instance loads fonts/fonttt.ttf from the app's assets in its one constructor, which takes
 * the attributes that layout inflation supplies.
 */
package com.veltatia.bangalivoicetypingkeyboard.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's own font.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fonttt.ttf"));
    }
}
