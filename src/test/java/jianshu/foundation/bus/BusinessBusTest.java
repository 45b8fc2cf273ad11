package jianshu.foundation.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.event.SafeConsumer;

@RunWith(RobolectricTestRunner.class)
public class BusinessBusTest {

    private final List<Object> seen = new ArrayList<>();

    @After
    public void tearDown() {
        BusinessBus.unregister("demo");
    }

    @Test
    public void actionsGoToTheAcceptorOfTheirHost() {
        BusinessBus.register(new BusAcceptor("demo") {
            @Override
            public Object doBusinessJob(Context context, String action, Object... args) {
                return action + ":" + args[0];
            }

            @Override
            public Object doURLJob(Context context, String url) {
                return null;
            }

            @Override
            public void doAsyncBusinessJob(Context context, String action, ResultListener listener, Object... args) {
                listener.onResult("1001", args[0]);
            }

            @Override
            public void doAsyncURLJob(Context context, String url, ResultListener listener) {
            }
        });
        assertEquals("demo/echo:7", BusinessBus.post(null, "demo/echo", 7));
        assertNull(BusinessBus.post(null, "nobody/echo", 7));
        assertNull(BusinessBus.post(null, null));

        BusinessBus.postByCallback(null, "demo/check", (code, args) -> seen.add(code + "=" + args[0]), "4.1.0");
        assertEquals("[1001=4.1.0]", seen.toString());
    }

    @Test
    public void everyBusNameReachesTheSameSubscribers() {
        Disposable d = jianshu.foundation.rxbus.EventBus.getInstance().subscribe(String.class, seen::add);
        RxBus.getInstance().post("from RxBus");
        EventBus.getDefault().post("from EventBus");
        EventBus.getInstance().post(42);
        jianshu.foundation.rxbus.EventBus.getInstance().unsubscribe(d);
        RxBus.getInstance().post("after unsubscribe");
        assertEquals("[from RxBus, from EventBus]", seen.toString());
    }

    @Test
    public void aHandlerThatFailsOnAnEventPostedOffTheMainThreadGetsTheNextEvent() throws Exception {
        Disposable d = jianshu.foundation.event.EventBus.getInstance().subscribeByType(String.class, new SafeConsumer<String>() {
            @Override
            public void consume(String s) {
                seen.add(s);
                if ("from a worker".equals(s)) throw new IllegalStateException("handler failed");
            }
        });
        String type = ReflectionHelpers.getStaticField(BuildTypeChecker.class, "packageType");
        ReflectionHelpers.setStaticField(BuildTypeChecker.class, "packageType", "D"); // a debug build
        try {
            Thread worker = new Thread(() -> jianshu.foundation.event.EventBus.getInstance().post("from a worker"));
            worker.start();
            worker.join();
        } finally {
            ReflectionHelpers.setStaticField(BuildTypeChecker.class, "packageType", type);
        }
        jianshu.foundation.event.EventBus.getInstance().post("from the main thread");
        jianshu.foundation.event.EventBus.getInstance().unsubscribe(d);
        assertEquals("[from a worker, from the main thread]", seen.toString());
    }
}
