/*
 * Draws an on-screen keyboard whose key backgrounds, text colour, icon tint and font come from
 * stored theme preferences, and adds a few shift and long-press rules on top of the platform
 * KeyboardView. Both constructors store the context and then call init, which builds the
 * preferences object and loads the font that onDraw uses later. On each draw, onDraw walks the
 * keys of the current keyboard. For each key it picks a background drawable from the press state,
 * border setting, theme type and theme name, and paints it over the key's rectangle. It then draws
 * either the key's label, passed through applyShiftCase, or its tinted icon. setShifted and
 * onLongPress change keyboard state or send text through the attached action listener.
 */
package com.android.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;

import app.keyboard.ActionKeyboard;
import app.prefs.AppPreferences;
import app.input.core.util.IconLoader;
import app.input.core.util.KeyboardConstants;

import com.veltatia.bangalivoicetypingkeyboard.R;

/**
 * A keyboard view that draws its keys with the selected theme's backgrounds, text color and font.
 */
public class LatinKeyboardView extends KeyboardView {

	/**
	 * Loaded once in init from the app's assets and applied to every label drawn in onDraw.
	 */
	public Typeface keyboardFont;
	/**
	 * Created in init; onDraw reads the foreground colour from it once per draw, and reads the
	 * border setting, theme type and theme name again for every key.
	 */
	public AppPreferences themeSettings;

	/**
	 * Assigned in each constructor before init runs, because init passes it to AppPreferences;
	 * onDraw also passes it to IconLoader and uses it to read the R.string.lang label.
	 */
	public Context context;

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// init must come after the context assignment above, since it reads this.context.
		init();
	}

	/**
	 * Same setup as the two-argument constructor, with a default style passed on to the platform
	 * view.
	 */
	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Only keyboards of type ActionKeyboard take the shift state; for any other keyboard the state
	 * is left unchanged and false is returned. After a change, every key is invalidated so onDraw
	 * redraws the labels through applyShiftCase with the new state.
	 */
	@Override
	public boolean setShifted(boolean shifted) {
		Keyboard currentKeyboard = getKeyboard();
		if (!(currentKeyboard instanceof ActionKeyboard)) {
			return false;
		}
		currentKeyboard.setShifted(shifted);
		invalidateAllKeys();
		return true;
	}

	/**
	 * Uppercases a label only while the keyboard is shifted, the label has fewer than three
	 * characters and its first character is lowercase. For example, "q" becomes "Q" and "ab"
	 * becomes "AB", while "abc", "ABC" and "1" come back unchanged; a null label is returned as
	 * null.
	 */
	public final CharSequence applyShiftCase(CharSequence label) {
		CharSequence newLabel = label;
		if (getKeyboard().isShifted() && newLabel != null && newLabel.length() < 3
				&& Character.isLowerCase(newLabel.charAt(0))) {
			newLabel = newLabel.toString().toUpperCase();
		}
		return newLabel;
	}

	/**
	 * Called from both constructors, so the preferences object and the label font are both set
	 * before any draw can happen.
	 */
	public final void init() {
		themeSettings = new AppPreferences(context);
		keyboardFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonttt.ttf");
	}

	/**
	 * Only delegates to the platform implementation.
	 */
	@Override
	public void setPreviewEnabled(boolean previewEnabled) {
		super.setPreviewEnabled(previewEnabled);
	}

	/**
	 * Handles three long-press cases itself and returns true to mark them handled: the cancel key
	 * sends code -100 to the listener, and on the symbols keyboard '0' types "+" and '*' types
	 * "#". Every other key falls through to the platform's long-press handling.
	 */
	@Override
	public boolean onLongPress(Keyboard.Key popupKey) {
		if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
			getOnKeyboardActionListener().onKey(-100, null);
			return true;
		} else if (popupKey.codes[0] == '0' && getKeyboard() == KeyboardConstants.symbolsKeyboard) {
			getOnKeyboardActionListener().onText("+");
			return true;
		} else if (popupKey.codes[0] == '*' && getKeyboard() == KeyboardConstants.symbolsKeyboard) {
			getOnKeyboardActionListener().onText("#");
			return true;
		} else {
			return super.onLongPress(popupKey);
		}
	}

	/**
	 * Paints every key itself without calling the platform's onDraw. Keys are drawn in list order,
	 * and each key gets its background first and then its label or icon, so text and icons sit on
	 * top of the background.
	 */
	@Override
	public void onDraw(Canvas canvas) {

		// Must hold a colour string that Color.parseColor accepts, such as "#RRGGBB". It is parsed
		// here for the text paint and again for each tinted icon, and parseColor throws on a value
		// it cannot read.
		String keyTxtColor = themeSettings.getForegroundColor();

		// Keeps the previous key's background when no theme branch below applies.
		Drawable keyDrawable = null;
		// Both sizes are read once per draw: the smaller one is used for multi-character labels
		// and the larger one for all other labels.
		int keyTextSize = getResources().getDimensionPixelSize(R.dimen.dp14);
		int labelTextSize = getResources().getDimensionPixelSize(R.dimen.dp18);
		// One paint is shared by every key in this draw; with CENTER alignment, drawText centres
		// each label on the x coordinate it is given.
		Paint textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.parseColor(keyTxtColor));
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(keyboardFont);
		textPaint.setStyle(Paint.Style.FILL);

		textPaint.setStrokeJoin(Paint.Join.ROUND);
		// Iterates the keys of whichever keyboard is currently set, so a keyboard must be attached
		// before the view draws.
		for (Keyboard.Key key : getKeyboard().getKeys()) {
			// Pressed keys skip all theme checks: modifier keys get one pressed background and all
			// other keys get another, whatever the theme or border setting.
			if (key.pressed) {
				int keyBackgroundDrawable = R.drawable.key_presed;
				if (key.modifier) {
					keyBackgroundDrawable = R.drawable.button_pressed;
				}
				keyDrawable = IconLoader.load(context, keyBackgroundDrawable);
			} else {
				// For unpressed keys the background depends, in order, on whether borders are
				// shown, then on the theme type, then on the theme name. Each named theme uses a
				// normal background for ordinary labelled keys, a dull background for labelled
				// function keys and for icon-only keys, and an enter background for the icon key
				// with code 10.
				if (themeSettings.getShowBorder().equals("show")) {
					if (themeSettings.getSelectThemeType().equals("theme")) {
						if (themeSettings.getThemeName().equals("Light_Gray")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_light_gray);
							if (key.label != null) {

								// Labels that count as function keys are the listed literal
								// strings, the localised R.string.lang text, and "-" only on a
								// modifier key. Matching is exact and case-sensitive, so "go"
								// would keep the normal background.
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_light_gray);
								}

							} else {
								// Keys without a label get the dull background, and the one whose
								// first code is 10, the newline character, takes the enter
								// background instead.
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_light_gray);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_light_gray);
								}
							}
						} else if (themeSettings.getThemeName().equals("Night_Rider")) {
							// Night_Rider and the named themes after it repeat the Light_Gray
							// rules, each with its own normal, dull and enter drawables.
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_night_rider);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_night_rider);
								}

							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_night_rider);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_night_rider);
								}
							}
						} else if (themeSettings.getThemeName().equals("Razzmatazz")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_razzmatazz);
							if (key.label != null) {

								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_razzmatazz);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_razzmatazz);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_razzmatazz);
								}
							}
						} else if (themeSettings.getThemeName().equals("Blue_Lagoon")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_blue_lagoon);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_blue_lagoon);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_blue_lagoon);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_blue_lagoon);
								}
							}
						} else if (themeSettings.getThemeName().equals("Rose_Taupe")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_rose_taupe);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_rose_taupe);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_rose_taupe);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_rose_taupe);
								}
							}
						} else if (themeSettings.getThemeName().equals("Fire_Engine_Red")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_fire_engine_red);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_fire_engine_red);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_fire_engine_red);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_fire_engine_red);
								}
							}
						} else if (themeSettings.getThemeName().equals("Brink_Pink")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_brink_pink);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_brink_pink);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_brink_pink);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_brink_pink);
								}
							}
						} else if (themeSettings.getThemeName().equals("Oxford_Blue")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_oxford_blue);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_oxford_blue);
								} else if (key.modifier && key.label.equals("-")) {
									// Loads the same dull background as the branch above, so a
									// modifier "-" key looks the same here as in the other named
									// themes.
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_oxford_blue);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_oxford_blue);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_oxford_blue);
								}
							}
						} else if (themeSettings.getThemeName().equals("Lucky_Point")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_lucky_point);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_lucky_point);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_lucky_point);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_lucky_point);
								}
							}
						} else if (themeSettings.getThemeName().equals("Royal_Blue")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_royal_blue);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_royal_blue);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_royal_blue);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_royal_blue);
								}
							}
						} else if (themeSettings.getThemeName().equals("Link_Water")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_link_water);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_link_water);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_link_water);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_link_water);
								}
							}
						} else if (themeSettings.getThemeName().equals("Gunmetal")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_gunmetal);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_gunmetal);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_gunmetal);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_gunmetal);
								}
							}
						} else if (themeSettings.getThemeName().equals("Studio")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_studio);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_studio);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_studio);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_studio);
								}
							}
						} else if (themeSettings.getThemeName().equals("Chambray")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_chambray);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_chambray);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_chambray);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_chambray);
								}
							}
						} else if (themeSettings.getThemeName().equals("Finlandia")) {
							keyDrawable = IconLoader.load(context,
									R.drawable.theme_normal_key_background_finlandia);
							if (key.label != null) {
								if (key.label.equals("ABC") || key.label.equals(",")
										|| key.label.equals("1/2") || key.label.equals("2/2")
										|| key.label.equals(".") || key.label.equals("123")
										|| key.label.equals("Next") || key.label.equals("Go")
										|| key.label.equals("Send") || key.label.equals("Done")
										|| key.label.equals(".com")
										|| key.label.equals(context.getResources().getString(
												R.string.lang))
										|| (key.modifier && key.label.equals("-"))) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_dull_key_background_finlandia);
								}
							} else {
								keyDrawable = IconLoader.load(context,
										R.drawable.theme_dull_key_background_finlandia);
								if (key.codes[0] == 10) {
									keyDrawable = IconLoader.load(context,
											R.drawable.theme_enter_key_background_finlandia);
								}
							}
						}
					} else if (themeSettings.getSelectThemeType().equals("custom_theme")) {
						// Custom themes use drawables that do not depend on a theme name: the
						// unpressed key background for ordinary keys and the normal button
						// background for listed labels and icon-only keys. Unlike the named
						// themes, this list leaves out the modifier "-" key, so that key keeps the
						// unpressed background.
						keyDrawable = IconLoader.load(context, R.drawable.key_unpresed);
						if (key.label != null) {

							if (key.label.equals("ABC") || key.label.equals(",")
									|| key.label.equals("1/2") || key.label.equals("2/2")
									|| key.label.equals(".") || key.label.equals("123")
									|| key.label.equals("Next") || key.label.equals("Go")
									|| key.label.equals("Send") || key.label.equals("Done")
									|| key.label.equals(".com")
									|| key.label.equals(context.getResources().getString(
											R.string.lang))) {
								keyDrawable = IconLoader.load(context, R.drawable.button_normal);
							}
						} else {
							keyDrawable = IconLoader.load(context, R.drawable.button_normal);
							if (key.codes[0] == 10) {
								keyDrawable = IconLoader.load(context, R.drawable.button_normal);
							}
						}
					}
				} else {
					// With borders hidden, the theme type and name are not checked; the background
					// is picked only by the modifier flag.
					int borderlessDrawable = R.drawable.key_presed_not_show_boarder;
					if (key.modifier) {
						borderlessDrawable = R.drawable.button_pressed_not_show_boarder;
					}
					keyDrawable = IconLoader.load(context, borderlessDrawable);
				}
			}

			// The background fills the key's whole rectangle. For example, a key at (10, 50) that
			// is 100 by 60 gets bounds (10, 50, 110, 110).
			// If no branch has assigned a drawable yet (for example, on the first key with an
			// unmatched theme), setBounds throws. The catch logs the error and drawing continues
			// with the key's label or icon.
			try {
				keyDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				keyDrawable.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("msg", "drawable.setBounds " + e.getMessage());
			}

			// Computed once per key so that the shift rule applies both to the length test below
			// and to the drawn text; it is null for keys that have no label.
			final String label = key.label == null ? null : applyShiftCase(key.label).toString();

			// Keys with a label never draw their icon, even if one is set.
			if (key.label != null) {
				// Multi-character labels on keys with a single code are drawn at the smaller key
				// text size.
				if (label.length() > 1 && key.codes.length < 2) {
					textPaint.setTextSize(keyTextSize);
					textPaint.setTypeface(keyboardFont);
					textPaint.setShadowLayer(1, 0, 0, Color.parseColor("#d0d0d0"));
					// The baseline sits 10 pixels below the key's vertical middle, and the halves
					// use integer division. A key at y 50 with height 60 gets baseline 50 + 30 +
					// 10 = 90, and a key at x 10 with width 101 centres at 10 + 50 = 60.
					canvas.drawText(label, key.x + key.width / 2, key.y + key.height / 2
							+ 10, textPaint);
					// Clears the shadow on the shared paint once the text is drawn, so the paint
					// leaves this branch without a shadow.
					textPaint.setShadowLayer(0, 0, 0, 0);
				} else {
					textPaint.setTextSize(labelTextSize);
					textPaint.setTypeface(keyboardFont);
					// Every other labelled key is drawn at the larger label size, using the same
					// theme colour and a light grey shadow.
					textPaint.setShadowLayer(1, 0, 0, Color.parseColor("#d0d0d0"));
					if (canvas != null)
						canvas.drawText(label, key.x + key.width / 2, key.y + key.height / 2 + 10,
								textPaint);
					textPaint.setShadowLayer(0, 0, 0, 0);
				}
			} else {

				// A key with neither a label nor an icon throws inside this try; the catch prints
				// the stack trace and that key shows only its background.
				try {
					// Centres the icon at its intrinsic size. A key at x 10 with width 100 and a
					// 40 pixel icon gives left 10 + 30 = 40 and right 40 + 40 = 80, and the
					// vertical bounds follow the same rule.
					key.icon.setBounds(
							key.x + (key.width - key.icon.getIntrinsicWidth()) / 2,
							key.y + (key.height - key.icon.getIntrinsicHeight()) / 2,
							key.x + (key.width - key.icon.getIntrinsicWidth()) / 2
									+ key.icon.getIntrinsicWidth(),
							key.y + (key.height - key.icon.getIntrinsicHeight()) / 2
									+ key.icon.getIntrinsicHeight());
					// The space key, code 32, replaces the centred bounds with a stretched box
					// inset 25 pixels on each side and ending 10 pixels above the key's bottom; a
					// key at x 10 with width 200 spans 35 to 185.
					if (key.codes[0] == 32) {
						key.icon.setBounds(key.x + 25, key.y, key.x + key.width - 25, key.y
								+ key.height - 10);
					}

					// The tint is chosen with the same border and theme checks as the background.
					// SRC_ATOP recolours only the icon's drawn pixels, so its shape and
					// transparency stay the same.
					if (!themeSettings.getShowBorder().equals("show")) {
						key.icon.setColorFilter(Color.parseColor(keyTxtColor), PorterDuff.Mode.SRC_ATOP);
					} else if (themeSettings.getSelectThemeType().equals("theme")) {
						// Within named themes, every icon except enter takes the foreground
						// colour. The enter icon takes the foreground colour on Night_Rider and a
						// fixed colour on every other theme.
						if (key.codes[0] != 10) {
							key.icon.setColorFilter(Color.parseColor(keyTxtColor), PorterDuff.Mode.SRC_ATOP);
						} else {
							if (themeSettings.getThemeName().equals("Night_Rider")) {
								key.icon.setColorFilter(Color.parseColor(keyTxtColor), PorterDuff.Mode.SRC_ATOP);
							} else if (themeSettings.getThemeName().equals("Oxford_Blue")) {
								key.icon.setColorFilter(Color.parseColor("#282C2D"), PorterDuff.Mode.SRC_ATOP);
							} else if (themeSettings.getThemeName().equals("Link_Water")) {
								key.icon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
							} else {
								key.icon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
							}
						}
					} else if (themeSettings.getSelectThemeType().equals("custom_theme")) {
						key.icon.setColorFilter(Color.parseColor(keyTxtColor), PorterDuff.Mode.SRC_ATOP);
					}
					// If borders are shown and the theme type matches neither value above, no
					// filter is set in this pass, so the icon draws with whatever filter its
					// drawable already holds.
					key.icon.draw(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
