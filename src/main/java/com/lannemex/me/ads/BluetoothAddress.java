/*
 * Returns the local Bluetooth address and keeps the LocalDevice after the first lookup. If the
 * lookup fails or gives null, the string form of a random long is returned.
 */
package com.lannemex.me.ads;

import java.util.Random;

import javax.bluetooth.LocalDevice;

public final class BluetoothAddress {
    private LocalDevice localdevice;
    private Random random;
    
    protected BluetoothAddress() {
        super();
    }
    
    final String getDeviceAddress() {
        String deviceAddress = null;
        if (localdevice == null) {
            try {
                localdevice = LocalDevice.getLocalDevice();
                deviceAddress = localdevice.getBluetoothAddress();
            } catch (Exception e) {
            	e.printStackTrace();
			}
		} else {
			deviceAddress = localdevice.getBluetoothAddress();
		}
        if (deviceAddress == null) {
            if (random == null) {
                // Seeded from the current time once per object, and reused on later calls.
                random = new Random(System.currentTimeMillis());
            }
            deviceAddress = random.nextLong() + "";
        }
        return deviceAddress;
    }
    
}
