/*
 * Drives KeyboardService the way the framework does. HostedKeyboardService supplies a real
 * EditText's InputConnection and a chosen EditorInfo, and startInput calls onCreateInputView and
 * then onStartInputView in the framework's order. The tests send codes through onKey and check the
 * editor's text. They also check enter icons, long presses, key hit areas, the per-theme key
 * drawing recorded by the Canvas shadow, and the view's background. PickerShadow counts how often
 * the input method picker is shown.
 */
package com.veltatia.bangalivoicetypingkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import app.input.core.util.KeyboardConstants;
import app.keyboard.ActionKeyboard;
import app.prefs.AppPreferences;

import com.android.keyboard.KeyboardService;
import com.android.keyboard.LatinKeyboardView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keyboard, driven as the system drives an input method. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class KeyboardServiceTest {

    /** The system's side: the focused editor's connection and its EditorInfo. */
    public static class HostedKeyboardService extends KeyboardService {
        /**
         * Taken from the editor's onCreateInputConnection, so committed text lands in the
         * EditText.
         */
        InputConnection connection;
        EditorInfo editorInfo;

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }

        @Override
        public EditorInfo getCurrentInputEditorInfo() {
            return editorInfo;
        }
    }

    Application app;
    AppPreferences prefs;
    HostedKeyboardService service;
    LatinKeyboardView view;
    EditText editor;
    /**
     * Set by the editor's action listener to the last action id the keyboard performed.
     */
    int performedAction;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // The count is static, so it is reset before each test to start from 0.
        PickerShadow.shown = 0;
    }

    void startInput(int imeOptions) {
        // A fresh service per call, so a second startInput in one test rebuilds both keyboards and
        // rereads the preferences.
        service = Robolectric.buildService(HostedKeyboardService.class).create().get();
        editor = new EditText(app);
        editor.setOnEditorActionListener((v, actionId, event) -> {
            performedAction = actionId;
            return true;
        });
        service.editorInfo = new EditorInfo();
        service.editorInfo.imeOptions = imeOptions;
        // The connection is built with a separate EditorInfo; the service takes imeOptions only
        // from service.editorInfo.
        service.connection = editor.onCreateInputConnection(new EditorInfo());
        view = (LatinKeyboardView) service.onCreateInputView();
        service.onStartInputView(service.editorInfo, false);
    }

    /**
     * Each code is sent as the primary code and as the only entry of keyCodes.
     */
    void type(int... codes) {
        for (int code : codes) {
            service.onKey(code, new int[]{code});
        }
    }

    /**
     * Finds the first key whose primary code matches and throws if the layout showing has none.
     */
    Keyboard.Key key(int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void typesLettersShiftedLettersDeletesAndSymbols() {
        startInput(EditorInfo.IME_ACTION_NONE);
        // 'h' commits "h" and shift turns on, so the q key's label is drawn as "Q".
        type('h', Keyboard.KEYCODE_SHIFT);
        assertEquals("Q", view.applyShiftCase(key('q').label).toString());
        // 'i' commits "I", shift turns off, 'x' commits "x" and delete removes it, leaving "hI".
        type('i', Keyboard.KEYCODE_SHIFT, 'x', Keyboard.KEYCODE_DELETE);
        type(Keyboard.KEYCODE_MODE_CHANGE);
        assertSame(KeyboardConstants.symbolsKeyboard, view.getKeyboard());
        type('5', Keyboard.KEYCODE_MODE_CHANGE);
        assertSame(KeyboardConstants.MAIN_KEYBOARD, view.getKeyboard());
        // '5' came from the symbols layout; after switching back, the space and 'a' give "hI5 a".
        type(' ', 'a');
        assertEquals("hI5 a", editor.getText().toString());
    }

    @Test
    public void enterFollowsTheEditorsAction() {
        startInput(EditorInfo.IME_ACTION_SEND);
        // With SEND in imeOptions, the enter key shows the send icon.
        assertEquals(R.drawable.ic_keyboard_send, shadowOf(((ActionKeyboard) view.getKeyboard()).enterKey.icon).getCreatedFromResId());
        // Enter performs the editor's SEND action and commits nothing, so the text stays "a".
        type('a', 10);
        assertEquals(EditorInfo.IME_ACTION_SEND, performedAction);
        assertEquals("a", editor.getText().toString());

        startInput(EditorInfo.IME_ACTION_NONE);
        assertEquals(R.drawable.ic_keyboard_return, shadowOf(((ActionKeyboard) view.getKeyboard()).enterKey.icon).getCreatedFromResId());
        // With no action, enter commits a newline between the letters.
        type('a', 10, 'b');
        assertEquals("a\nb", editor.getText().toString());
    }

    @Test
    public void longPressesOpenThePickerAndTypePlusAndHash() {
        startInput(EditorInfo.IME_ACTION_NONE);
        // A long press on the cancel key opens the picker once.
        assertTrue(view.onLongPress(key(Keyboard.KEYCODE_CANCEL)));
        assertEquals(1, PickerShadow.shown);
        type(Keyboard.KEYCODE_MODE_CHANGE);
        // On the symbols layout, a long press on '0' commits "+" and one on '*' commits "#".
        assertTrue(view.onLongPress(key('0')));
        assertTrue(view.onLongPress(key('*')));
        assertEquals("+#", editor.getText().toString());
    }

    @Test
    public void edgeKeysTakeTouchesBeyondTheirEdge() {
        startInput(EditorInfo.IME_ACTION_NONE);
        Keyboard.Key q = key('q');
        Keyboard.Key w = key('w');
        Keyboard.Key enter = key(10);
        // q is an edge key, so a touch 20 px to its left still hits it, while its right edge
        // itself does not.
        assertTrue(q.isInside(q.x - 20, q.y - 5));
        assertFalse(q.isInside(q.x + q.width, q.y + 1));
        // w is not on an edge, so even 1 px to its left is outside it.
        assertFalse(w.isInside(w.x - 1, w.y + 1));
        // Enter sits on the right and bottom edges, so touches past both still hit it.
        assertTrue(enter.isInside(enter.x + enter.width + 20, enter.y + enter.height + 5));
    }

    /**
     * Kept so the text history is read from the canvas of the most recent draw.
     */
    Canvas canvas;

    /** The background drawn for each key, in key order. */
    List<String> drawnBackgrounds() {
        canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        view.onDraw(canvas);
        List<String> names = new ArrayList<>();
        // The Canvas shadow describes each drawing call on its own line; a line naming a drawable
        // other than an ic_ icon is a key background, and +9 skips the "drawable/" prefix.
        for (String line : shadowOf(canvas).getDescription().split("\n")) {
            if (line.contains("drawable/") && !line.contains("drawable/ic_")) {
                names.add(line.substring(line.indexOf("drawable/") + 9));
            }
        }
        return names;
    }

    @Test
    public void keysAreDrawnPerTheStoredTheme() {
        startInput(EditorInfo.IME_ACTION_NONE);
        List<Keyboard.Key> keys = view.getKeyboard().getKeys();
        int letter = keys.indexOf(key('q'));
        int numbers = keys.indexOf(key(Keyboard.KEYCODE_MODE_CHANGE));
        int enter = keys.indexOf(key(10));
        int shift = keys.indexOf(key(Keyboard.KEYCODE_SHIFT));

        // The theme name picks each background by key kind, ending in night_rider: normal for
        // letters, dull for the mode key, enter for enter.
        prefs.setThemeName("Night_Rider");
        List<String> drawn = drawnBackgrounds();
        // Exactly one background is drawn for each key.
        assertEquals(keys.size(), drawn.size());
        assertEquals("theme_normal_key_background_night_rider", drawn.get(letter));
        assertEquals("theme_dull_key_background_night_rider", drawn.get(numbers));
        assertEquals("theme_enter_key_background_night_rider", drawn.get(enter));
        // A label is drawn once, at one size, and not again over itself.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            labels.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        // Each label, such as the mode key's "123", is drawn exactly once.
        assertEquals(1, Collections.frequency(labels, "123"));
        assertEquals(1, Collections.frequency(labels, "q"));

        // The custom theme type takes precedence over the theme name: letters use key_unpresed and
        // the other keys use button_normal.
        prefs.setSelectThemeType("custom_theme");
        drawn = drawnBackgrounds();
        assertEquals("key_unpresed", drawn.get(letter));
        assertEquals("button_normal", drawn.get(numbers));
        assertEquals("button_normal", drawn.get(enter));

        // Hiding the border switches letters and special keys to their not_show_boarder variants.
        prefs.setShowBorder("hide");
        drawn = drawnBackgrounds();
        assertEquals("key_presed_not_show_boarder", drawn.get(letter));
        assertEquals("button_pressed_not_show_boarder", drawn.get(shift));
    }

    @Test
    public void backgroundIsTheStoredWallpaperOrColour() throws Exception {
        File wallpaper = new File(app.getFilesDir(), "Image_2.jpg");
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            // A 300 × 240 image stored in the files folder.
            Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        prefs.setBackgroundColor("keyboard");
        prefs.setSelectBackgroundImage(wallpaper.getAbsolutePath());
        startInput(EditorInfo.IME_ACTION_NONE);
        // The wallpaper is decoded from the stored path, so the background's bitmap is 300 px
        // wide.
        assertEquals(300, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());

        prefs.setBackgroundColor("#123456");
        startInput(EditorInfo.IME_ACTION_NONE);
        // A colour string gives a ColorDrawable, with full alpha added to "#123456".
        assertEquals(0xFF123456, ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
    }
}
