// Stand-in for the Gizwits cloud SDK's GizWifiGroup (see README.md): a device
// group; this app only names the type in a callback.
package com.gizwits.gizwifisdk.api;

public class GizWifiGroup {
}
