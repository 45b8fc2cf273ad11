// Stand-in for EToast2 (com.mic.etoast2, not on Maven Central), a toast that still shows when the system's are off: hands on to android.widget.Toast.
package com.mic.etoast2;

import android.app.Application;
import android.widget.Toast;

public class b {

    private static Application application;

    public static void a(Application app) {
        application = app;
    }

    public static void a(CharSequence text, int duration) {
        if (application != null) {
            Toast.makeText(application, text, duration).show();
        }
    }
}
