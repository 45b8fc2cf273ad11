// Stand-in for ShareSDK (cn.sharesdk, not served by Maven Central): the Douban platform's name.
package cn.sharesdk.douban;

public class Douban {
    public static final String NAME = "Douban";
}
