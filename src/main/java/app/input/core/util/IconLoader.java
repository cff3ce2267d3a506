package app.input.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads the drawables that the keyboard draws: key backgrounds and the enter key's icons.
 */
public class IconLoader {

    /**
     * Resolved against the context's theme, so theme attributes in the drawable take that theme's
     * values.
     */
    public static Drawable load(Context context, int drawableResId) {
        return context.getResources().getDrawable(drawableResId, context.getTheme());
    }
}
