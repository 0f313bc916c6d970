/*
 * Guide screen that sends clicks either to an external viewer for a demo video or to HelpActivity.
 * Each help entry passes a type number under TYPE, and HelpActivity picks its page from that
 * number. The video link depends on the server returned by getServer.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.peldato.ws1n.baseactivity.Activity2Giz;

public class GuideActivity extends Activity2Giz {

    /**
     * Extra key HelpActivity reads back; it falls back to the ws1n page for a missing or unknown
     * number.
     */
    public static final String TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initTopBar(getString(R.string.user_guide));
    }

    /**
     * Dispatches by view id; an id not listed does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_demo:
                Uri uri;
                // Each server opens its own demo video; any other value opens nothing.
                switch (getServer()) {
                    case Chinese:
                        uri = Uri.parse("http://v.youku.com/v_show/id_XMTgzNTgyODI4MA==.html");
                        break;
                    case American:
                        uri = Uri.parse("https://youtu.be/XQ3H1TWYbZI");
                        break;
                    default:
                        return;
                }
                // Opened with ACTION_VIEW, so whatever app handles the link plays it.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.ws1n_help:
                // Numbers 1, 2, 3 and 5 match the cases in HelpActivity.onResume; 4 is not sent
                // from here.
                startActivity(new Intent(this, HelpActivity.class).putExtra(TYPE, 1));
                break;
            case R.id.wp1_help:
                startActivity(new Intent(this, HelpActivity.class).putExtra(TYPE, 2));
                break;
            case R.id.wm3gr_help:
                startActivity(new Intent(this, HelpActivity.class).putExtra(TYPE, 3));
                break;
            case R.id.wm2fx_help:
                startActivity(new Intent(this, HelpActivity.class).putExtra(TYPE, 5));
                break;
        }
    }

}
