// Stand-in for the Gizwits cloud SDK's GizWifiSSID (see README.md): a network seen
// by a device; this app only names the type in a callback.
package com.gizwits.gizwifisdk.api;

public class GizWifiSSID {
}
