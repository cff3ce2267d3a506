package app.voice.keyboard.common;

import android.view.View;

import com.veltatia.bangalivoicetypingkeyboard.activity.TakePermission;

/**
 * The main button: opens the input method picker once the keyboard is enabled, and before that
 * takes the enable step.
 */
public class EnableRootClickListener implements View.OnClickListener {

    public TakePermission activity;

    public EnableRootClickListener(TakePermission activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // "Choose" means the keyboard is enabled and only needs picking. Any other stored value
        // goes to the enable step.
        if (activity.preferenceHelper.getTakePermission().equals("Choose")) {
            activity.showInputMethodPicker();
        } else {
            new EnableContainerClickListener(activity).onClick(view);
        }
    }
}
