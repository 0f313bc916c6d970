package com.peldato.ws1n.DeviceManager;

import android.content.Context;
import android.text.TextUtils;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.databases.gen.DaoMaster;
import com.peldato.ws1n.databases.gen.UserDeviceInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The device records of one user. Bound records are the devices whose password and permission
 * are known; they are kept in "devices.db" and loaded with the user's uid. Every other device the
 * SDK lists gets a temporary record, kept in memory from one discovery to the next so that the
 * list rows and a running device flow keep the same object. Records are matched to SDK devices
 * by MAC.
 */
public class DeviceAccess {

    private final String uid;
    private final UserDeviceInfoDao dao;
    private final List<UserDeviceInfo> boundDevices;
    private final List<UserDeviceInfo> tempDevices = new ArrayList<>();
    /**
     * The record of each device in the last discovery, bound or temporary; each holds its device.
     */
    private final List<UserDeviceInfo> currentDevices = new ArrayList<>();

    public DeviceAccess(Context context, String uid) {
        this.uid = uid;
        dao = new DaoMaster(new DaoMaster.DevOpenHelper(context, "devices.db").getWritableDb())
                .newSession().getUserDeviceInfoDao();
        boundDevices = uid == null ? new ArrayList<UserDeviceInfo>()
                : new ArrayList<>(dao.queryBuilder().where(UserDeviceInfoDao.Properties.Uid.eq(uid)).list());
    }

    /**
     * Matches a discovery's devices to records: a bound record takes its device (the first one it
     * is given, see UserDeviceInfo.wrap) and the device's did; any other device keeps its
     * temporary record or gets a new one. Temporary records of devices no longer listed are
     * dropped.
     */
    public synchronized void update(List<GizWifiDevice> deviceList) {
        List<UserDeviceInfo> temps = new ArrayList<>();
        currentDevices.clear();
        for (GizWifiDevice device : deviceList) {
            UserDeviceInfo bound = find(boundDevices, device.getMacAddress());
            if (bound != null) {
                bound.wrap(device);
                bound.setDid(device.getDid());
                currentDevices.add(bound);
                continue;
            }
            UserDeviceInfo temp = find(tempDevices, device.getMacAddress());
            if (temp == null) temp = UserDeviceInfo.wrapInstant(device, uid);
            temps.add(temp);
            currentDevices.add(temp);
        }
        tempDevices.clear();
        tempDevices.addAll(temps);
    }

    /**
     * The bound record of this device, or null.
     */
    public synchronized UserDeviceInfo getDevice(GizWifiDevice device) {
        return find(boundDevices, device.getMacAddress());
    }

    /**
     * The temporary record of this device, or null.
     */
    public synchronized UserDeviceInfo getTempDevice(GizWifiDevice device) {
        return find(tempDevices, device.getMacAddress());
    }

    /**
     * The bound record of this device, else its temporary one, else null.
     */
    public synchronized UserDeviceInfo getTotalDevice(GizWifiDevice device) {
        UserDeviceInfo info = find(boundDevices, device.getMacAddress());
        return info != null ? info : find(tempDevices, device.getMacAddress());
    }

    /**
     * The record, bound or temporary, of the device with this MAC in the last discovery, or null.
     */
    public synchronized UserDeviceInfo getDeviceByMac(String mac) {
        return find(currentDevices, mac);
    }

    /**
     * The record, bound or temporary, of the device with this did in the last discovery, or null.
     */
    public synchronized UserDeviceInfo getDeviceByDid(String did) {
        for (UserDeviceInfo info : currentDevices) {
            if (TextUtils.equals(info.getDid(), did)) return info;
        }
        return null;
    }

    /**
     * Stores the record with its password and permission: a new one is inserted, a stored one
     * updated. It replaces any other bound record of the same MAC and stops being temporary.
     */
    public synchronized void addBoundDevice(UserDeviceInfo info) {
        UserDeviceInfo other = find(boundDevices, info.getMac());
        if (other != null && other != info) {
            if (info.getId() == null) info.setId(other.getId());
            replace(boundDevices, other, info);
            replace(currentDevices, other, info);
        }
        if (info.getId() == null) {
            dao.insert(info);
        } else {
            dao.update(info);
        }
        if (!containsSame(boundDevices, info)) boundDevices.add(info);
        removeSame(tempDevices, info);
    }

    /**
     * Deletes the stored record; the next discovery lists the device with a temporary record.
     */
    public synchronized void removeBoundDevice(UserDeviceInfo info) {
        if (info.getId() != null) {
            dao.deleteByKey(info.getId());
            info.setId(null);
        }
        removeSame(boundDevices, info);
        removeSame(tempDevices, info);
        removeSame(currentDevices, info);
    }

    /**
     * Saves a bound record's changed fields (device type and version); a temporary record has
     * nothing stored to update.
     */
    public synchronized void updateDevice(UserDeviceInfo info) {
        if (info.getId() != null) dao.update(info);
    }

    private static UserDeviceInfo find(List<UserDeviceInfo> list, String mac) {
        for (UserDeviceInfo info : list) {
            if (TextUtils.equals(info.getMac(), mac)) return info;
        }
        return null;
    }

    private static boolean containsSame(List<UserDeviceInfo> list, UserDeviceInfo info) {
        for (UserDeviceInfo item : list) {
            if (item == info) return true;
        }
        return false;
    }

    private static void removeSame(List<UserDeviceInfo> list, UserDeviceInfo info) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == info) list.remove(i);
        }
    }

    private static void replace(List<UserDeviceInfo> list, UserDeviceInfo from, UserDeviceInfo to) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == from) list.set(i, to);
        }
    }
}
