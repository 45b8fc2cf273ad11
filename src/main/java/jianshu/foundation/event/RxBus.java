package jianshu.foundation.event;

/**
 * Posts events on the app's one EventBus, where every module's subscribers receive them.
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        jianshu.foundation.event.EventBus.getInstance().post(event);
    }
}
