package jianshu.foundation.util;

import android.content.Context;
import android.view.View;

/**
 * Hides the soft keyboard (through KeyboardUtil).
 */
public class KeyboardHelper {

    public static void hideKeyboard(View view) {
        KeyboardUtil.hideKeyboard(view);
    }

    public static void hideKeyboard(Context context) {
        KeyboardUtil.hideKeyboard(context);
    }
}
