/*
 * Maps UserDeviceInfo objects to rows of the USER_DEVICE_INFO table for greenDAO's AbstractDao.
 * createTable and dropTable manage the table. bindValues copies the twelve fields into statement
 * slots 1 to 12, and readKey and the readEntity methods read them back from cursor columns
 * starting at an offset. For that reason the Properties ordinals, the SQL column order, the slots
 * (ordinal + 1) and the offsets must change together. Unlike AlarmRecordDao, it keeps the session
 * it was built with and hands it to each entity it attaches. The row id SQLite assigns on insert
 * is copied back into the entity's id.
 */
package com.peldato.ws1n.databases.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.peldato.ws1n.databases.UserDeviceInfo;

// Written by hand in the form greenDAO 3.3.0's generator gives a DAO.
/** 
 * DAO for table "USER_DEVICE_INFO".
*/
public class UserDeviceInfoDao extends AbstractDao<UserDeviceInfo, Long> {

    /**
     * DaoConfig reads this constant for the table name in its statements, so it must match
     * "USER_DEVICE_INFO" in the SQL below.
     */
    public static final String TABLENAME = "USER_DEVICE_INFO";

    /**
     * Properties of entity UserDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property lists its ordinal, Java type, field name, key flag and column. Id maps to
         * the "_id" key column, and the ordinals are the cursor offsets readEntity uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Mac and Uid match the same-named text fields AlarmRecordDao filters on in
         * _queryUserDeviceInfo_AlarmRecords.
         */
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Did = new Property(2, String.class, "did", false, "DID");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property ProductName = new Property(5, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Alias = new Property(6, String.class, "alias", false, "ALIAS");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        /**
         * IsAdmin and HasPassword are booleans stored as 1 or 0, and DeviceType is an int. These
         * three are the NOT NULL columns besides nothing else, since every other column allows
         * NULL.
         */
        public final static Property IsAdmin = new Property(8, boolean.class, "isAdmin", false, "IS_ADMIN");
        public final static Property DeviceType = new Property(9, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceVersion = new Property(10, String.class, "deviceVersion", false, "DEVICE_VERSION");
        public final static Property HasPassword = new Property(11, boolean.class, "hasPassword", false, "HAS_PASSWORD");
    }

    /**
     * Null when the one-argument constructor was used; otherwise set once by the two-argument one.
     */
    private DaoSession daoSession;


    public UserDeviceInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession builds this DAO with itself, and attachEntity passes that session on.
     */
    public UserDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement is CREATE TABLE IF NOT EXISTS "USER_DEVICE_INFO"
        // (...), which is harmless on an existing table. With false it fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id. The text columns allow NULL; the flag and
        // type columns do not.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_DEVICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"DID\" TEXT," + // 2: did
                "\"USERNAME\" TEXT," + // 3: username
                "\"PASSWORD\" TEXT," + // 4: password
                "\"PRODUCT_NAME\" TEXT," + // 5: productName
                "\"ALIAS\" TEXT," + // 6: alias
                "\"UID\" TEXT," + // 7: uid
                "\"IS_ADMIN\" INTEGER NOT NULL ," + // 8: isAdmin
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 9: deviceType
                "\"DEVICE_VERSION\" TEXT," + // 10: deviceVersion
                "\"HAS_PASSWORD\" INTEGER NOT NULL );"); // 11: hasPassword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserDeviceInfo entity) {
        // Clearing matters because the statement can be reused. A null field below skips its slot,
        // which would otherwise keep the previous entity's value.
        stmt.clearBindings();
 
        // Leaving slot 1 NULL for a new entity lets SQLite pick the row id, which
        // updateKeyAfterInsert writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each nullable string is bound only when set; unset ones are stored as NULL.
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
 
        String did = entity.getDid();
        if (did != null) {
            stmt.bindString(3, did);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(6, productName);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(7, alias);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }
        // isAdmin goes into slot 9 (its ordinal 8 plus one) as 1 or 0. readEntity maps any nonzero
        // value back to true.
        stmt.bindLong(9, entity.getIsAdmin() ? 1L: 0L);
        // deviceType is a primitive, so it is always bound.
        stmt.bindLong(10, entity.getDeviceType());
 
        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(11, deviceVersion);
        }
        // Slot 12, ordinal 11, is the last column.
        stmt.bindLong(12, entity.getHasPassword() ? 1L: 0L);
    }

    /**
     * Binds the same values for Android's SQLiteStatement; keep it identical to the
     * DatabaseStatement version.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserDeviceInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
 
        String did = entity.getDid();
        if (did != null) {
            stmt.bindString(3, did);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(6, productName);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(7, alias);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }
        stmt.bindLong(9, entity.getIsAdmin() ? 1L: 0L);
        stmt.bindLong(10, entity.getDeviceType());
 
        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(11, deviceVersion);
        }
        stmt.bindLong(12, entity.getHasPassword() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(UserDeviceInfo entity) {
        // The base class attaches the entity first. The entity then gets this DAO's session, which
        // is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the block's start; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserDeviceInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments go in column order. Nullable columns go through isNull so a NULL
        // stays null, NOT NULL columns are read directly, and flag columns are true when nonzero.
        UserDeviceInfo entity = new UserDeviceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // did
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // productName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // alias
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uid
            cursor.getShort(offset + 8) != 0, // isAdmin
            cursor.getInt(offset + 9), // deviceType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // deviceVersion
            cursor.getShort(offset + 11) != 0 // hasPassword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserDeviceInfo entity, int offset) {
        // Refreshes an existing entity's fields from the same columns instead of making a new
        // object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProductName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlias(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The same flag rule applies: any nonzero short is true.
        entity.setIsAdmin(cursor.getShort(offset + 8) != 0);
        entity.setDeviceType(cursor.getInt(offset + 9));
        entity.setDeviceVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHasPassword(cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserDeviceInfo entity, long rowId) {
        // The insert's row id becomes the entity's id and the key greenDAO tracks it by.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserDeviceInfo entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserDeviceInfo entity) {
        // Needs a non-null entity; true once the id was set by hand or after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update and refresh of stored entities.
        return true;
    }
    
}
