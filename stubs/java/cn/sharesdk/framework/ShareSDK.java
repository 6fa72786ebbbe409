/*
 * Stand-in for ShareSDK (not served by any registry): only the members the app calls.
 */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
