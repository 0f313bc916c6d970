// Stand-in for the Gizwits cloud SDK's GizPushType (see README.md): the push
// service a channel id belongs to.
package com.gizwits.gizwifisdk.enumration;

public enum GizPushType {
    GizPushJiGuang
}
