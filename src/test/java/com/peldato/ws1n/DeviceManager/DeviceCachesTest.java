/*
 * Robolectric tests for the three request caches the device list uses: permission queries,
 * subscriptions and unbinds. Each test starts a request twice and advances the simulated clock
 * with TestHost.idle and idleFor. It then counts what reached the fake device or the SDK listener.
 * The tests check that a request is resent while unanswered, ends once matched, and reports a
 * TimeoutException once 20 s pass.
 */
package com.peldato.ws1n.DeviceManager;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.SilentDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.peldato.ws1n.TestHost;
import com.peldato.ws1n.databases.UserDeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** DeviceListActivity's background requests: resent every 5 s until answered, dropped after 20 s. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCachesTest {

    /**
     * Callback arguments in arrival order: the answered device or "done" first, then the Throwable
     * of a timeout. A new test instance per method keeps the list empty at the start.
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears the listener that the unbind test puts on the shared SDK instance, so it stops
        // recording callbacks after that test.
        GizWifiSDK.sharedInstance().setListener(null);
    }

    @Test
    public void permissionAnswerMustEchoTheQuerysSnAndDevice() {
        String[] account = TestHost.login("perm@example.com", "pw123456");
        GizWifiDevice device = TestHost.bind(account, "0A0B0C0D0E01");
        GizWifiDevice other = TestHost.bind(account, "0A0B0C0D0E02");
        device.setSubscribe("secret", true);
        TestHost.idle();
        UserDeviceInfo info = UserDeviceInfo.wrapInstant(device, account[0]);
        info.setPassword("123456");
        PermissionCache cache = new PermissionCache(TestHost.context());
        cache.run(info);
        cache.run(info);
        // The query is the password, then "#9*", the serial number and a closing "#". For
        // "123456#9*42#", the substring from 9 to length - 1 is "42".
        String query = TestHost.awaitWritten(device, 1);
        assertTrue(query, query.startsWith("123456#9*"));
        int sn = Integer.parseInt(query.substring(9, query.length() - 1));
        // A wrong serial number, or the right one from another device, matches nothing and returns
        // null. The pending query is not removed, as the later match shows.
        assertNull(cache.successPermission(sn + 1, device));
        assertNull(cache.successPermission(sn, other));
        TestHost.idleFor(5000);
        // Two run calls and 5 s give exactly two identical queries, not three.
        assertEquals(Arrays.asList(query, query), TestHost.written(device));
        assertSame(info, cache.successPermission(sn, device));
        // A match hands back the very info object and removes it, so the same answer a second time
        // finds nothing.
        assertNull(cache.successPermission(sn, device));
        TestHost.idleFor(20000);
        // Once answered, the query is not written again in the next 20 s.
        assertEquals(2, TestHost.written(device).size());
    }

    @Test
    public void subscribeEndsWhenControlledOrTimesOut() {
        String[] account = TestHost.login("sub@example.com", "pw123456");
        UserDeviceInfo info = UserDeviceInfo.wrapInstant(TestHost.bind(account, "0A0B0C0D0E03"), account[0]);
        SilentDevice silent = new SilentDevice("0A0B0C0D0E04");
        UserDeviceInfo silentInfo = UserDeviceInfo.wrapInstant(silent, account[0]);
        SubscribeCache cache = new SubscribeCache(0, TestHost.context());
        cache.setOnResult(new SubscribeCache.OnResult() {
            @Override
            public void onComplete(UserDeviceInfo targetDevice) {
                results.add(targetDevice);
            }

            @Override
            public void onError(UserDeviceInfo targetDevice, Throwable e) {
                results.add(e);
            }
        });
        cache.run(info);
        // The silent device never answers, so its subscription runs until the 20 s limit. Running
        // it twice checks that the duplicate is not tracked as a second request.
        cache.run(silentInfo);
        cache.run(silentInfo);
        TestHost.idle();
        assertTrue(results.isEmpty());
        TestHost.idleFor(5000);
        // After 5 s only the bound device has completed.
        assertEquals(Arrays.<Object>asList(info), results);
        TestHost.idleFor(15000);
        // Four subscribe calls fit sends at 0, 5, 10 and 15 s out of the 20 s elapsed. A single
        // timeout in results shows that the second run did not start its own request.
        assertEquals(4, silent.subscribes);
        assertEquals(2, results.size());
        assertTrue(results.get(1) instanceof TimeoutException);
    }

    @Test
    public void unbindResendsUntilItsDidIsReportedOrTimesOut() {
        String[] account = TestHost.login("unbind@example.com", "pw123456");
        GizWifiDevice device = TestHost.bind(account, "0A0B0C0D0E05");
        GizWifiDevice never = TestHost.bind(account, "0A0B0C0D0E06");
        final List<String> requests = new ArrayList<>();
        // Each did the SDK reports for an unbind is recorded, so requests counts every unbind
        // actually sent.
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didUnbindDevice(GizWifiErrorCode result, String did) {
                requests.add(did);
            }
        });
        UnbindCache cache = new UnbindCache(account[0], account[1]);
        cache.setOnResult(new UnbindCache.OnResult() {
            @Override
            public void onError(Throwable e) {
                results.add(e);
            }

            @Override
            public void onComplete() {
                results.add("done");
            }
        });
        cache.unbindDevice(device);
        cache.unbindDevice(device);
        TestHost.idle();
        TestHost.idleFor(5000);
        // Two calls plus 5 s yield two unbinds of the same did.
        assertEquals(Arrays.asList(device.getDid(), device.getDid()), requests);
        // Reporting the did ends the request and calls onComplete once.
        cache.successUnbind(device.getDid());
        assertEquals(Arrays.<Object>asList("done"), results);

        cache.unbindDevice(never);
        TestHost.idleFor(20000);
        // The unanswered device adds 4 sends over its 20 s before timing out, on top of the 2
        // earlier ones.
        assertEquals(2 + 4, requests.size());
        assertEquals(2, results.size());
        assertTrue(results.get(1) instanceof TimeoutException);
    }
}
