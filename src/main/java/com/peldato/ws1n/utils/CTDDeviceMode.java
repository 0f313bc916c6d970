/*
 * Maps integer arming-mode codes to enum constants and their display string resources. It also
 * derives per-device feature bit flags and a type value from a device type number and a firmware
 * version string. For several types, getFlag and getType branch on whether
 * MyPattern.parseVersion(firmwareVer, 1) returns 2. Both rely on switch fall-through, so some
 * device types also pick up the settings of the cases listed after them.
 */
package com.peldato.ws1n.utils;

import com.peldato.ws1n.R;

import java.io.Serializable;

public enum CTDDeviceMode implements Serializable {
    CTD_MODE_UNKNOWN(-1),//-1表示未知
    CTD_MODE_ARM(0x01),//启动
    CTD_MODE_DISARM(0x02),//撤销
    CTD_MODE_HOME_ARM(0x03),//居家防护
    CTD_MODE_SOS(0x04),//紧急求助
    CTD_MODE_OTHER(0x05);//其他

    public static final int NUMBER_FUN = 0x02;  // 是否支持号码管理
    public static final int CENTRE_FUN = 0x04;  // 是否支持托管管理
    public static final int RING_FUN = 0x08;    // 是否支持铃声设置
    public static final int DOOR_OPEN_PROMPT = 0x10;  //门磁
    public static final int HOME_APP_LINKAGE = 0x40;
    /**
     * 0x60 covers the same bits as HOME_APP_LINKAGE and TIMEZONE combined, so setting NEW_DEVICE
     * also makes those two bits test as set.
     */
    public static final int NEW_DEVICE = 0x60;
    public static final int NEW_ZONE_PRI = 0x80;
    public static final int TIMEZONE = 0x20;
    public static final int ZONE_MANAGE_TYPE = 0x01;

    public static final int Type1 = 0x01;
    public static final int Type2 = 0x02;

    private int mode ;

    CTDDeviceMode(int mode) {
        this.mode = mode;
    }

    /**
     * Overloads the built-in valueOf(String), and codes outside -1 and 1 to 5 return null rather
     * than CTD_MODE_UNKNOWN, so callers must null-check the result.
     */
    public static CTDDeviceMode valueOf(int mode){
        switch (mode) {
            case -1:
                return CTDDeviceMode.CTD_MODE_UNKNOWN;
            case 0x01:
                return CTDDeviceMode.CTD_MODE_ARM;
            case 0x02:
                return CTDDeviceMode.CTD_MODE_DISARM;
            case 0x03:
                return CTDDeviceMode.CTD_MODE_HOME_ARM;
            case 0x04:
                return CTDDeviceMode.CTD_MODE_SOS;
            case 0x05:
                return CTDDeviceMode.CTD_MODE_OTHER;
            default:
                return null;
        }
    }

    public int getStringId() {
        switch (mode) {
            case 0x01:
                return R.string.arm;
            case 0x02:
                return R.string.disarm;
            case 0x03:
                return R.string.home_arm;
            case 0x04:
                return R.string.sos;
            case 0x05:
                return R.string.other;
            // CTD_MODE_UNKNOWN, whose code is -1, reaches this default together with any other
            // unlisted code.
            default:
                return R.string.unknown;
        }
    }

    public static int getFlag(int deviceType,String firmwareVer){
        // Example traces: type 2 gives 0x20|0x02|0x08 = 0x2A. Type 11 with version 2 collects
        // 0x60, 0x40, 0x10, 0x80, 0x01, 0x02 and 0x04 for 0xF7, while any other version yields
        // only 0x06. Unlisted types give 0.
        int flag = 0;
        switch (deviceType) {
            case 1:
                flag |= CTDDeviceMode.TIMEZONE;
                break;
            case 2:
                flag |= CTDDeviceMode.TIMEZONE;
                flag |= CTDDeviceMode.NUMBER_FUN;
                flag |= CTDDeviceMode.RING_FUN;
                break;
            // Cases fall through so that flags accumulate for newer firmware
            case 11:
                if (MyPattern.parseVersion(firmwareVer,1) == 2){
                    flag |= CTDDeviceMode.NEW_DEVICE;
                }
            case 9:
                if (MyPattern.parseVersion(firmwareVer,1) == 2){
                    flag |= CTDDeviceMode.HOME_APP_LINKAGE;
                    flag |= CTDDeviceMode.DOOR_OPEN_PROMPT;
                }
            case 5:
                if (MyPattern.parseVersion(firmwareVer,1) == 2){
                    flag |= CTDDeviceMode.NEW_ZONE_PRI;
                    flag |= CTDDeviceMode.HOME_APP_LINKAGE;
                    flag |= CTDDeviceMode.DOOR_OPEN_PROMPT;
                }
            case 3:
            case 6:
            case 7:
            case 8:
                if (MyPattern.parseVersion(firmwareVer,1) == 2){
                    flag |= CTDDeviceMode.ZONE_MANAGE_TYPE;
                }
                flag |= CTDDeviceMode.NUMBER_FUN;
                flag |= CTDDeviceMode.CENTRE_FUN;
                break;
            // Type 4 ignores the firmware version and always yields 0x10|0x40|0x60 = 0x70.
            case 4:
                flag |= CTDDeviceMode.DOOR_OPEN_PROMPT;
                flag |= CTDDeviceMode.HOME_APP_LINKAGE;
                flag |= CTDDeviceMode.NEW_DEVICE;
                break;
            default:
                flag = 0;

        }
        return flag;
    }

    public static int getType(int deviceType,String firmwareVer){
        // Types 3, 5, 6, 7, 8, 9 and 11 fall through to one version check and return Type2 only
        // when it matches, while type 4 and unlisted types stay Type1.
        int type = Type1;
        switch (deviceType) {
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:

            case 11:
            case 5:
                if (MyPattern.parseVersion(firmwareVer,1) == 2){
                    type = Type2;
                }

            case 4:
                break;

        }
        return type;
    }



}
