// Stand-in for ShareSDK (cn.sharesdk, not served by Maven Central): a third-party platform; none is authorized here.
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void removeAccount(boolean removeCookie) {
    }
}
