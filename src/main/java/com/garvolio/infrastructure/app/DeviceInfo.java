/*
 * Plain mutable holder for device identifiers and traits, filled by DeviceUtils.collectDeviceInfo.
 */
package com.garvolio.infrastructure.app;

public final class DeviceInfo {
    public String deviceId = "";
    public String imei = "";
    public String imsi = "";
    public String userAgent = "";
    public volatile int deviceLevel = 6;
    public boolean enabled = false;
    public String macAddress = "";
    public int sm = 0;
}
