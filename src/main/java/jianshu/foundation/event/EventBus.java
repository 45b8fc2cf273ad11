/*
 * Process-wide event bus built on one serialized PublishSubject. post and postDelayed push objects
 * into the subject, and each subscription filters the stream to one class with ofType and hands
 * matching events to a SafeConsumer. A PublishSubject only delivers to subscribers present when
 * the event is pushed, so events posted before a subscription are never replayed to it. Callers
 * keep the returned Disposable and pass it to unsubscribe to stop delivery.
 */
package jianshu.foundation.event;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ThreadUtil;

/**
 * app 内部，模块之间通信使用的 bus
 */
public class EventBus {

  private final Subject<Object> subject;
  private static EventBus instance;

  private EventBus() {
    // Subject.toSerialized serializes onNext calls, so post and the delayed runnable may push from
    // different threads at the same time.
    subject = PublishSubject.create().toSerialized();
  }

  public static EventBus getInstance() {
    if (instance == null) {
      synchronized (EventBus.class) {
        if (instance == null) {
          instance = new EventBus();
        }
      }
    }
    return instance;
  }

  public void post(@NonNull Object o) {
    subject.onNext(o);
  }

  public void postDelayed(@NonNull final Object o, long delayMills) {
    ThreadUtil.postDelayed(new Runnable() {
      @Override
      public void run() {
        subject.onNext(o);
      }
    }, delayMills);
  }

  public <T> Disposable subscribeByType(Class<T> type, SafeConsumer<? super T> consumer) {
    // ofType passes instances of subclasses as well; exceptions thrown by consume are caught
    // inside SafeConsumer.accept, so one failing event does not end the subscription.
    return subject.ofType(type).subscribe(consumer, new SafeConsumer<Throwable>() {
      @Override
      public void consume(Throwable throwable) {
        LogUtil.logVerbose(EventBus.class.getCanonicalName(), throwable.getMessage());
      }
    });
  }

  public <T> Disposable subscribe2(SafeConsumer<? super T> safeConsumer) {
    // getEntity reads the type argument from the consumer's generic superclass, so the consumer
    // must be a subclass naming a concrete class, such as an anonymous SafeConsumer<Foo>; a type
    // variable there makes the cast in getEntity throw.
    return subject.ofType(safeConsumer.getEntity()).subscribe(safeConsumer, new SafeConsumer<Throwable>() {
      @Override
      public void consume(Throwable throwable) {
        LogUtil.logVerbose(EventBus.class.getCanonicalName(), throwable.getMessage());
      }
    });

  }

  /**
   * Wrapping the listener in a SafeConsumer gives it the same exception catching and reporting as
   * direct SafeConsumer subscribers.
   */
  public <T> Disposable subscribe(Class<T> type, final EventListener<? super T> listener) {
    return subscribeByType(type, new SafeConsumer<T>() {
      @Override
      public void consume(T t) {
        listener.onEvent(t);
      }
    });
  }

  /**
   * Null and already disposed handles are ignored, so calling this twice with the same handle is
   * harmless.
   */
  public void unsubscribe(Disposable disposable) {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  public static EventBus getInst() {
    return getInstance();
  }
}
