// Stand-in for ShareSDK (cn.sharesdk, not served by Maven Central): the Google+ platform's name.
package cn.sharesdk.google;

public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
