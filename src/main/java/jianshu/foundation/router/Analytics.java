package jianshu.foundation.router;

import android.content.Context;

public class Analytics {

    public static Object navigate(Context context, String action, Object... args) {
        return Router.navigate(context, action, args);
    }
}
