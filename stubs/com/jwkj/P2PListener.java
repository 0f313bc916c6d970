// Stand-in for the camera SDK's P2PListener (see README.md): the connection
// listener handed to P2PHandler.p2pInit; no camera talks to it here.
package com.jwkj;

public class P2PListener {
}
