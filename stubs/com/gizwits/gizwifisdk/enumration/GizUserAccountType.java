// Stand-in for the Gizwits cloud SDK's GizUserAccountType (see README.md): the kind
// of user name an account has.
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
    GizUserEmail
}
