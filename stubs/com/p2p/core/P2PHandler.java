// Stand-in for the camera SDK's P2PHandler (see README.md): p2pInit keeps the
// context and listeners; there is no camera service behind it.
package com.p2p.core;

import android.content.Context;

import com.jwkj.P2PListener;
import com.jwkj.SettingListener;

public class P2PHandler {

    private static final P2PHandler instance = new P2PHandler();

    private Context context;
    private P2PListener p2pListener;
    private SettingListener settingListener;

    public static P2PHandler getInstance() {
        return instance;
    }

    public synchronized void p2pInit(Context context, P2PListener p2pListener, SettingListener settingListener) {
        this.context = context.getApplicationContext();
        this.p2pListener = p2pListener;
        this.settingListener = settingListener;
    }
}
