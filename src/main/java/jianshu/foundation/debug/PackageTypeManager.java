/*
 * Keeps one lazily created instance and resolves the package type code by reflection:
 * getPackageType instantiates a class found by name, calls its no-argument getType method and
 * caches the String result in a static field. A failed lookup leaves the cache empty and reports
 * the throwable through BusinessBus, so the next call tries again.
 */
package jianshu.foundation.debug;

import android.text.TextUtils;

import java.lang.reflect.Method;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.TraceLog;

public class PackageTypeManager {

    private static PackageTypeManager instance = null;
    private static String packageType = "";

    private PackageTypeManager() {

    }

    public static PackageTypeManager getInstance() {
        if (instance == null) {
            synchronized (PackageTypeManager.class) {
                if (instance == null) {
                    instance = new PackageTypeManager();
                }
            }
        }

        return instance;
    }

    public String getPackageType() {
        TraceLog.traceWithTag("honeylife", "=getPackageType：" + packageType);

        // Only an empty cache starts a lookup, so a lookup that fails or returns an empty code is
        // repeated on every call.
        if (TextUtils.isEmpty(packageType)) {
            try {
                Class pkClz = Class.forName("com.sybevik.jianshu.core.widget.PkType");
                //获取到Method
                Method getType = pkClz.getDeclaredMethod("getType");
                //Method类中有一个重要的方法invoke，调用的意思。
                Object entity = pkClz.newInstance();
                // A non-String result throws ClassCastException here, which the catch below turns
                // into an empty code.
                packageType = (String) getType.invoke(entity);
            } catch (Throwable e) {
                e.printStackTrace();
                packageType = "";
                BusinessBus.post(null, "mainApps/postException2Bugly", e);
            }
        }

        TraceLog.traceWithTag("honeylife", "=getPackageType：" + packageType);

        return packageType;
    }
}
