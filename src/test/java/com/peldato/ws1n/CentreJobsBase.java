package com.peldato.ws1n;

import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Shared by the centre tests: opens CentreActivity for an admin device and plays its host.
 */
abstract class CentreJobsBase {

    static final String PW = "123456";
    /** Device types: 3 has neither the door prompt nor linkage, 4 has both. */
    static final int PLAIN = 3, LINKED = 4;

    CentreActivity centre;
    GizWifiDevice device;

    /** Opens the centre as DeviceListActivity does for a bound, subscribed admin device. */
    void open(String user, String mac, int type) {
        device = TestHost.opened(user, mac, PW, true, type).getDevice();
        centre = Robolectric.buildActivity(CentreActivity.class).setup().get();
        awaitSent(0, PW + "#16#");
    }

    /** Waits until the app has written text at index from or later. */
    void awaitSent(final int from, final String text) {
        TestHost.await(text, () -> {
            List<String> all = TestHost.written(device);
            return all.subList(Math.min(from, all.size()), all.size()).contains(text);
        });
    }

    int sent() {
        return device.getWritten().size();
    }

    void host(String ctd) {
        TestHost.reply(device, ctd, 2);
        TestHost.idleFor(20);
    }

    /** The host's appliance list: {type, num, on, name} per appliance. */
    void list(String[]... apps) {
        for (int i = 0; i < apps.length; i++) {
            String[] a = apps[i];
            host("16*" + apps.length + "*" + (i + 1) + "*" + a[0] + "*" + a[1] + "*" + a[2] + "*" + a[3] + "#");
        }
    }

    RecyclerView tiles() {
        return centre.getSupportFragmentManager().findFragmentByTag("ctrl").getView().findViewById(android.R.id.list);
    }

    View tile(int position) {
        TestHost.idleFor(20);
        return tiles().findViewHolderForAdapterPosition(position).itemView;
    }

    ImageView image(int position) {
        return tile(position).findViewById(R.id.image_btn);
    }

    String label(int position) {
        return ((TextView) tile(position).findViewById(R.id.text)).getText().toString();
    }

    boolean checked(int position) {
        return checked(image(position));
    }

    /** The tile's selector shows its checked picture (the first item of each big_* selector). */
    static boolean checked(ImageView view) {
        StateListDrawable tile = (StateListDrawable) view.getDrawable();
        return tile.getCurrent() == tile.getStateDrawable(0);
    }
}
