// Stand-in for the Gizwits cloud SDK's GizWifiSDKListener (see README.md): the
// account, cloud and discovery callbacks, each an empty method to override. GizWifiSDK calls them
// on the main thread.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiGroup;
import com.gizwits.gizwifisdk.api.GizWifiSSID;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GizWifiSDK in these stubs calls only didNotifyEvent, didRegisterUser, didUserLogin,
 * didChangeUserPassword, didChannelIDBind, didChannelIDUnBind, didBindDevice, didUnbindDevice,
 * didDiscovered and didSetDeviceOnboarding; no shown code calls the other callbacks.
 */
public class GizWifiSDKListener {

    public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID,
                               String eventMessage) {
    }

    public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
    }

    public void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
    }

    public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }

    public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
    }

    public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
    }

    public void didUpdateProduct(GizWifiErrorCode result, String productKey, String productInfo) {
    }

    public void didBindDevice(GizWifiErrorCode result, String did) {
    }

    public void didUnbindDevice(GizWifiErrorCode result, String did) {
    }

    public void didGetCaptchaCode(GizWifiErrorCode result, String errorMessage, String areaCode,
                                  String phoneNumber) {
    }

    public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
    }

    public void didVerifyPhoneSMSCode(GizWifiErrorCode result) {
    }

    public void didChangeUserPassword(GizWifiErrorCode result) {
    }

    public void didChangeUserInfo(GizWifiErrorCode result) {
    }

    public void didTransAnonymousUser(GizWifiErrorCode result) {
    }

    public void didGetGroups(GizWifiErrorCode result, List<GizWifiGroup> groups) {
    }

    public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> info) {
    }

    public void didGetUserInfo(GizWifiErrorCode result, GizUserInfo userInfo) {
    }

    public void didChannelIDBind(GizWifiErrorCode result) {
    }

    public void didChannelIDUnBind(GizWifiErrorCode result) {
    }
}
