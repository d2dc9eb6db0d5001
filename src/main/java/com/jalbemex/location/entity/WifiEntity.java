/*
 * Collects Wi-Fi scan results per access point in one process-wide instance and returns averaged
 * signal levels. put folds each scan's entries into a map keyed by normalized BSSID, summing level
 * and counting readings. get divides each sum by its count, returns the entries and empties the
 * map, so successive gets cover separate scan windows. All map access is synchronized on the
 * instance.
 */
package com.jalbemex.location.entity;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WifiEntity {

    /*----physical singleton----*/
    private static WifiEntity single = null;

    public static synchronized WifiEntity getInstance() {
        if (single == null) {
            single = new WifiEntity();
        }
        return single;
    }

    private Map<String, MacRssEntity> wifiAps;

    private WifiEntity() {
        wifiAps = new HashMap<String, MacRssEntity>();
    }

    public void clearAp() {
        synchronized(this) {
            wifiAps.clear();
        }
    }

    public List<MacRssEntity> get() {
        List<MacRssEntity> list = new ArrayList<MacRssEntity>();
        MacRssEntity ee;
        synchronized(this) {
            if (wifiAps.size() == 0) {
                return list;
            }
            for (String mac : wifiAps.keySet()) {
                ee = wifiAps.get(mac);
                if (ee == null)
                    continue;
                if (ee.count != 0) {
                    // Integer division truncates toward zero: levels -50, -51 and -53 sum to -154
                    // and average -51.
                    ee.rss = ee.rss / ee.count;
                    ee.count = 1;
                    list.add(ee);
                }
            }
            wifiAps.clear();
        }
        return list;
    }

    public void put(List<ScanResult> l) {
        String mac;
        int rss;
        MacRssEntity.Type chennal = MacRssEntity.Type.channel_24;
        synchronized(this) {
            if (l != null) {
                for (ScanResult ee : l) {
                    // Colons are removed and letters uppercased, so aa:bb:cc:dd:ee:ff becomes
                    // AABBCCDDEEFF and matches across scans.
                    mac = ee.BSSID.replace(":", "").toUpperCase(
                            Locale.getDefault());
                    rss = ee.level;
                    chennal = MacRssEntity.Type.channel_24;
                    // 频率高于 3000MHz 视为 5G
                    if (ee.frequency > 3000) {
                        chennal = MacRssEntity.Type.channel_5;
                    }
                    // A repeated BSSID only adds to the existing sum and count; the band recorded
                    // first is kept.
                    if (wifiAps.containsKey(mac)) {
                        wifiAps.get(mac).rss += rss;
                        wifiAps.get(mac).count += 1;
                    } else {
                        wifiAps.put(mac, new MacRssEntity(mac, rss, chennal));
                    }
                }
            }
        }
    }

}
