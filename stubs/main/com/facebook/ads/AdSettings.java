/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): it serves no
 * ads, so a test device needs no record.
 */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
