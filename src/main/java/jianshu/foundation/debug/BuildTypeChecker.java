/*
 * Tests the build type by comparing one code, read from PackageTypeManager once at class load,
 * with a fixed letter; an empty code matches none.
 */
package jianshu.foundation.debug;

public class BuildTypeChecker {
    private static String packageType = PackageTypeManager.getInstance().getPackageType();

    public static boolean isRelease() {
        return "P".equals(packageType);
    }

    public static boolean isBeta() {
        return "B".equals(packageType);
    }

    public static boolean isDebug() {
        return "D".equals(packageType);
    }
}
