// Stand-in for HiFlying's ByteTool (see README.md): bytes as upper-case hex.
package com.hiflying.commons.utils;

public class ByteTool {

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString().toUpperCase();
    }
}
