/*
 * Starts the app under Robolectric the way a launcher would, then brings up the keyboard the way
 * the system would for a text field. The launcher Intent names the first activity, and the first
 * activity that it starts is built in turn. A KeyboardService is then created, its input view is
 * built, and input is started for a plain text field. The test prints the screen reached and the
 * keyboard's key labels instead of asserting, so it passes unless something throws.
 */
package com.veltatia.bangalivoicetypingkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;

import com.android.keyboard.KeyboardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a phone would: the host's part only. Run it with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every phone has a keyboard of its own as the default input method.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");

        // The manifest's launcher activity; a package with none would give null here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // Only the first activity that splash starts is followed, one screen deep.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());

        // create() runs only onCreate, so the input view is built by hand, as the system does
        // before it shows the keyboard.
        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        KeyboardView view = (KeyboardView) service.onCreateInputView();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = EditorInfo.TYPE_CLASS_TEXT;
        // Called after the view exists, so view.getKeyboard() below is read after input has
        // started.
        service.onStartInputView(editorInfo, false);
        StringBuilder keys = new StringBuilder("Keyboard keys:");
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Keys without a text label print their first key code in brackets.
            keys.append(' ').append(key.label != null ? key.label : "[" + key.codes[0] + "]");
        }
        System.out.println(keys);
    }
}
