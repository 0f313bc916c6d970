// Stand-in for the Gizwits cloud SDK's GizWifiConfigureMode (see /work/shared/stand-ins.md): the
// Wi-Fi onboarding mode.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    GizWifiSoftAP,
    GizWifiAirLink
}
