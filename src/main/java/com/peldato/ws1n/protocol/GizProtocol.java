/*
 * Wraps a status map whose "data" and "alerts" entries are themselves ConcurrentHashMaps, and
 * exposes state and alarm flags by key. The constructor sets isEmpty when either entry is missing
 * or of another type. The getters read the stored maps with unboxing casts, so callers should
 * check isEmpty first: a null map or a missing key makes the getter throw.
 */
package com.peldato.ws1n.protocol;

import java.util.concurrent.ConcurrentHashMap;

public class GizProtocol {

    /**
     * The name must be exactly "XPG-GAgent-" followed by four word characters, for example
     * "XPG-GAgent-A1b2"; a longer or shorter suffix fails.
     */
    public static boolean isGizWifi(String wifiName) {
        return wifiName.matches("^XPG\\-GAgent\\-(\\w{4})$");
    }

    private boolean isEmpty = false;

    private ConcurrentHashMap mDataMap;
    ConcurrentHashMap mAlertsMap;

    /**
     * Both entries are checked independently, so one valid map is still stored even when isEmpty
     * ends up true.
     */
    public GizProtocol(ConcurrentHashMap<String, Object> map) {
        Object data = map.get("data");
        if (data instanceof ConcurrentHashMap) {
            mDataMap = (ConcurrentHashMap) data;
        } else {
            isEmpty = true;
        }
        Object alerts = map.get("alerts");
        if (alerts instanceof ConcurrentHashMap) {
            mAlertsMap = (ConcurrentHashMap) alerts;
        } else {
            isEmpty = true;
        }
    }

    public int getSysState() {
        return (int) mDataMap.get("Sys_State");
    }

    public boolean isRelayOnOff() {
        return (boolean) mDataMap.get("Relay_OnOff");
    }

    public byte[] getDefineData() {
        return (byte[]) mDataMap.get("Define_Data");
    }

    public boolean isTamperAlarm() {
        return (boolean) mAlertsMap.get("Tamper_Alarm");
    }

    public boolean isEmergencyAlarm() {
        return (boolean) mAlertsMap.get("Emergency_Alarm");
    }

    public boolean isWiredZonesAlarm() {
        return (boolean) mAlertsMap.get("WiredZones_Alarm");
    }

    public boolean isRemoteAlarm() {
        return (boolean) mAlertsMap.get("Remote_Alarm");
    }

    public boolean isWirelessZonesAlarm() {
        return (boolean) mAlertsMap.get("WirelessZones_Alarm");
    }

    public boolean isEmpty() {
        return isEmpty;
    }

}
