/*
 * Drives the app's first-run flow under Robolectric: the splash screen's routing, the step that
 * enables and then chooses the keyboard, the microphone permission step, and the home screen. Each
 * route is checked by reading the Intent that an activity asked to start from its shadow, so the
 * started screen is never itself run. The tests share state through the secure settings' default
 * input method, AppPreferences values and the static PickerShadow counter. setUp resets that state
 * so that every test begins with setup unfinished.
 */
package com.veltatia.bangalivoicetypingkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.permissions.PermissionRunnable;
import app.prefs.AppPreferences;
import app.voice.keyboard.common.AppState;

import com.android.keyboard.KeyboardService;
import com.veltatia.bangalivoicetypingkeyboard.activity.CustomThemeActivity;
import com.veltatia.bangalivoicetypingkeyboard.activity.MainActivity;
import com.veltatia.bangalivoicetypingkeyboard.activity.SplashActivity;
import com.veltatia.bangalivoicetypingkeyboard.activity.TakePermission;
import com.veltatia.bangalivoicetypingkeyboard.activity.VoiceTypingActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Launch, keyboard setup, the microphone step and home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class SetupTest {

    /**
     * Component id under which the system records this app's KeyboardService; once
     * DEFAULT_INPUT_METHOD holds it, the keyboard counts as chosen.
     */
    static final String THIS_KEYBOARD = "com.veltatia.bangalivoicetypingkeyboard/com.android.keyboard.KeyboardService";

    Application app;
    AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Built on the same Application as the activities, so the values they store can be read
        // back here.
        prefs = new AppPreferences(app);
        // A static field outlives each test, so it is zeroed to make the counts asserted below
        // absolute.
        PickerShadow.shown = 0;
        AppState.setScreenState("Splash");
        // Another keyboard is the default, so this app's keyboard is not chosen and launch is
        // routed to setup.
        setDefaultKeyboard("com.android.inputmethod.latin/.LatinIME");
    }

    void setDefaultKeyboard(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    /**
     * Class name of the next Intent that the activity started; it throws NullPointerException if
     * nothing was started.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    Intent launch() {
        // Each call builds a new SplashActivity through create, start and resume, so its routing
        // runs again against the current settings and preferences.
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void launchCopiesTheDictionaryAndRoutesBySetupState() throws Exception {
        File databases = new File(app.getFilesDir().getParent(), "databases");
        databases.mkdirs();
        // A leftover file that the launch must delete.
        File old = new File(databases, "eng_dic1");
        assertTrue(old.createNewFile());

        // The first launch routes to setup and also replaces the leftover file with a
        // byte-for-byte copy of the eng_dic asset.
        assertEquals(TakePermission.class.getName(), launch().getComponent().getClassName());
        assertFalse(old.exists());
        try (InputStream asset = app.getAssets().open("eng_dic")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(databases, "eng_dic").toPath()));
        }

        // With no default keyboard at all, setup starts too.
        setDefaultKeyboard(null);
        assertEquals(TakePermission.class.getName(), launch().getComponent().getClassName());
        setDefaultKeyboard(THIS_KEYBOARD);
        // With this keyboard as default and neither skip nor permission stored, splash opens the
        // microphone step, marked by the extra "screen" set to "permission".
        Intent permission = launch();
        assertEquals(VoiceTypingActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals("permission", permission.getStringExtra("screen"));
        // Either a stored skip or a stored grant sends the user home.
        prefs.setSkip("skip");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // The skip is cleared first, so the second route depends on the grant alone.
        prefs.setSkip("");
        prefs.setPermission("granted");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void setupAsksToEnableThenChoosesTheKeyboardAndMovesOn() {
        // setup() runs the activity through resume, which shows the enable dialog.
        ActivityController<TakePermission> controller = Robolectric.buildActivity(TakePermission.class).setup();
        TakePermission activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK closes the dialog and opens the system's input method settings.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The user enables the keyboard in the system's settings and comes back.
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), KeyboardService.class.getName(), "Bangla", null)));
        // Resuming again re-reads the enabled list, which now holds the keyboard, so the screen
        // switches to the choose step and stores "Choose".
        controller.pause().resume();
        assertEquals(app.getString(R.string.CHOOSE_HINDI_KEYBOARD), activity.permissionText.getText().toString());
        assertEquals("Choose", prefs.getTakePermission());
        // The picker opens once by itself within 500 ms of resuming, through work posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, PickerShadow.shown);
        // Tapping the screen opens the picker a second time.
        activity.enableRoot.performClick();
        assertEquals(2, PickerShadow.shown);

        // With no default keyboard at all, a focus change keeps setup open.
        setDefaultKeyboard(null);
        // The focus handler checks the default keyboard after a delay, so the looper is idled
        // before asserting.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(activity.isFinishing());

        // The user picks it, and the next focus change moves on.
        setDefaultKeyboard(THIS_KEYBOARD);
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once the keyboard is chosen, the screen goes back to splash and finishes.
        assertEquals(SplashActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void microphoneStepStoresTheGrantOrTheSkipAndGoesHome() {
        VoiceTypingActivity activity = Robolectric.buildActivity(VoiceTypingActivity.class).setup().get();
        activity.findViewById(R.id.btnPermission).performClick();
        // Robolectric records the request instead of showing a system dialog, so the result is fed
        // back to the activity by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", prefs.getPermission());
        assertEquals(MainActivity.class.getName(), next(activity));

        VoiceTypingActivity skipped = Robolectric.buildActivity(VoiceTypingActivity.class).setup().get();
        skipped.findViewById(R.id.btnSkip).performClick();
        // The skip path stores "skip" and goes home without any permission request.
        assertEquals("skip", prefs.getSkip());
        assertEquals(MainActivity.class.getName(), next(skipped));
    }

    @Test
    public void permissionRequestsGoThroughInterceptorOrPackageManager() {
        VoiceTypingActivity activity = Robolectric.buildActivity(VoiceTypingActivity.class).setup().get();
        // An interceptor that returns true takes over the request, so nothing reaches the
        // activity; the finally block clears the static field so that later tests use the normal
        // path.
        AppPreferences.permissionInterceptor = (a, permissions, requestCode) -> true;
        try {
            activity.findViewById(R.id.btnPermission).performClick();
            assertNull(shadowOf(activity).getLastRequestedPermission());
        } finally {
            AppPreferences.permissionInterceptor = null;
        }

        // Before Android M the grant is read from the package manager.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Run directly, with no request-result callback, it still stores "granted".
        new PermissionRunnable(new String[]{Manifest.permission.RECORD_AUDIO}, activity,
                VoiceTypingActivity.RECORD_AUDIO_REQUEST).run();
        assertEquals("granted", prefs.getPermission());
    }

    @Test
    public void homeOpensCustomiseThemes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnCustomiseThemes).performClick();
        assertEquals(CustomThemeActivity.class.getName(), next(activity));
    }
}
