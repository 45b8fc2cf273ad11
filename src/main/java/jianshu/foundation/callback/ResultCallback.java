/*
 * Both success and fail take the same type T, unlike ErrorResultCallback.
 */
package jianshu.foundation.callback;

/**
 * Description: 成功/失败回调
 */
public interface ResultCallback<T> {
    void success (T result);

    void fail (T error);
}
