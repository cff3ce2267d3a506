/*
 * Extends the platform Keyboard so that every key parsed from the layout XML is built as an
 * EdgeAwareKey, and the key whose first code is 10 is kept as enterKey. updateActionKeyIcon then
 * reads the action bits of the editor's imeOptions, swaps that key's icon, and stores "special" or
 * "normal" as the keyboard type in AppPreferences. Both constructors create appPreferences only
 * after the parent constructor returns, so updateActionKeyIcon must not run before construction
 * finishes.
 */
package app.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import app.prefs.AppPreferences;
import app.input.core.util.IconLoader;
import com.veltatia.bangalivoicetypingkeyboard.R;

public class ActionKeyboard extends Keyboard {

    /**
     * Assigned by createKeyFromXml while the parent constructor is still running; with no
     * initializer, Java leaves that value in place after super() returns. It stays null if no key
     * has code 10, and if several do, the last one parsed wins.
     */
    public Key enterKey;
    public Context context;
    public AppPreferences appPreferences;


    public ActionKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        this.context=context;

        initPreferences();
    }

    public ActionKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
        this.context=context;

        initPreferences();
    }

    /**
     * Each call builds a new AppPreferences over the same preferences file, so context must
     * already be set.
     */
    public final void initPreferences() {
        appPreferences = new AppPreferences(context);
    }

    public void updateActionKeyIcon(int imeOption) {
        if (enterKey != null) {
            int icon_resource = R.drawable.ic_keyboard_return;

            // With IME_FLAG_NO_ENTER_ACTION set no action case matches, so the plain return key is shown.
            switch (imeOption & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION)) {
                // DONE, GO, NEXT and SEND only clear the press preview and reach the shared icon
                // load after the switch, leaving any label untouched; SEARCH and default also
                // clear the label and return early. For example, GO combined with
                // IME_FLAG_NO_FULLSCREEN is masked down to GO alone.
                case EditorInfo.IME_ACTION_DONE:
                    appPreferences.setKeyboardType("special");
                    enterKey.iconPreview = null;
                    icon_resource = R.drawable.ic_keyboard_done;
                    break;
                case EditorInfo.IME_ACTION_GO:
                    appPreferences.setKeyboardType("special");
                    enterKey.iconPreview = null;
                    icon_resource = R.drawable.ic_keyboard_go;
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    appPreferences.setKeyboardType("special");
                    enterKey.iconPreview = null;
                    icon_resource = R.drawable.ic_keyboard_next;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    appPreferences.setKeyboardType("special");
                    icon_resource = R.drawable.ic_search;
                    enterKey.icon = IconLoader.load(context, icon_resource);
                    enterKey.label = null;
                    return;
                case EditorInfo.IME_ACTION_SEND:
                    appPreferences.setKeyboardType("special");
                    enterKey.iconPreview = null;
                    icon_resource = R.drawable.ic_keyboard_send;
                    break;
                default:
                    appPreferences.setKeyboardType("normal");
                    icon_resource = R.drawable.ic_keyboard_return;
                    enterKey.icon = IconLoader.load(context, icon_resource);
                    enterKey.label = null;
                    return;

            }

            enterKey.icon = IconLoader.load(context, icon_resource);
        }
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        EdgeAwareKey key = new EdgeAwareKey(res, parent, x, y, parser);

        // 10 is the newline character code; only the first code of each key is compared.
        if (key.codes[0] == 10) {
            enterKey = key;
        }

        return key;
    }

    public static class EdgeAwareKey extends Key {
        public EdgeAwareKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        /**
         * A key on a keyboard edge also accepts touches lying beyond that edge.
         */
        @Override
        public boolean isInside(int x, int y) {
            // Example: a key at x 0 with width 100 and EDGE_LEFT set. A touch at x -20 fails x >=
            // this.x but passes the edge clause (-20 <= 100), and -20 < 100 passes the right test,
            // so the key accepts it. Without edge flags, the left and top bounds are inclusive and
            // the right and bottom bounds exclusive, so two neighbouring keys never both claim
            // their shared border.
            final boolean edgeLeft = (edgeFlags & EDGE_LEFT) > 0;
            final boolean edgeRight = (edgeFlags & EDGE_RIGHT) > 0;
            final boolean edgeTop = (edgeFlags & EDGE_TOP) > 0;
            final boolean edgeBottom = (edgeFlags & EDGE_BOTTOM) > 0;

            if ((x >= this.x || edgeLeft && x <= this.x + this.width) && (x < this.x + this.width || edgeRight && x >= this.x) && (y >= this.y || edgeTop && y <= this.y + this.height) && (y < this.y + this.height || edgeBottom && y >= this.y)) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    }
