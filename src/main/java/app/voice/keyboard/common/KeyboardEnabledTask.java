package app.voice.keyboard.common;

import com.veltatia.bangalivoicetypingkeyboard.activity.TakePermission;

/**
 * Runs once the keyboard has just been enabled: lets the user choose it in the picker.
 */
public class KeyboardEnabledTask implements Runnable {

    public TakePermission activity;

    public KeyboardEnabledTask(TakePermission activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing is stored, so each run opens the picker again.
        activity.showInputMethodPicker();
    }
}
