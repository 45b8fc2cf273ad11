package jianshu.foundation.event;

/**
 * Posts events on the app's one EventBus, where every module's subscribers receive them.
 */
public class AppEventBus {

    private static final AppEventBus instance = new AppEventBus();

    public static AppEventBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        jianshu.foundation.event.EventBus.getInstance().post(event);
    }
}
