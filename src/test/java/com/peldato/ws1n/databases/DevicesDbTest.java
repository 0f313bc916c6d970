/*
 * Checks that device rows and alarm records written through greenDAO come back field for field
 * when read from a fresh session. It also checks that a device's alarm records are only those
 * matching both its MAC and its uid, oldest first. Each step opens its own session through open(),
 * so a read cannot hand back the instance that another session inserted.
 */
package com.peldato.ws1n.databases;

import com.peldato.ws1n.TestHost;
import com.peldato.ws1n.databases.gen.AlarmRecordDao;
import com.peldato.ws1n.databases.gen.DaoMaster;
import com.peldato.ws1n.databases.gen.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** The greenDAO DAOs over "devices.db", as DeviceAccess, EditActivity and RecordFragment open it. */
@RunWith(RobolectricTestRunner.class)
public class DevicesDbTest {

    /**
     * Each call builds a new DaoMaster and session over a writable handle to the same database
     * name. Entities loaded through it are therefore distinct objects from those held by earlier
     * sessions.
     */
    private static DaoSession open() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(TestHost.context(), "devices.db").getWritableDb())
                .newSession();
    }

    @Test
    public void devicesRoundTripAndRecordsLoadByMacAndUidOldestFirst() {
        // The null id lets greenDAO assign the key on insert and write it back into info, which
        // the load below depends on.
        UserDeviceInfo info = new UserDeviceInfo(null, "A1B2C3D4E5F6", "did1", "bob", "123456", "key",
                "Hall", "uid1", true, 9, "V2.01", true);
        open().getUserDeviceInfoDao().insert(info);

        DaoSession session = open();
        UserDeviceInfo read = session.getUserDeviceInfoDao().load(info.getId());
        // A distinct object proves the fields below were read from the stored columns rather than
        // from the inserted instance.
        assertNotSame(info, read);
        assertEquals(Arrays.asList("A1B2C3D4E5F6", "did1", "bob", "123456", "key", "Hall", "uid1", "V2.01"),
                Arrays.asList(read.getMac(), read.getDid(), read.getUsername(), read.getPassword(),
                        read.getProductName(), read.getAlias(), read.getUid(), read.getDeviceVersion()));
        // The boolean and int getters are autoboxed into an Object list, so a single assertEquals
        // covers the three non-text columns.
        assertEquals(Arrays.asList(true, 9, true),
                Arrays.<Object>asList(read.isAdmin(), read.getDeviceType(), read.isHasPassword()));

        AlarmRecordDao alarms = session.getAlarmRecordDao();
        // Of the four records, only the first and fourth share both the device's MAC and uid. The
        // second differs only in uid and the third only in MAC, so each one tests one half of the
        // match.
        alarms.insert(new AlarmRecord(null, "2024-01-01 10:00:00", "A1B2C3D4E5F6", "uid1", 4, 1, 2,
                true, false, "Hall", "Door", true));
        alarms.insert(new AlarmRecord(null, "2024-01-01 11:00:00", "A1B2C3D4E5F6", "uid2", 4, 1, 2,
                false, false, null, null, false));
        alarms.insert(new AlarmRecord(null, "2024-01-01 12:00:00", "FFFFFFFFFFFF", "uid1", 4, 1, 2,
                false, false, null, null, false));
        alarms.insert(new AlarmRecord(null, "2024-01-01 13:00:00", "A1B2C3D4E5F6", "uid1", 5, 3, 0,
                false, true, null, null, false));

        // The relation is resolved on the device loaded before the inserts, yet it still sees all
        // four rows. It keeps the first and fourth, in ascending date order.
        List<String> dates = new ArrayList<>();
        for (AlarmRecord record : read.getAlarmRecords()) dates.add(record.getDate());
        assertEquals(Arrays.asList("2024-01-01 10:00:00", "2024-01-01 13:00:00"), dates);
        // The oldest matching record is reloaded through yet another session so that every
        // remaining column is checked from storage.
        AlarmRecord first = open().getAlarmRecordDao().load(read.getAlarmRecords().get(0).getId());
        assertEquals(Arrays.<Object>asList(4, 1, 2, true, false, "Hall", "Door", true),
                Arrays.<Object>asList(first.getType(), first.getZoneNum(), first.getAccessoryNum(),
                        first.getHasRead(), first.getIsRemoved(), first.getZoneName(),
                        first.getAccessoryName(), first.getIsUpdateName()));
        // Records that equals matches hash alike, also before their date is set.
        assertEquals(new AlarmRecord().hashCode(), new AlarmRecord().hashCode());
    }
}
