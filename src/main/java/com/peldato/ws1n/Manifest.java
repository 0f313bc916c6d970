/*
 * Holds permission name strings for camera access and the app's JPush message permission.
 */
package com.peldato.ws1n;

public final class Manifest {
    public static final class permission {
        public static final String CAMERA = "android.permission.CAMERA";
        public static final String JPUSH_MESSAGE = "com.peldato.ws1n.permission.JPUSH_MESSAGE";
    }
}
