// Stand-in for the Gizwits cloud SDK's GizWifiDeviceNetStatus (see README.md): a
// device's state as this app reads it.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    GizDeviceOffline,
    GizDeviceOnline,
    GizDeviceControlled,
    GizDeviceUnavailable
}
