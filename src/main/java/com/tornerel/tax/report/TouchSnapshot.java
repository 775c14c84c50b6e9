/*
 * Records timing, move count and input-device details for one touch gesture; callers set the
 * timings, captureDevice reads the device from a MotionEvent, and toString joins everything into
 * text.
 */
package com.tornerel.tax.report;

import static com.tornerel.tax.crypto.StringCipher.decrypt;

import android.view.InputDevice;
import android.view.MotionEvent;

public class TouchSnapshot {

    public long downTime;
    public long upTime;
    public long elapsedTime;
    public long moveCount;
    /**
     * Stays -1, with an empty name, until captureDevice sees an event that reports a device.
     */
    public int deviceId = -1;
    public String deviceName = "";

    public void captureDevice(MotionEvent event) {
        InputDevice device = event.getDevice();
        if (device != null) {
            deviceId = device.getId();
            deviceName = device.getName();
        }
    }

    @Override
    public String toString() {
        // Field labels come from decrypt at runtime, and deviceName is closed with a quote and
        // brace.
        return decrypt(new byte[]{}, new byte[]{}) + downTime + decrypt(new byte[]{}, new byte[]{68, 72}) + upTime + decrypt(new byte[]{}, new byte[]{}) + elapsedTime + decrypt(new byte[]{}, new byte[]{}) + moveCount + decrypt(new byte[]{}, new byte[]{}) + deviceId + decrypt(new byte[]{}, new byte[]{-70, 66}) + deviceName + '\'' + '}';
    }
}
