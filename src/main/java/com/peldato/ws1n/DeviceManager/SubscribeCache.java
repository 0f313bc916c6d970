package com.peldato.ws1n.DeviceManager;

import android.content.Context;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.rxjava.RepeatObservable;
import com.peldato.ws1n.utils.LicenseUtils;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions of devices in the background, one at a time per device. Each is sent again on
 * every repeat until the device reports itself controlled (or successSubscribe says so), which
 * ends it with OnResult.onComplete; with no success before the repeat times out it ends with
 * OnResult.onError.
 */
public class SubscribeCache {

    private final String productSecret;
    private final List<Subscription> subscriptions = new ArrayList<>();
    private OnResult onResult;

    public interface OnResult {
        void onComplete(UserDeviceInfo targetDevice);

        void onError(UserDeviceInfo targetDevice, Throwable e);
    }

    private class Subscription extends ResourceSubscriber<Runnable> {
        final UserDeviceInfo info;

        Subscription(UserDeviceInfo info) {
            this.info = info;
        }

        @Override
        public void onNext(Runnable runnable) {
            runnable.run();
        }

        @Override
        public void onError(Throwable t) {
            if (remove(this) && onResult != null) onResult.onError(info, t);
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * The server (0 or 1, see LicenseUtils) chooses the product secret; the context is not needed.
     */
    public SubscribeCache(int server, Context context) {
        productSecret = LicenseUtils.getProductSecret(server);
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }

    /**
     * Subscribes the record's device, unless a subscription of it is already running. The first
     * repeat always sends; later ones first check whether the device became controlled.
     */
    public void run(final UserDeviceInfo info) {
        final Subscription subscription;
        synchronized (this) {
            if (find(info.getDevice()) != null) return;
            subscription = new Subscription(info);
            subscriptions.add(subscription);
        }
        RepeatObservable.create(new Runnable() {
            private boolean sent;

            @Override
            public void run() {
                GizWifiDevice device = info.getDevice();
                if (sent && device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
                    succeed(subscription);
                    return;
                }
                sent = true;
                device.setSubscribe(productSecret, true);
            }
        }).subscribe(subscription);
    }

    /**
     * The device was subscribed: its running subscription, if any, ends with onComplete.
     */
    public void successSubscribe(GizWifiDevice device) {
        Subscription subscription;
        synchronized (this) {
            subscription = find(device);
        }
        if (subscription != null) succeed(subscription);
    }

    /**
     * Stops every running subscription without a result.
     */
    public synchronized void clear() {
        for (Subscription subscription : new ArrayList<>(subscriptions)) {
            subscription.dispose();
        }
        subscriptions.clear();
    }

    private void succeed(Subscription subscription) {
        subscription.dispose();
        if (remove(subscription) && onResult != null) onResult.onComplete(subscription.info);
    }

    private synchronized boolean remove(Subscription subscription) {
        return subscriptions.remove(subscription);
    }

    private Subscription find(GizWifiDevice device) {
        for (Subscription subscription : subscriptions) {
            if (PermissionCache.sameDevice(subscription.info.getDevice(), device)) return subscription;
        }
        return null;
    }
}
