package app.input.core.util;

import app.keyboard.ActionKeyboard;

/**
 * The keyboards that the input method builds, so the views can tell which layout is showing.
 */
public class KeyboardConstants {

    /**
     * Both are set by KeyboardService.onCreateInputView and are null before the first input view
     * exists.
     */
    public static ActionKeyboard MAIN_KEYBOARD;
    public static ActionKeyboard symbolsKeyboard;
}
