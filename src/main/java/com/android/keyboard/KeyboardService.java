/*
 * Runs the soft keyboard as an InputMethodService. onCreateInputView builds the qwerty and symbols
 * ActionKeyboards into the shared KeyboardConstants fields, inflates the LatinKeyboardView and
 * registers this service as its listener. onStartInputView, which runs after that view exists,
 * sets the enter key's icon from the editor's imeOptions and paints the stored wallpaper or
 * colour. onKey turns key codes into edits on the current InputConnection. Shift state lives on
 * the keyboard that is showing, and mode change switches between the two shared instances by
 * comparing references.
 */
package com.android.keyboard;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import app.input.core.util.KeyboardConstants;
import app.keyboard.ActionKeyboard;
import app.prefs.AppPreferences;

import com.veltatia.bangalivoicetypingkeyboard.R;

/**
 * The input method: shows the qwerty and symbols layouts in a LatinKeyboardView and sends its
 * keys to the editor.
 */
public class KeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    public LatinKeyboardView keyboardView;
    /**
     * Created in onCreateInputView, which must run before onStartInputView reads it.
     */
    public AppPreferences appPreferences;

    @Override
    public View onCreateInputView() {
        appPreferences = new AppPreferences(this);
        // Both layouts are rebuilt whenever the input view is recreated; the mode-change case and
        // the views tell them apart by reference to these static fields.
        KeyboardConstants.MAIN_KEYBOARD = new ActionKeyboard(this, R.xml.qwerty, R.integer.keyboard_normal);
        KeyboardConstants.symbolsKeyboard = new ActionKeyboard(this, R.xml.symbols, R.integer.keyboard_normal);
        // The layout's root must be a LatinKeyboardView, or this cast throws.
        keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboard(KeyboardConstants.MAIN_KEYBOARD);
        return keyboardView;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        ((ActionKeyboard) keyboardView.getKeyboard()).updateActionKeyIcon(editorInfo.imeOptions);
        // "keyboard" as the background colour means a saved wallpaper stands behind the keys.
        if (appPreferences.getBackgroundColor().equals("keyboard")) {
            keyboardView.setBackground(new BitmapDrawable(getResources(),
                    BitmapFactory.decodeFile(appPreferences.getSelectBackgroundImage())));
        } else {
            // Any stored value other than "keyboard" must parse as a colour: for example "#123456"
            // gives the opaque 0xFF123456, and an unparsable string makes parseColor throw
            // IllegalArgumentException.
            keyboardView.setBackgroundColor(Color.parseColor(appPreferences.getBackgroundColor()));
        }
        // Redraws every key so the new icon and background show together.
        keyboardView.invalidateAllKeys();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection inputConnection = getCurrentInputConnection();
        Keyboard keyboard = keyboardView.getKeyboard();
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Removes one character before the cursor and none after it.
                inputConnection.deleteSurroundingText(1, 0);
                break;
            case Keyboard.KEYCODE_SHIFT:
                // Toggles the state rather than setting it: shift stays on through several letters
                // until the key is pressed again.
                keyboardView.setShifted(!keyboard.isShifted());
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                // Any keyboard other than the main one counts as symbols, so this always swaps
                // back to the main layout.
                ActionKeyboard next = keyboard == KeyboardConstants.MAIN_KEYBOARD
                        ? KeyboardConstants.symbolsKeyboard : KeyboardConstants.MAIN_KEYBOARD;
                // Each layout has its own enter key, so its icon is refreshed before the layout is
                // shown.
                next.updateActionKeyIcon(getCurrentInputEditorInfo().imeOptions);
                keyboardView.setKeyboard(next);
                break;
            case Keyboard.KEYCODE_CANCEL:
                requestHideSelf(0);
                break;
            case -100:
                // LatinKeyboardView sends -100 for a long press on the cancel key.
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
                break;
            case 10:
                // ActionKeyboard stores "special" when the editor asks for an action on enter.
                if (appPreferences.getKeyboardType().equals("special")) {
                    // Only the action bits of imeOptions are passed on; for example
                    // IME_ACTION_SEND reaches the editor's action listener and no newline is
                    // committed.
                    inputConnection.performEditorAction(getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_MASK_ACTION);
                } else {
                    inputConnection.commitText("\n", 1);
                }
                break;
            default:
                // The code is cast straight to a char, and shift only upper-cases it: with shift
                // on, 'i' commits "I".
                String text = String.valueOf((char) primaryCode);
                inputConnection.commitText(keyboard.isShifted() ? text.toUpperCase() : text, 1);
        }
    }

    @Override
    public void onText(CharSequence text) {
        getCurrentInputConnection().commitText(text, 1);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
