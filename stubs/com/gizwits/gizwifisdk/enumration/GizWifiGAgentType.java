// Stand-in for the Gizwits cloud SDK's GizWifiGAgentType (see README.md): the Wi-Fi
// module type onboarding looks for.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    GizGAgentHF
}
