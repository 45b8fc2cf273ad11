package jianshu.foundation.event;

import android.widget.Toast;

import io.reactivex.functions.Consumer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.util.ThreadUtil;

/**
 * Wraps consume so that any throwable is reported here instead of reaching the stream.
 */
abstract public class SafeConsumer<T> implements Consumer<T> {
  @Override
  public void accept(T t) {
    try {
      consume(t);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      BusinessBus.post(null, "mainApps/postException2Bugly", throwable);
      // Any build not typed "P", including an unresolved empty type, also shows the message as a
      // long toast, on the main thread, since the event may come from any thread.
      if (!BuildTypeChecker.isRelease()) {
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(AppState.getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
          }
        });
      }
    }
  }

  /**
   * Works only on a direct subclass that fills T with a class, e.g. new SafeConsumer<String>() {};
   * otherwise a cast throws ClassCastException.
   */
  public Class getEntity() {
    Type type = getClass().getGenericSuperclass();
    return (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
  }

  abstract public void consume(T t);
}
