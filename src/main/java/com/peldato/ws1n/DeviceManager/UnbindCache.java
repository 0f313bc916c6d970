package com.peldato.ws1n.DeviceManager;

import android.text.TextUtils;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.peldato.ws1n.rxjava.RepeatObservable;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Unbinds devices from the user, sending each request again on every repeat until
 * successUnbind reports the device's did (OnResult.onComplete) or the repeat times out
 * (OnResult.onError). The results reach the main thread.
 */
public class UnbindCache {

    private final String uid;
    private volatile String token;
    private final List<Unbind> unbinds = new ArrayList<>();
    private OnResult onResult;

    public interface OnResult {
        void onError(Throwable e);

        void onComplete();
    }

    private class Unbind extends ResourceSubscriber<Runnable> {
        final String did;

        Unbind(String did) {
            this.did = did;
        }

        @Override
        public void onNext(Runnable runnable) {
            runnable.run();
        }

        @Override
        public void onError(Throwable t) {
            if (remove(this) && onResult != null) onResult.onError(t);
        }

        @Override
        public void onComplete() {
        }
    }

    public UnbindCache(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /**
     * A re-login's new token: the requests from now on, those of running unbindings too, use it.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }

    /**
     * Unbinds the device, unless its unbinding is already running. May be called from any thread.
     */
    public void unbindDevice(GizWifiDevice device) {
        final String did = device.getDid();
        final Unbind unbind;
        synchronized (this) {
            if (find(did) != null) return;
            unbind = new Unbind(did);
            unbinds.add(unbind);
        }
        RepeatObservable.create(new Runnable() {
            @Override
            public void run() {
                GizWifiSDK.sharedInstance().unbindDevice(uid, token, did);
            }
        }).subscribe(unbind);
    }

    /**
     * The device with this did was unbound: its unbinding ends with onComplete.
     */
    public void successUnbind(String did) {
        Unbind unbind;
        synchronized (this) {
            unbind = find(did);
        }
        if (unbind == null) return;
        unbind.dispose();
        if (remove(unbind) && onResult != null) onResult.onComplete();
    }

    private synchronized boolean remove(Unbind unbind) {
        return unbinds.remove(unbind);
    }

    private Unbind find(String did) {
        for (Unbind unbind : unbinds) {
            if (TextUtils.equals(unbind.did, did)) return unbind;
        }
        return null;
    }
}
