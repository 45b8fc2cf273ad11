// Stand-in for ShareSDK (cn.sharesdk, not served by Maven Central): platforms by name.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
