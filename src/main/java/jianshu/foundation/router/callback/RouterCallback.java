package jianshu.foundation.router.callback;

import jianshu.foundation.bus.BusinessBusObject;

/**
 * The answer of a module called through Router.invokeForResult.
 */
public interface RouterCallback extends BusinessBusObject.AsyncCallResultListener {

    void onResult(String code, Object... args);

    @Override
    default void asyncCallResult(String action, Object... args) {
        onResult(action, args);
    }
}
