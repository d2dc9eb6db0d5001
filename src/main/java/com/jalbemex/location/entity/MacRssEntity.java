/*
 * Mutable signal reading for one MAC. count starts at 1 so rss can hold a running sum that callers
 * divide by count.
 */
package com.jalbemex.location.entity;

public class MacRssEntity {

    // 2.4G  5G   ibeacon类型
    public enum Type {
        channel_24, channel_5, ibeacon,
    };

    public String mac;
    public int rss;
    public int count = 1;
    public Type chennal;

    public MacRssEntity(String macl, int rssl, Type typel) {
        mac = macl;
        rss = rssl;
        chennal = typel;
    }
}
