package com.peldato.ws1n.baseactivity;

import com.peldato.ws1n.utils.LicenseUtils;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * Starts the Gizwits SDK for getServer() with LicenseUtils' values. The first start of such a
 * screen starts it when it is not yet started for that server; initApp restarts it, for example
 * after the server changed. Either way the start ends in onComplete or onError.
 */
public class Activity3Init extends Activity2Giz {
    private static final long TimeOut = 20000;
    /**
     * The server the SDK last started for, shared by every screen; Invalid until a start succeeds.
     */
    private static int startedServer = Invalid;
    private boolean isStarting;
    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (isStarting) {
                isStarting = false;
                onError(new TimeoutException());
            }
        }
    };

    @Override
    protected void onStart() {
        // Activity2Giz.onStart points the SDK's callbacks here first.
        super.onStart();
        if (startedServer != getServer() && !isStarting) {
            initApp();
        }
    }

    protected void initApp() {
        final int server = getServer();
        ConcurrentHashMap<String, String> cloudServiceInfo = new ConcurrentHashMap<>();
        cloudServiceInfo.put("openAPIInfo", LicenseUtils.getOpenAPIDomain(server) + ":" + LicenseUtils.getOpenAPIPort());
        cloudServiceInfo.put("siteInfo", LicenseUtils.getSiteDomain(server) + ":" + LicenseUtils.getSitePort());
        cloudServiceInfo.put("pushInfo", LicenseUtils.getPushDomain(server) + ":" + LicenseUtils.getPushPort());
        isStarting = true;
        getHandler().removeCallbacks(timeOut);
        getHandler().postDelayed(timeOut, TimeOut);
        GizWifiSDK.sharedInstance().startWithAppID(getApplicationContext(), LicenseUtils.getGizAppID(server),
                LicenseUtils.getAppSecret(server), Collections.singletonList(LicenseUtils.getProductKey(server)),
                cloudServiceInfo, false);
    }

    @Override
    protected void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID,
                                  String eventMessage) {
        super.didNotifyEvent(eventType, eventSource, eventID, eventMessage);
        if (isStarting && eventType == GizEventType.GizEventSDK) {
            isStarting = false;
            getHandler().removeCallbacks(timeOut);
            if (eventID == GizWifiErrorCode.GIZ_SDK_START_SUCCESS) {
                startedServer = getServer();
                onComplete();
            } else {
                onError(new Exception(eventID + " " + eventMessage));
            }
        }
    }

    /**
     * The SDK started for getServer().
     */
    protected void onComplete() {
    }

    /**
     * The SDK did not start, or did not answer within TimeOut.
     */
    protected void onError(Throwable e) {
        showLog("initApp failed: " + e);
    }
}
