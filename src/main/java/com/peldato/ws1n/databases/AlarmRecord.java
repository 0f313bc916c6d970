/*
 * Holds one alarm event for a device: its date, the device's mac and uid, a numeric alarm type,
 * zone and accessory numbers, read and removed flags, and optional zone and accessory names.
 * getDisplayString turns the type and numbers into localized text from string resources, using a
 * stored name when one is present and otherwise a label plus the number. Equality and hashing use
 * only the date, type, zone number and accessory number. setType is the only place that turns on
 * the name-update flag, and only for some types.
 */
package com.peldato.ws1n.databases;

import android.content.Context;
import android.text.TextUtils;

import com.peldato.ws1n.R;

public class AlarmRecord {
	private Long id;
	private String date;
	private String mac;
	private String uid;
	private int type;
	private int zoneNum;
	private int accessoryNum;
	private boolean hasRead;
	private boolean isRemoved;
	private String zoneName;
	private String accessoryName;
	/**
	 * Set to true by setType for types 1, 2 and 3; the full constructor copies whatever value it
	 * is given.
	 */
	private boolean isUpdateName;
	
	public String getMac() {
		return this.mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getAccessoryName() {
		return accessoryName;
	}

	public void setAccessoryName(String accessoryName) {
		this.accessoryName = accessoryName;
	}

	public boolean isUpdateName() {
		return isUpdateName;
	}

	public void setUpdateName(boolean updateName) {
		isUpdateName = updateName;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isRemoved() {
		return isRemoved;
	}

	public void setRemoved(boolean removed) {
		isRemoved = removed;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public int getAccessoryNum() {
		return accessoryNum;
	}

	public void setAccessoryNum(int accessoryNum) {
		this.accessoryNum = accessoryNum;
	}

	public int getZoneNum() {
		return zoneNum;
	}

	public void setZoneNum(int zoneNum) {
		this.zoneNum = zoneNum;
	}

	public int getType() {
		return type;
	}

	/**
	 * Types 1 to 3 turn the flag on, and no type turns it off, so setType(2) followed by
	 * setType(5) leaves isUpdateName true.
	 */
	public void setType(int type) {
		if (type == 1 || type == 2 || type == 3) {
			this.setUpdateName(true);
		}
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Two records match when their dates are both null or equal and their type, zoneNum and
	 * accessoryNum agree. The id, mac, uid, flags and names are ignored, so alarms from different
	 * devices with the same date and numbers compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof AlarmRecord) {

		} else {
			return false;
		}
		boolean ans = true;
		AlarmRecord target = (AlarmRecord) o;
		if (this.date == null) {
			if (target.date != null) {
				return false;
			} else {
				ans = true;
			}
		} else {
			if (!this.date.equals(target.date)) {
				return false;
			}
		}
		if (this.type == target.type && this.zoneNum == target.zoneNum
				&& this.accessoryNum == target.accessoryNum) {
			ans = true;
		} else {
			ans = false;
		}
		return ans;
	}

	/**
	 * Combines the same four fields that equals compares, so equal records hash alike; for
	 * example, type 1, zone 2, accessory 3 and a null date give ((1*31+2)*31+3)*31+0 = 31806.
	 */
	@Override
	public int hashCode() {
		int p = 31;
		int hashcode = type;
		hashcode = hashcode * p + zoneNum;
		hashcode = hashcode * p + accessoryNum;
		hashcode = hashcode * p + (date == null ? 0 : date.hashCode());
		return hashcode;
	}

	/**
	 * Types 1 through 7 each build a string from resources, and any other type falls through to
	 * return null.
	 */
	public String getDisplayString(Context context) {
		switch (type) {
		case 1:
			// A type 1 alarm with both numbers 0 shows the bare tamper text; otherwise the text is
			// prefixed with the zone and accessory names.
			if (zoneNum == 0 && accessoryNum == 0) {
				return context.getString(R.string.tamper_alarm);
			} else {
				// TextUtils.isEmpty treats null and "" alike, so a missing zoneName with zoneNum 3
				// yields the zone label followed by 3.
				String zName = TextUtils.isEmpty(zoneName) ? context
						.getString(R.string.zone) + zoneNum : zoneName;
				String aName = TextUtils.isEmpty(accessoryName) ? context
						.getString(R.string.accessory) + accessoryNum
						: accessoryName;
				return zName + ' ' + aName + ' '
						+ context.getString(R.string.tamper_alarm);
			}
		case 2:
			return context.getString(R.string.host_emergency_alarm);
		case 3:
			// A type 3 alarm names only the zone, and only when its number is positive; the
			// accessory fields are not used.
			if (zoneNum > 0) {
				return context.getString(R.string.zone) + zoneNum + ' '
						+ context.getString(R.string.wired_zone_alarm);
			} else {
				return context.getString(R.string.wired_zone_alarm);
			}
		// A type 4 alarm names only the remote control, from accessoryName or accessoryNum;
		// zoneNum is ignored.
		case 4:
			String rcName = TextUtils.isEmpty(accessoryName) ? context
					.getString(R.string.remote_control) + accessoryNum
					: accessoryName;
			return rcName + ' '
					+ context.getString(R.string.remote_control_alarm);
		case 5:
			String zName = TextUtils.isEmpty(zoneName) ? context
					.getString(R.string.zone) + zoneNum : zoneName;
			String aName = TextUtils.isEmpty(accessoryName) ? context
					.getString(R.string.accessory) + accessoryNum
					: accessoryName;
			return zName + ' ' + aName + ' '
					+ context.getString(R.string.wireless_zone_alarm);
		// Types 6 and 7 share the low-voltage text: type 6 names the zone and accessory, while
		// type 7 names the remote control.
		case 6:
			String zNameX = TextUtils.isEmpty(zoneName) ? context
					.getString(R.string.zone) + zoneNum : zoneName;
			String aNameX = TextUtils.isEmpty(accessoryName) ? context
					.getString(R.string.accessory) + accessoryNum
					: accessoryName;
			return zNameX + ' ' + aNameX + ' '
					+ context.getString(R.string.low_voltage_alarm);
		case 7:
			String rcNameX = TextUtils.isEmpty(accessoryName) ? context
					.getString(R.string.remote_control) + accessoryNum
					: accessoryName;
			return rcNameX + ' '
					+ context.getString(R.string.low_voltage_alarm);
		}
		return null;
	}

	public AlarmRecord() {
	}

	/**
	 * Assigns type directly instead of calling setType, so isUpdateName keeps the passed value
	 * whatever the type.
	 */
	public AlarmRecord(Long id, String date, String mac, String uid, int type,
			int zoneNum, int accessoryNum, boolean hasRead, boolean isRemoved,
			String zoneName, String accessoryName, boolean isUpdateName) {
		this.id = id;
		this.date = date;
		this.mac = mac;
		this.uid = uid;
		this.type = type;
		this.zoneNum = zoneNum;
		this.accessoryNum = accessoryNum;
		this.hasRead = hasRead;
		this.isRemoved = isRemoved;
		this.zoneName = zoneName;
		this.accessoryName = accessoryName;
		this.isUpdateName = isUpdateName;
	}

	/**
	 * This accessor and the ones below read and write the same fields as isHasRead, isRemoved and
	 * isUpdateName.
	 */
	public boolean getHasRead() {
		return this.hasRead;
	}

	public boolean getIsRemoved() {
		return this.isRemoved;
	}

	public void setIsRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	public boolean getIsUpdateName() {
		return this.isUpdateName;
	}

	public void setIsUpdateName(boolean isUpdateName) {
		this.isUpdateName = isUpdateName;
	}

}
