/*
 * Single-method callback that receives a result of type T on completion.
 */
package com.belnezo.ecmall;

interface CompletionCallback<T> {
  void complete(T result);
}
