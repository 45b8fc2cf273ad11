package jianshu.foundation;

import android.content.Context;

public class FoundationContextHolder {

    public static Context getContext() {
        return AppState.getContext();
    }
}
