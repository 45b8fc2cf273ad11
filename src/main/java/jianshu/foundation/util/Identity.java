package jianshu.foundation.util;

import android.content.Context;

public class Identity {

    /**
     * The signed-in user's id as the user session holds it (found by name, like PkType in
     * PackageTypeManager); -1 when no one is signed in or there is no session.
     */
    public static long getUserId(Context context) {
        try {
            Class<?> cls = Class.forName("com.sybevik.jianshu.core.user.UserSessionManager");
            Object manager = cls.getMethod("getInstance").invoke(null);
            return (Long) cls.getMethod("getCurrentUserId").invoke(manager);
        } catch (Exception e) {
            return -1;
        }
    }
}
