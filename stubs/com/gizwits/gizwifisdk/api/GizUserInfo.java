// Stand-in for the Gizwits cloud SDK's GizUserInfo (see README.md): a user's
// profile; this app only names the type in a callback.
package com.gizwits.gizwifisdk.api;

public class GizUserInfo {
}
