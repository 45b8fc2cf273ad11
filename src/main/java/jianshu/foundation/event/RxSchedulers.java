package jianshu.foundation.event;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

/**
 * Work subscribed on the io pool, results observed on the main thread, for any kind of stream.
 */
public class RxSchedulers {

    public static <T> IoMainTransformer<T> applySchedulers() {
        return new IoMainTransformer<>(Schedulers.io());
    }

    public static <T> IoMainTransformer<T> ioToMain() {
        return applySchedulers();
    }

    public static <T> IoMainTransformer<T> ioToMainThread() {
        return applySchedulers();
    }

    public static <T> IoMainTransformer<T> applyIoMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> applyObservableSchedulers() {
        return applySchedulers();
    }

    public static <T> SingleTransformer<T, T> applySingleSchedulers() {
        return applySchedulers();
    }

    /**
     * Only observes on the main thread; the stream subscribes where it is subscribed.
     */
    public static <T> IoMainTransformer<T> mainThread() {
        return new IoMainTransformer<>(null);
    }

    public static final class IoMainTransformer<T> implements ObservableTransformer<T, T>,
            FlowableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {

        private final Scheduler subscribeOn;

        IoMainTransformer(Scheduler subscribeOn) {
            this.subscribeOn = subscribeOn;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return (subscribeOn == null ? upstream : upstream.subscribeOn(subscribeOn)).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return (subscribeOn == null ? upstream : upstream.subscribeOn(subscribeOn)).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return (subscribeOn == null ? upstream : upstream.subscribeOn(subscribeOn)).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            return (subscribeOn == null ? upstream : upstream.subscribeOn(subscribeOn)).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public CompletableSource apply(Completable upstream) {
            return (subscribeOn == null ? upstream : upstream.subscribeOn(subscribeOn)).observeOn(AndroidSchedulers.mainThread());
        }
    }
}
