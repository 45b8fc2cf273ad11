/*
 * Callback reporting either a T result via success or a V error via fail.
 */
package jianshu.foundation.callback;

public interface ErrorResultCallback<T, V> {
    void success (T result);

    void fail (V error);
}
