package app.voice.keyboard.common;

import android.view.View;

import com.veltatia.bangalivoicetypingkeyboard.activity.TakePermission;

/**
 * The enable step: marks the flow as "Enable" and opens the system's input method settings.
 */
public class EnableContainerClickListener implements View.OnClickListener {

    public TakePermission activity;

    public EnableContainerClickListener(TakePermission activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The state is set before settings open, so it already reads "Enable" when the user comes
        // back.
        AppState.setScreenState("Enable");
        activity.showInputMethodSettings();
    }
}
