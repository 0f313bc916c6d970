/*
 * Represents a device linked to a user, stored through greenDAO, and combines persisted fields
 * such as mac, did, credentials, alias, uid, type and version with runtime state: mode, list state
 * and a live GizWifiDevice. get and wrapInstant build an entry from a GizWifiDevice, and getDevice
 * swaps an unavailable device for the SDK's current one with the same MAC. __setDaoSession must be
 * called before getAlarmRecords, delete, refresh or update, which throw DaoException otherwise.
 * Alarm records are loaded lazily by this entry's mac and uid and cached until resetAlarmRecords.
 * Identity rests on did and mac together.
 */
package com.peldato.ws1n.databases;

import android.text.TextUtils;
import android.util.Log;

import com.peldato.ws1n.databases.gen.DaoSession;
import com.peldato.ws1n.databases.gen.UserDeviceInfoDao;
import com.peldato.ws1n.utils.CTDDeviceMode;
import com.peldato.ws1n.utils.CTDDeviceType;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class UserDeviceInfo {
	private Long id;
	private String mac;
	private String did;
	private String username;
	private String password;
	private String productName;
	private String alias;
	private String uid;
	private boolean isAdmin;
	private String deviceVersion;
	private boolean hasPassword;
	/**
	 * -1 means the type is unknown; getDisplayName then falls back to the bare mac.
	 */
	private int deviceType = -1;
	public static final int editMode = 2;
	public static final int noPassword = 3;
	public static final int unbound = 4;
	public static final int controlMode = 1;
	public static final String Key = "userDeviceInfo";
	/**
	 * mode, deviceListState and device are not constructor arguments; reset restores mode and
	 * deviceListState to these starting values.
	 */
	private CTDDeviceMode mode = CTDDeviceMode.CTD_MODE_UNKNOWN;
	private int deviceListState = 0;
	private GizWifiDevice device;

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean admin) {
		isAdmin = admin;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isHasPassword() {
		return hasPassword;
	}

	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		// A null alias is ignored, so copying a device with no alias in get keeps any alias
		// already set.
		if (alias == null) {
			return;
		}
		this.alias = alias;
	}

	/**
	 * Filled by __setDaoSession; both are null until then.
	 */
	private transient DaoSession daoSession;

	private transient UserDeviceInfoDao myDao;

	/**
	 * Cache for getAlarmRecords; null means not yet loaded or reset.
	 */
	private List<AlarmRecord> alarmRecords;

	public UserDeviceInfo() {
	}

	public UserDeviceInfo(Long id, String mac, String did, String username, String password, String productName,
						  String alias, String uid, boolean isAdmin, int deviceType, String deviceVersion,
						  boolean hasPassword) {
		this.id = id;
		this.mac = mac;
		this.did = did;
		this.username = username;
		this.password = password;
		this.productName = productName;
		this.alias = alias;
		this.uid = uid;
		this.isAdmin = isAdmin;
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
		this.hasPassword = hasPassword;
	}

	public int getDeviceListState() {
		return deviceListState;
	}

	public void setDeviceListState(int deviceListState) {
		this.deviceListState = deviceListState;
	}

	/**
	 * device must already be set, or the status call throws NullPointerException. When it is
	 * unavailable, every SDK device with the same MAC is assigned in turn, so the last match in
	 * the list wins.
	 */
	public GizWifiDevice getDevice() {
		if (device.getNetStatus()== GizWifiDeviceNetStatus.GizDeviceUnavailable){
			for (GizWifiDevice gizWifiDevice : GizWifiSDK.sharedInstance().getDeviceList()) {
				if (TextUtils.equals(device.getMacAddress(), gizWifiDevice.getMacAddress())){
					this.device = gizWifiDevice;
					Log.e("Test", "UserDeviceInfo GizDeviceUnavailable更换了新的Device");
				}
			}
		}
		return device;
	}

	public void setDevice(GizWifiDevice device) {
		this.device = device;
	}

	public CTDDeviceMode getMode() {
		return mode;
	}

	public void setMode(CTDDeviceMode mode) {
		this.mode = mode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The alias is preferred when non-empty, and the bare mac is used while the type is unset;
	 * otherwise the type name and the last four MAC characters are joined, so "AABBCCDDEEFF" ends
	 * in "-EEFF". This needs a mac of at least four characters.
	 */
	public String getDisplayName() {
		if (!TextUtils.isEmpty(alias)) {
			return alias;
		} else {
			if (deviceType==-1){
				return mac;
			}
			String prefix = CTDDeviceType.getTypeName(deviceType);
			return prefix + '-' + mac.substring(mac.length() - 4, mac.length());
		}
	}

	public int getDisplayDrawable(boolean isOnline) {
		return CTDDeviceType.getTypeDrawable(deviceType, isOnline);
	}

	/**
	 * Clears user and runtime fields but keeps id, mac, did, uid, isAdmin, deviceType,
	 * deviceVersion, device and the cached alarm records.
	 */
	public void reset() {
		username = null;
		password = null;
		productName = null;
		alias = null;
		hasPassword = false;
		mode = CTDDeviceMode.CTD_MODE_UNKNOWN;
		deviceListState = 0;
	}

	/**
	 * The instance is new, so wrap always stores the given device here.
	 */
	public static UserDeviceInfo get(GizWifiDevice device, String uid) {
		UserDeviceInfo udi = new UserDeviceInfo();
		udi.setDid(device.getDid());
		udi.setMac(device.getMacAddress());
		udi.setProductName(device.getProductName());
		udi.setAlias(device.getAlias());
		udi.setUid(uid);
		udi.wrap(device);
		return udi;
	}

	/**
	 * did stays null, so equals matches this entry with no entry at all.
	 */
	public static UserDeviceInfo emptyMac(String mac) {
		UserDeviceInfo udi = new UserDeviceInfo();
		udi.setMac(mac);
		return udi;
	}

	public static UserDeviceInfo wrapInstant(GizWifiDevice device, String uid) {
		UserDeviceInfo udi = get(device, uid);
		udi.device = device;
		return udi;
	}

	/**
	 * Only the first device is kept; use setDevice to replace it.
	 */
	public void wrap(GizWifiDevice device) {
		if (this.device == null)
			this.device = device;
	}

	/**
	 * Both did and mac must be non-null and equal to the other's; an entry missing either is equal
	 * to nothing, not even itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UserDeviceInfo)) {
			return false;
		}
		boolean result = false;
		UserDeviceInfo target = (UserDeviceInfo) obj;
		if (did != null && mac != null && did.equals(target.did)
				&& mac.equals(target.mac)) {
			result = true;
		}
		return result;
	}

	/**
	 * From the did and mac that equals compares, so equal entries hash alike.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(new String[]{did, mac});
	}

	public boolean getIsAdmin() {
		return this.isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean getHasPassword() {
		return this.hasPassword;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	/**
	 * To-many relationship, resolved on first access (and after reset).
	 * Changes to to-many relations are not persisted, make changes to the target entity.
	 */
		public List<AlarmRecord> getAlarmRecords() {
		// The query runs outside the lock, and the result is stored only if the field is still
		// null, so two concurrent first calls may both query but share one list afterwards.
		if (alarmRecords == null) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			List<AlarmRecord> alarmRecordsNew = daoSession.getAlarmRecordDao()
					._queryUserDeviceInfo_AlarmRecords(mac, uid);
			synchronized (this) {
				if (alarmRecords == null) {
					alarmRecords = alarmRecordsNew;
				}
			}
		}
		return alarmRecords;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a fresh result.
	 */
		public synchronized void resetAlarmRecords() {
		alarmRecords = null;
	}

		/**
		 * delete, refresh and update all pass this entry to the DAO and need an attached session.
		 */
		public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

		public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

		public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/**
	 * Passing null detaches the entry, making the DAO null so later calls throw.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getUserDeviceInfoDao() : null;
	}

}
