// Stand-in for the Gizwits cloud SDK's GizWifiConfigureMode (see README.md): the
// Wi-Fi onboarding mode.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    GizWifiSoftAP,
    GizWifiAirLink
}
