/*
 * Extracts a beacon MAC from raw BLE advertising bytes and wraps it with the RSSI as an ibeacon
 * reading.
 */
package com.jalbemex.location.entity;

import android.bluetooth.BluetoothDevice;

import com.jalbemex.common.utils.RMStringUtils;

public class SpecialBeacon {
    /*
        iBeacon数据手动解析
     */
    public static MacRssEntity decodeXbeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            // Records of 26 bytes or fewer, or any exception while reading, give null.
            if ((scanRecord.length > 26)) {
                byte key_1 = scanRecord[17];
                byte key_2 = scanRecord[18];
                byte[] macTemp = new byte[6];
                // MAC 各字节与两个密钥字节异或还原
                for (int i = 0; i < macTemp.length; i++) {
                    // Each of bytes 19 to 24 is XORed with bytes 17 and 18 to yield the six MAC
                    // bytes.
                    macTemp[i] = (byte) (scanRecord[19 + i] ^ key_1
                            ^ key_2);
                }
                String macHexString = RMStringUtils.bytesToHexString(macTemp);
                return new MacRssEntity(macHexString, rssi, MacRssEntity.Type.ibeacon);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
