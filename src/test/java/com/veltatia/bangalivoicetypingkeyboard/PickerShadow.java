package com.veltatia.bangalivoicetypingkeyboard;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * The host's input method picker: counts how often the app opens it.
 */
@Implements(InputMethodManager.class)
public class PickerShadow extends ShadowInputMethodManager {

    /**
     * Static, so it is shared by every test; SetupTest sets it back to 0 before each.
     */
    public static int shown;

    @Implementation
    protected void showInputMethodPicker() {
        shown++;
    }
}
