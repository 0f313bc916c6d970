// Stand-in for the Gizwits cloud SDK's GizWifiSSID (see /work/shared/stand-ins.md): a network seen
// by a device; this app only names the type in a callback.
package com.gizwits.gizwifisdk.api;

public class GizWifiSSID {
}
