/*
 * Single-method callback that delivers one value of type T through onCallback.
 */
package jianshu.foundation.callback;

/**
 * Description: 单参数回调，减少啰嗦
 */
public interface SingleCallback<T> {
    void onCallback (T result);
}
