/*
 * Exercises the CTD layer. CtdProtocol splits a raw reply into '*'-separated fields ending at the
 * last '#', and GizProtocol decides whether a device update carries data. The commands build
 * password#order*fields# requests and match replies. Requests are read back as text from the send
 * map under CtdProtocol.DataKey, and replies reach receiveAndCheck as parsed field arrays.
 * receiveAndCheck returns -1 for a reply that is not its own, 0 once the answer is complete, and a
 * positive count while frames of a multi-frame answer remain.
 */
package com.peldato.ws1n.protocol;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.peldato.ws1n.protocol.ctd.commands.CmdAddHomeApp;
import com.peldato.ws1n.protocol.ctd.commands.CmdDoorPromptSwitch;
import com.peldato.ws1n.protocol.ctd.commands.CmdError;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAllHomeApp;
import com.peldato.ws1n.protocol.ctd.commands.CmdHostState;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The CTD layer the jobs rest on: how a reply is split, and how the commands build their requests
 * and check their replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Keeps only the split fields; the first field, the order, is still the first element.
     */
    private static byte[][] parse(String reply) {
        return new CtdProtocol(reply.getBytes()).getData();
    }

    /**
     * Decodes with the platform charset, which is enough because every request here is ASCII.
     */
    private static String sent(CtdCommand command) {
        return new String((byte[]) command.getSendMap().get(CtdProtocol.DataKey));
    }

    private static List<String> texts(byte[][] data) {
        List<String> list = new ArrayList<>();
        for (byte[] field : data) list.add(new String(field));
        return list;
    }

    @Test
    public void replyIsSplitUpToTheLastPoundKey() {
        // The order is parsed from the first field, and that field stays in the data as well.
        CtdProtocol reply = new CtdProtocol("63*1#".getBytes());
        assertEquals(63, reply.getOrder());
        assertEquals(Arrays.asList("63", "1"), texts(reply.getData()));
        // Text after the last '#' is dropped; an earlier '#' stays inside a field.
        assertEquals(Arrays.asList("99", "0", "123456#"), texts(parse("99*0*123456##junk")));
        // Empty fields are kept in place.
        assertEquals(Arrays.asList("16", "", "2"), texts(parse("16**2#")));
        // No '#' at all: no data and no order.
        CtdProtocol none = new CtdProtocol("63*1".getBytes());
        // Without a terminating '#' nothing is parsed, so callers must handle a null data array.
        assertNull(none.getData());
        assertEquals(-1, none.getOrder());
        // Codes of five digits or more are the one long code, or not an order.
        assertEquals(308246, new CtdProtocol("95175308246*1#".getBytes()).getOrder());
        // A five-digit first field is rejected as an order, giving -1 as for a missing terminator.
        assertEquals(-1, new CtdProtocol("12345*1#".getBytes()).getOrder());
    }

    @Test
    public void gizDataWithoutDataOrAlertsIsEmpty() {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
        data.put(CtdProtocol.DataKey, "63*2#".getBytes());
        data.put("Sys_State", 2);
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        map.put("data", data);
        // Only the "data" map is present, and isEmpty is still true: an update needs both "data"
        // and "alerts" to count.
        assertTrue(new GizProtocol(map).isEmpty());
        map.put("alerts", new ConcurrentHashMap<String, Object>());
        GizProtocol full = new GizProtocol(map);
        assertFalse(full.isEmpty());
        // The system state is read from "Sys_State" inside the data map, and getDefineData returns
        // the raw bytes stored under DataKey.
        assertEquals(2, full.getSysState());
        assertEquals("63*2#", new String(full.getDefineData()));
        map.remove("data");
        assertTrue(new GizProtocol(map).isEmpty());
    }

    @Test
    public void requestsCarryPasswordOrderAndFields() {
        // With no mode the request carries just the order; with one, the mode follows after '*'.
        assertEquals("123456#63#", sent(new CmdHostState("123456")));
        assertEquals("123456#63*1#", sent(new CmdHostState("123456", CmdHostState.ARM)));
        // The sn 42 is sent as a field so the reply can be matched on its echo below.
        assertEquals("123456#9*42#", sent(new CmdQueryPermission("123456", 42)));
        assertEquals("123456#16#", sent(new CmdGetAllHomeApp("123456")));
        // The door prompt answers on order 81, the order Activity4Device hands to onDoorState.
        assertEquals("123456#81*1#", sent(new CmdDoorPromptSwitch("123456", 1)));
        // The plain constructor still reports order 81, so a listener can route replies by order
        // alone.
        assertEquals(81, new CmdDoorPromptSwitch("123456").getOrder());
    }

    @Test
    public void singleRepliesMatchOnlyTheirOrder() {
        // A one-element array lets the anonymous listener write back. It stays 0 until a reply
        // matches, showing that rejected replies never reach the listener.
        final int[] mode = {0};
        CmdHostState hostState = new CmdHostState("123456").setOnCTDDataListener(
                new CmdHostState.OnCTDDataListener() {
                    @Override
                    public void onCTDReceiveHostState(int m) {
                        mode[0] = m;
                    }
                });
        assertEquals(-1, hostState.receiveAndCheck(parse("64*3#")));
        // The right order with no mode field is also rejected, so a reply must carry its field to
        // count.
        assertEquals(-1, hostState.receiveAndCheck(parse("63#")));
        assertEquals(0, mode[0]);
        assertEquals(0, hostState.receiveAndCheck(parse("63*3#")));
        assertEquals(3, mode[0]);

        // The permission query takes only the answer that echoes its own sn.
        CmdQueryPermission query = new CmdQueryPermission("123456", 42);
        // The sn 41 does not echo 42, and the next reply has the wrong order; both return -1.
        assertEquals(-1, query.receiveAndCheck(parse("9*41*2#")));
        assertEquals(-1, query.receiveAndCheck(parse("10*42*2#")));
        assertEquals(0, query.receiveAndCheck(parse("9*42*2#")));
        final int[] answer = new int[2];
        // The static overload takes the device and listener as arguments, so a reply can be
        // checked with no command instance. The listener receives the echoed sn and the permission
        // field.
        assertEquals(0, CmdQueryPermission.receiveAndCheck(parse("9*42*1#"), null,
                new CmdQueryPermission.OnCTDQueryPermissionListener() {
                    @Override
                    public void onCTDReceiveQueryPermission(int sn, int permission, GizWifiDevice device) {
                        answer[0] = sn;
                        answer[1] = permission;
                    }
                }));
        assertArrayEquals(new int[]{42, 1}, answer);
        // A foreign order returns -1 before the null listener would be used.
        assertEquals(-1, CmdQueryPermission.receiveAndCheck(parse("63*1#"), null, null));

        // An appliance added with no name is sent and matched with an empty one.
        CmdAddHomeApp unnamed = new CmdAddHomeApp("123456", 3, null);
        // Appliance number 3 is zero-padded to "03", and the null name becomes an empty last
        // field. The reply below, also with an empty name, matches.
        assertEquals("123456#14*03*#", sent(unnamed));
        assertEquals(0, unnamed.receiveAndCheck(parse("14*03*00*#")));

        final String[] error = new String[1];
        // The listener gets the error number as an int and the following field as text.
        new CmdError().setOnCTDDataListener(new CmdError.OnCTDDataListener() {
            @Override
            public void onCTDReceiveError(int errorNum, String orderList) {
                error[0] = errorNum + ":" + orderList;
            }
        }).receiveAndCheck(parse("99*0*123456#"));
        assertEquals("0:123456", error[0]);
    }

    @Test
    public void multiFrameReplyCountsDownInOrderAndResets() {
        final List<String> names = new ArrayList<>();
        final boolean[] opens = new boolean[2];
        CmdGetAllHomeApp command = new CmdGetAllHomeApp("123456").setOnCTDDataListener(
                new CmdGetAllHomeApp.OnCTDDataListener() {
                    @Override
                    public void onCTDReceiveGetAllHomeApp(int[] types, int[] nums, boolean[] isOpens, String[] appNames) {
                        names.addAll(Arrays.asList(appNames));
                        System.arraycopy(isOpens, 0, opens, 0, isOpens.length);
                    }
                });
        // The second field is the total of 2 and the third is the frame index 1; returning 1 means
        // one frame is still expected.
        assertEquals(1, command.receiveAndCheck(parse("16*2*1*1*3*1*Lamp#")));
        // A repeated index, another total or another order is not the next frame.
        assertEquals(-1, command.receiveAndCheck(parse("16*2*1*1*3*1*Lamp#")));
        assertEquals(-1, command.receiveAndCheck(parse("16*3*2*2*4*0*Fan#")));
        assertEquals(-1, command.receiveAndCheck(parse("17*2*2*2*4*0*Fan#")));
        // The listener has not been called yet, because the partial list is only delivered with
        // the last frame.
        assertTrue(names.isEmpty());
        // The last frame returns 0 and delivers both entries in frame order. An open field of 1
        // becomes true and 0 becomes false.
        assertEquals(0, command.receiveAndCheck(parse("16*2*2*2*4*0*Fan#")));
        assertEquals(Arrays.asList("Lamp", "Fan"), names);
        assertArrayEquals(new boolean[]{true, false}, opens);
        // Once complete, only a reset lets the list be read again.
        assertEquals(-1, command.receiveAndCheck(parse("16*2*1*1*3*1*Lamp#")));
        assertEquals(1, command.reset().receiveAndCheck(parse("16*2*1*1*3*1*Lamp#")));
        // An empty list completes at once with index 0.
        assertEquals(0, new CmdGetAllHomeApp("123456").receiveAndCheck(parse("16*0*0*0*0*0*#")));
    }
}
