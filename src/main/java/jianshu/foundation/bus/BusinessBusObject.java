package jianshu.foundation.bus;

import android.content.Context;

/**
 * A module's acceptor on the business bus: it answers the actions whose host (the part before the
 * first '/') is its name.
 */
public abstract class BusinessBusObject {

    public interface AsyncCallResultListener {
        void asyncCallResult(String action, Object... args);
    }

    private final String name;

    public BusinessBusObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object doBusinessJob(Context context, String action, Object... args);

    public abstract void doAsyncBusinessJob(Context context, String action, AsyncCallResultListener listener, Object... args);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);
}
