// Stand-in for the Gizwits cloud SDK's GizWifiDevice (see README.md): one device
// known to GizWifiSDK. The alarm host behind it is not simulated: write() keeps every map sent,
// readable through getWritten(), and whoever plays the host answers through receive().
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice {

    private final String macAddress;
    private final String did;
    private final String productKey;
    private String alias = "";
    private boolean bind;
    private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
    private GizWifiDeviceListener listener;
    private final List<ConcurrentHashMap<String, Object>> written = new ArrayList<>();

    GizWifiDevice(String macAddress, String did, String productKey) {
        this.macAddress = macAddress;
        this.did = did;
        this.productKey = productKey;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDid() {
        return did;
    }

    public String getProductKey() {
        return productKey;
    }

    /** No product catalogue here: a product is named by its key. */
    public String getProductName() {
        return productKey;
    }

    /** Reached through the cloud, not the LAN, so there is no local address. */
    public String getIPAddress() {
        return "";
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized boolean isBind() {
        return bind;
    }

    synchronized void setBind(boolean bind) {
        this.bind = bind;
        if (!bind && netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
            netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
        }
    }

    public synchronized GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public synchronized void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Subscribing makes an online device controlled, and binds an unbound one (see
     * GizWifiSDK.subscribed); unsubscribing makes it online again.
     */
    public void setSubscribe(String productSecret, final boolean subscribed) {
        final GizWifiDeviceNetStatus status;
        if (subscribed) GizWifiSDK.sharedInstance().subscribed(this, productSecret);
        synchronized (this) {
            if (netStatus != GizWifiDeviceNetStatus.GizDeviceOffline) {
                netStatus = subscribed ? GizWifiDeviceNetStatus.GizDeviceControlled
                        : GizWifiDeviceNetStatus.GizDeviceOnline;
            }
            status = netStatus;
        }
        GizWifiSDK.post(new Runnable() {
            @Override
            public void run() {
                GizWifiDeviceListener l = listener();
                if (l == null) return;
                l.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, subscribed);
                l.didUpdateNetStatus(GizWifiDevice.this, status);
            }
        });
    }

    /** A null argument leaves that value as it was; there is no remark to read back here. */
    public void setCustomInfo(String remark, String alias) {
        synchronized (this) {
            if (alias != null) this.alias = alias;
        }
        GizWifiSDK.post(new Runnable() {
            @Override
            public void run() {
                GizWifiDeviceListener l = listener();
                if (l != null) l.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this);
            }
        });
    }

    /**
     * Keeps the map for getWritten() when the device is subscribed (controlled); otherwise the
     * write is refused with GIZ_SDK_DEVICE_NOT_SUBSCRIBED, as the callers expect of the cloud.
     */
    public void write(ConcurrentHashMap<String, Object> data, final int sn) {
        synchronized (this) {
            if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
                written.add(data);
                return;
            }
        }
        GizWifiSDK.post(new Runnable() {
            @Override
            public void run() {
                GizWifiDeviceListener l = listener();
                if (l != null) l.didReceiveData(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED,
                        GizWifiDevice.this, new ConcurrentHashMap<String, Object>(), sn);
            }
        });
    }

    /** The stand-in's output: every map written so far, oldest first. */
    public synchronized List<ConcurrentHashMap<String, Object>> getWritten() {
        return new ArrayList<>(written);
    }

    /** The stand-in's input: the host's reply, handed to the listener as received data. */
    public void receive(final ConcurrentHashMap<String, Object> dataMap) {
        GizWifiSDK.post(new Runnable() {
            @Override
            public void run() {
                GizWifiDeviceListener l = listener();
                if (l != null) l.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, dataMap, 0);
            }
        });
    }

    private synchronized GizWifiDeviceListener listener() {
        return listener;
    }
}
