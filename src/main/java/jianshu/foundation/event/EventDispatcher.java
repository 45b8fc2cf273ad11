package jianshu.foundation.event;

/**
 * Posts events on the app's one EventBus, where every module's subscribers receive them.
 */
public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void post(Object event) {
        jianshu.foundation.event.EventBus.getInstance().post(event);
    }
}
