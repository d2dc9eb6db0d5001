/*
 * Accumulates iBeacon RSSI readings per MAC in one process-wide instance and returns per-MAC
 * averages. put adds readings, and get averages them and empties the map, so each get closes one
 * collection window. Every map access is synchronized on the instance.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconEntity {
    private static BeaconEntity single = null;

    public static synchronized BeaconEntity getInstance() {
        if (single == null) {
            single = new BeaconEntity();
        }
        return single;
    }

    private Map<String, MacRssEntity> beacons;

    private BeaconEntity() {
        beacons = new HashMap<String, MacRssEntity>();
    }

    public synchronized void clearBeacon() {
        beacons.clear();
    }

    public synchronized List<MacRssEntity> get() {
        List<MacRssEntity> list = new ArrayList<MacRssEntity>();
        MacRssEntity ee;
        for (String mac : beacons.keySet()) {
            ee = beacons.get(mac);
            if (ee.count != 0) {
                // This is the integer mean of the summed readings: -60 and -70 give -130/2 = -65.
                // count resets to 1 so the entity reads as a single averaged sample.
                ee.rss = ee.rss / ee.count;
                ee.count = 1;
                list.add(ee);
            }
        }
        beacons.clear();
        return list;
    }

    public synchronized void put(MacRssEntity ee) {
        String mac = ee.mac;
        int rssi = ee.rss;
        if (beacons.containsKey(mac)) {
            beacons.get(mac).rss += rssi;
            beacons.get(mac).count += 1;
        } else {
            beacons.put(mac, new MacRssEntity(mac, rssi, MacRssEntity.Type.ibeacon));
        }
    }

}
