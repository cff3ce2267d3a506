package app.voice.keyboard.common;

import android.content.Intent;

import com.veltatia.bangalivoicetypingkeyboard.activity.SplashActivity;
import com.veltatia.bangalivoicetypingkeyboard.activity.TakePermission;

/**
 * Runs after each focus change of the setup screen: once this keyboard is the default input
 * method, the splash screen's routing takes the user on, and setup closes.
 */
public class WindowFocusTask implements Runnable {

    public TakePermission activity;

    public WindowFocusTask(TakePermission activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The isFinishing check stops a second run after finish() from starting the splash screen
        // again.
        if (!activity.isFinishing() && activity.isDefaultKeyboard()) {
            activity.startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
        }
    }
}
