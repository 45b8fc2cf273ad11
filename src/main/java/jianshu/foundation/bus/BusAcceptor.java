package jianshu.foundation.bus;

import android.content.Context;

/**
 * An acceptor whose asynchronous jobs answer through a ResultListener; the bus hands it the
 * caller's AsyncCallResultListener wrapped as one.
 */
public abstract class BusAcceptor extends BusinessBusObject {

    public interface ResultListener {
        void onResult(String code, Object... args);
    }

    public BusAcceptor(String host) {
        super(host);
    }

    public abstract void doAsyncBusinessJob(Context context, String action, ResultListener listener, Object... args);

    public abstract void doAsyncURLJob(Context context, String url, ResultListener listener);

    @Override
    public final void doAsyncBusinessJob(Context context, String action, AsyncCallResultListener listener, Object... args) {
        doAsyncBusinessJob(context, action, wrap(listener), args);
    }

    @Override
    public final void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
        doAsyncURLJob(context, url, wrap(listener));
    }

    private static ResultListener wrap(AsyncCallResultListener listener) {
        return listener == null ? null : listener::asyncCallResult;
    }
}
