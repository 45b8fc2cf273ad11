/*
 * Single-method callback that hands over two values, of types T and V, in one call.
 */
package jianshu.foundation.callback;

/**
 * Description: 双参数回调，减少啰嗦
 */
public interface PairCallback<T, V> {
    void accept (T t, V v);
}
