package jianshu.foundation.bus;

import jianshu.foundation.util.LogUtil;

/**
 * Registers each module's acceptor on the BusinessBus under its host. Modules are found by class
 * name, so a module left out of the app is skipped.
 */
public class BusinessBusManager {

    private static final String[][] ACCEPTORS = {
            {"mainApps", "com.sybevik.jianshu.MainBusAcceptor"},
            {"audio", "com.sybevik.jianshu.JSAudioBusAcceptor"},
            {"video", "com.sybevik.jianshu.JSVideoBusAcceptor"},
            {"novel", "com.sybevik.jianshu.NovelBusAcceptor"},
            {"user", "com.sybevik.jianshu.UserModuleBusAcceptor"},
            {"appUpdate", "com.sybevik.jianshu.AppUpdateBusAcceptor"},
            {"middle", "com.obrovan.jshulib.MiddleBusAcceptor"},
            {"editor", "com.obrovan.wireless.EditorBusAcceptor"},
            {"login", "com.obrovan.wireless.LoginModuleBusAcceptor"},
            {"search", "com.obrovan.wireless.SearchModuleBusAcceptor"},
            {"group", "com.obrovan.wireless.GroupModuleBusAcceptor"},
            {"tracker", "com.obrovan.wireless.tracker.TrackerModuleBusAcceptor"},
            {"commonAd", "com.welvodor.overseas.AdBusAcceptor"},
            {"article", "com.obrovan.wireless.ArticleBusAcceptor"},
            {"go", "com.obrovan.wireless.ArticleBusAcceptor"},
    };

    public static void init() {
        for (String[] entry : ACCEPTORS) {
            try {
                Class<?> cls = Class.forName(entry[1]);
                BusinessBus.register((BusinessBusObject) cls.getConstructor(String.class).newInstance(entry[0]));
            } catch (ClassNotFoundException e) {
                LogUtil.logWarn("BusinessBusManager", "module not in the app: " + entry[1]);
            } catch (ReflectiveOperationException e) {
                LogUtil.logException("BusinessBusManager", "cannot create " + entry[1], e);
            }
        }
    }
}
