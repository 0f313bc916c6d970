package com.peldato.ws1n.baseactivity;

import cn.jpush.android.api.JPushInterface;

/**
 * Adds the push registration id, which the Gizwits channel bind needs.
 */
public class Activity1JPush extends Activity0Base {

    /**
     * This install's JPush registration id; empty or null while push has none.
     */
    public String getPushID() {
        return JPushInterface.getRegistrationID(getApplicationContext());
    }
}
