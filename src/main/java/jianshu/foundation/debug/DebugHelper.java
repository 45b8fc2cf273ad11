package jianshu.foundation.debug;

public class DebugHelper {

    public static boolean isDebug() {
        return BuildTypeChecker.isDebug();
    }
}
