// Stand-in for the camera SDK's SettingListener (see README.md): the settings
// listener handed to P2PHandler.p2pInit; no camera talks to it here.
package com.jwkj;

public class SettingListener {
}
