package jianshu.foundation.bus;

/**
 * Posts events on the app's one EventBus, where every module's subscribers receive them.
 */
public class MessageBus {

    private static final MessageBus instance = new MessageBus();

    public static MessageBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        jianshu.foundation.event.EventBus.getInstance().post(event);
    }
}
