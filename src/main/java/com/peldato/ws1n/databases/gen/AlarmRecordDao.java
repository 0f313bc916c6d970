/*
 * Maps AlarmRecord objects to rows of the ALARM_RECORD table, and greenDAO's AbstractDao drives
 * the inserts, loads, updates and deletes. The static methods create and drop the table.
 * bindValues copies an entity's twelve fields into statement slots 1 to 12, and readKey and the
 * two readEntity methods read them back from cursor columns that start at a given offset. The
 * Properties ordinals, the column order in createTable, the bind slots (always ordinal + 1) and
 * the cursor offsets must stay in step, so adding or moving a column means changing all of them. A
 * cached per-thread query lists the records whose MAC and UID equal given values, ordered by id.
 */
package com.peldato.ws1n.databases.gen;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import com.peldato.ws1n.databases.AlarmRecord;

// Written by hand in the form greenDAO 3.3.0's generator gives a DAO.
/** 
 * DAO for table "ALARM_RECORD".
*/
public class AlarmRecordDao extends AbstractDao<AlarmRecord, Long> {

    /**
     * greenDAO's DaoConfig reads this constant to name the table in the statements it builds, so
     * it must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "ALARM_RECORD";

    /**
     * Properties of entity AlarmRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's place in createTable and the offset readEntity adds to
         * its cursor start. Id is the only key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        /**
         * Mac and Uid together select one device's records in _queryUserDeviceInfo_AlarmRecords.
         */
        public final static Property Mac = new Property(2, String.class, "mac", false, "MAC");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        /**
         * The primitive int and boolean properties map to NOT NULL columns, so they are always
         * bound and never read as null. Booleans are stored as 1 or 0.
         */
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property ZoneNum = new Property(5, int.class, "zoneNum", false, "ZONE_NUM");
        public final static Property AccessoryNum = new Property(6, int.class, "accessoryNum", false, "ACCESSORY_NUM");
        public final static Property HasRead = new Property(7, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property IsRemoved = new Property(8, boolean.class, "isRemoved", false, "IS_REMOVED");
        public final static Property ZoneName = new Property(9, String.class, "zoneName", false, "ZONE_NAME");
        public final static Property AccessoryName = new Property(10, String.class, "accessoryName", false, "ACCESSORY_NAME");
        public final static Property IsUpdateName = new Property(11, boolean.class, "isUpdateName", false, "IS_UPDATE_NAME");
    }

    /**
     * Built on the first call of _queryUserDeviceInfo_AlarmRecords and kept for the DAO's
     * lifetime. It is read and set only inside synchronized (this).
     */
    private Query<AlarmRecord> userDeviceInfo_AlarmRecordsQuery;

    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor instead.
     */
    public AlarmRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AlarmRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "ALARM_RECORD", so
        // running it on an existing table does nothing. With false it fails when the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns are listed in ordinal order. Declaring _id as INTEGER PRIMARY KEY makes it
        // SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" TEXT," + // 1: date
                "\"MAC\" TEXT," + // 2: mac
                "\"UID\" TEXT," + // 3: uid
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"ZONE_NUM\" INTEGER NOT NULL ," + // 5: zoneNum
                "\"ACCESSORY_NUM\" INTEGER NOT NULL ," + // 6: accessoryNum
                "\"HAS_READ\" INTEGER NOT NULL ," + // 7: hasRead
                "\"IS_REMOVED\" INTEGER NOT NULL ," + // 8: isRemoved
                "\"ZONE_NAME\" TEXT," + // 9: zoneName
                "\"ACCESSORY_NAME\" TEXT," + // 10: accessoryName
                "\"IS_UPDATE_NAME\" INTEGER NOT NULL );"); // 11: isUpdateName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; true makes it a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmRecord entity) {
        // The statement may be reused for many entities. Without clearing, a slot skipped below
        // for a null field would keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite assigns a new row id to _id, which
        // updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Nullable strings are bound only when set; otherwise the column is stored as NULL.
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(3, mac);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
        // Slots 5 to 7 take the int fields widened to long. Each slot is the ordinal plus one:
        // type has ordinal 4 and slot 5.
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getZoneNum());
        stmt.bindLong(7, entity.getAccessoryNum());
        // true is stored as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getHasRead() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsRemoved() ? 1L: 0L);
 
        String zoneName = entity.getZoneName();
        if (zoneName != null) {
            stmt.bindString(10, zoneName);
        }
 
        String accessoryName = entity.getAccessoryName();
        if (accessoryName != null) {
            stmt.bindString(11, accessoryName);
        }
        // Slot 12 holds ordinal 11, the last column in createTable.
        stmt.bindLong(12, entity.getIsUpdateName() ? 1L: 0L);
    }

    /**
     * Binds the same values as the DatabaseStatement version, but for Android's SQLiteStatement.
     * The two must stay identical, or the two statement kinds would store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(3, mac);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getZoneNum());
        stmt.bindLong(7, entity.getAccessoryNum());
        stmt.bindLong(8, entity.getHasRead() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsRemoved() ? 1L: 0L);
 
        String zoneName = entity.getZoneName();
        if (zoneName != null) {
            stmt.bindString(10, zoneName);
        }
 
        String accessoryName = entity.getAccessoryName();
        if (accessoryName != null) {
            stmt.bindString(11, accessoryName);
        }
        stmt.bindLong(12, entity.getIsUpdateName() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from the first column of this entity's block. A NULL _id gives null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AlarmRecord readEntity(Cursor cursor, int offset) {
        // Arguments go in column order. Nullable columns are checked with isNull so a NULL id
        // stays null instead of reading as 0. NOT NULL columns are read directly, and a flag is
        // true when its value is nonzero.
        AlarmRecord entity = new AlarmRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mac
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // zoneNum
            cursor.getInt(offset + 6), // accessoryNum
            cursor.getShort(offset + 7) != 0, // hasRead
            cursor.getShort(offset + 8) != 0, // isRemoved
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // zoneName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // accessoryName
            cursor.getShort(offset + 11) != 0 // isUpdateName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AlarmRecord entity, int offset) {
        // Fills an existing entity in place from the same columns, as greenDAO's refresh does,
        // instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The NOT NULL int and flag columns need no isNull check.
        entity.setType(cursor.getInt(offset + 4));
        entity.setZoneNum(cursor.getInt(offset + 5));
        entity.setAccessoryNum(cursor.getInt(offset + 6));
        entity.setHasRead(cursor.getShort(offset + 7) != 0);
        entity.setIsRemoved(cursor.getShort(offset + 8) != 0);
        entity.setZoneName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAccessoryName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsUpdateName(cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AlarmRecord entity, long rowId) {
        // Copies the row id SQLite gave the insert into the entity and returns it as the key, so a
        // later update or delete of the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AlarmRecord entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AlarmRecord entity) {
        // Unlike getKey, this needs a non-null entity. It is true once an id was set by hand or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities from them.
        return true;
    }
    
    /** Internal query to resolve the "alarmRecords" to-many relationship of UserDeviceInfo. */
    public List<AlarmRecord> _queryUserDeviceInfo_AlarmRecords(String mac, String uid) {
        // Builds the query once under the DAO's lock, so two threads arriving first together
        // cannot both build and assign it.
        synchronized (this) {
            if (userDeviceInfo_AlarmRecordsQuery == null) {
                QueryBuilder<AlarmRecord> queryBuilder = queryBuilder();
                // Parameter indices follow the order of the where calls: the Mac condition is
                // parameter 0 and the Uid condition is parameter 1, as set below.
                queryBuilder.where(Properties.Mac.eq(null));
                queryBuilder.where(Properties.Uid.eq(null));
                // T is the alias greenDAO gives the table in its queries; rows come back lowest
                // _id first.
                queryBuilder.orderRaw("T.'_id' ASC");
                userDeviceInfo_AlarmRecordsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance of the cached query, so setting
        // parameters here does not disturb a call running on another thread.
        Query<AlarmRecord> query = userDeviceInfo_AlarmRecordsQuery.forCurrentThread();
        // A null mac or uid matches no row, since SQL equality with NULL is never true.
        query.setParameter(0, mac);
        query.setParameter(1, uid);
        // list runs the query and builds each record through readEntity; the result is empty when
        // nothing matches.
        return query.list();
    }

}
