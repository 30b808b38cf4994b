package com.nokia.mid.ui;

/**
 * Stand-in for the phone's vibra motor from the Nokia UI API, which no registry serves. There is
 * no motor here, so a vibration does nothing.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
    }
}
