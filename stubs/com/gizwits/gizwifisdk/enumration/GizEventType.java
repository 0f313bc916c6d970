// Stand-in for the Gizwits cloud SDK's GizEventType (see README.md): the kind of
// event didNotifyEvent reports.
package com.gizwits.gizwifisdk.enumration;

public enum GizEventType {
    GizEventSDK
}
