package com.peldato.ws1n.DeviceManager;

import android.content.Context;
import android.text.TextUtils;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryPermission;
import com.peldato.ws1n.rxjava.RepeatObservable;

import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The permission queries (CmdQueryPermission, order 9) this screen has sent and not yet had
 * answered. Each query carries its own sn, which the host echoes, so an answer can be told from
 * one another phone asked for. An answer hands back the record the query was for.
 */
public class PermissionCache {

    private final List<Query> queries = new ArrayList<>();
    private int nextSn = (int) (Math.random() * 10000);

    private static class Query {
        final int sn;
        final GizWifiDevice device;
        final UserDeviceInfo info;
        ResourceSubscriber<Runnable> subscriber;

        Query(int sn, GizWifiDevice device, UserDeviceInfo info) {
            this.sn = sn;
            this.device = device;
            this.info = info;
        }
    }

    /**
     * The context is not needed: the queries go out through the devices themselves.
     */
    public PermissionCache(Context context) {
    }

    /**
     * Asks in the background which permission the record's stored password has, resending until
     * the answer comes (successPermission) or the repeat times out. Nothing is sent for a record
     * without a password or a device already being asked.
     */
    public void run(UserDeviceInfo info) {
        final String password = info.getPassword();
        final GizWifiDevice device = info.getDevice();
        if (TextUtils.isEmpty(password)) return;
        final Query query;
        synchronized (this) {
            if (find(device) != null) return;
            query = add(device, info);
            query.subscriber = new ResourceSubscriber<Runnable>() {
                @Override
                public void onNext(Runnable runnable) {
                    runnable.run();
                }

                @Override
                public void onError(Throwable t) {
                    remove(query);
                }

                @Override
                public void onComplete() {
                }
            };
        }
        RepeatObservable.create(send(query, password)).subscribe(query.subscriber);
    }

    /**
     * One step of a device flow: asks with the given password, resending, until the step is
     * replaced or times out. The query counts as asked from subscription until then.
     */
    public Flowable<Runnable> queryPermission(final GizWifiDevice device, final UserDeviceInfo info,
                                              final String password) {
        return Flowable.defer(new Callable<Flowable<Runnable>>() {
            @Override
            public Flowable<Runnable> call() {
                final Query query = add(device, info);
                return RepeatObservable.create(send(query, password)).doFinally(new Action() {
                    @Override
                    public void run() {
                        remove(query);
                    }
                });
            }
        });
    }

    /**
     * The record asked about with this sn on this device, now answered, or null for an answer to
     * no query of ours.
     */
    public synchronized UserDeviceInfo successPermission(int sn, GizWifiDevice device) {
        for (Query query : queries) {
            if (query.sn == sn && sameDevice(query.device, device)) {
                end(query);
                return query.info;
            }
        }
        return null;
    }

    /**
     * The device refused the password: its queries are dropped.
     */
    public synchronized void failurePermission(GizWifiDevice device) {
        for (Query query : new ArrayList<>(queries)) {
            if (sameDevice(query.device, device)) end(query);
        }
    }

    /**
     * Drops every query; later answers to them are ignored.
     */
    public synchronized void clear() {
        for (Query query : new ArrayList<>(queries)) {
            end(query);
        }
    }

    private Runnable send(final Query query, final String password) {
        return new Runnable() {
            @Override
            public void run() {
                query.device.write(new CmdQueryPermission(password, query.sn).getSendMap(), 0x58);
            }
        };
    }

    private synchronized Query add(GizWifiDevice device, UserDeviceInfo info) {
        nextSn = (nextSn + 1) % 10000;
        Query query = new Query(nextSn, device, info);
        queries.add(query);
        return query;
    }

    private synchronized void remove(Query query) {
        for (Iterator<Query> it = queries.iterator(); it.hasNext(); ) {
            if (it.next() == query) it.remove();
        }
    }

    private void end(Query query) {
        remove(query);
        if (query.subscriber != null) query.subscriber.dispose();
    }

    private Query find(GizWifiDevice device) {
        for (Query query : queries) {
            if (sameDevice(query.device, device)) return query;
        }
        return null;
    }

    static boolean sameDevice(GizWifiDevice a, GizWifiDevice b) {
        return a == b || (a != null && b != null && TextUtils.equals(a.getMacAddress(), b.getMacAddress()));
    }
}
