package jianshu.foundation;

import android.content.Context;

/**
 * Called first by the application: the foundation's helpers read the app context from AppState.
 */
public class FoundationInit {

    public static void init(Context context) {
        AppState.setContext(context);
    }
}
