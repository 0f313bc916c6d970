package com.gizwits.gizwifisdk.api;

/** Test double: a device whose host never answers a subscription; it counts the requests. */
public class SilentDevice extends GizWifiDevice {

    public int subscribes;

    public SilentDevice(String mac) {
        super(mac, "did" + mac, "key");
    }

    @Override
    public void setSubscribe(String productSecret, boolean subscribed) {
        subscribes++;
    }
}
