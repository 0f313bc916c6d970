// Stand-in for the Gizwits cloud SDK's GizWifiGAgentType (see /work/shared/stand-ins.md): the Wi-Fi
// module type onboarding looks for.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    GizGAgentHF
}
