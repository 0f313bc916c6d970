/*
 * Checks CTDDeviceMode's feature flags and host type, each derived from the host type number and
 * the major number parsed from its firmware string. MyPattern.parseVersion reads the number at a
 * given position in the version.
 */
package com.peldato.ws1n.utils;

import org.junit.Test;

import static com.peldato.ws1n.utils.CTDDeviceMode.*;
import static org.junit.Assert.assertEquals;

/** What each host type supports, read from its type and the major number of its firmware. */
public class DeviceModeTest {

    @Test
    public void versionTwoFirmwareAddsFeaturesAndTheSecondType() {
        // For "V2.01", position 1 gives 2 and position 2 gives 1, because the "01" is read as a
        // number.
        assertEquals(2, MyPattern.parseVersion("V2.01", 1));
        assertEquals(1, MyPattern.parseVersion("V2.01", 2));
        // A string with no number, or null, gives -1.
        assertEquals(-1, MyPattern.parseVersion("none", 1));
        assertEquals(-1, MyPattern.parseVersion(null, 1));

        // Type 11 gains its extra flags only at major version 2. Type 5 is parsed the same way
        // without the leading 'V'. Type 4 keeps its flags even with a null version, and type 12
        // gets none.
        assertEquals(NEW_DEVICE | DOOR_OPEN_PROMPT | NEW_ZONE_PRI | HOME_APP_LINKAGE | ZONE_MANAGE_TYPE
                | NUMBER_FUN | CENTRE_FUN, getFlag(11, "V2.01"));
        assertEquals(NUMBER_FUN | CENTRE_FUN, getFlag(11, "V1.05"));
        assertEquals(NEW_ZONE_PRI | HOME_APP_LINKAGE | DOOR_OPEN_PROMPT | ZONE_MANAGE_TYPE | NUMBER_FUN
                | CENTRE_FUN, getFlag(5, "2.0"));
        assertEquals(TIMEZONE | NUMBER_FUN | RING_FUN, getFlag(2, "V2.01"));
        assertEquals(DOOR_OPEN_PROMPT | HOME_APP_LINKAGE | NEW_DEVICE, getFlag(4, null));
        assertEquals(0, getFlag(12, "V2.01"));

        // Only type 9 at major version 2 is Type2. The same type at version 1 or with no version,
        // and type 4 even at version 2, stay Type1.
        assertEquals(Type2, getType(9, "V2.3"));
        assertEquals(Type1, getType(9, "V1.9"));
        assertEquals(Type1, getType(4, "V2.01"));
        assertEquals(Type1, getType(9, null));
    }
}
