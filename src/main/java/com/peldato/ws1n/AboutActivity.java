/*
 * Shows a swipeable guide of pages, each with a title, text and picture, plus a row of dots that
 * marks the current page. Dots are kept in step with the pager, and the page-change listener also
 * leaves the guide when the user keeps dragging on the final page. Leaving runs onClick, which
 * either opens the next screen after the welcome flow or goes back. The same onClick is reached
 * from each page's skip button. A full-screen dialog can also show an agreement and then a privacy
 * policy from bundled HTML files, moving from one to the other with a click counter.
 */
package com.peldato.ws1n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldato.ws1n.baseactivity.Activity2Giz;
import com.peldato.ws1n.utils.UIFactory;

import java.util.Locale;

public class AboutActivity extends Activity2Giz implements View.OnClickListener {
    private LinearLayout dotLayout;
    private ViewPager viewPager;
    /**
     * Index of the dot shown as checked; -1 means none yet, so checkedDot knows there is no
     * earlier dot to clear.
     */
    private int selectedPosition = -1;
    /**
     * Read once from the launching intent; decides whether onClick moves on to the next screen or
     * simply goes back.
     */
    private boolean isFromWelcome;

    /**
     * Checks the dot at position and unchecks the previous one, so only one dot is checked at a
     * time; calling it again with the current position does nothing. Example: after checkedDot(0),
     * checkedDot(2) checks dot 2, clears dot 0 and stores 2. Passing the state 0 clears the
     * checked state on the image.
     */
    private void checkedDot(int position) {
        if (selectedPosition != position) {
            ((ImageView) dotLayout.getChildAt(position)).setImageState(new int[]{android.R.attr.state_checked}, true);
            if (selectedPosition != -1) {
                ((ImageView) dotLayout.getChildAt(selectedPosition)).setImageState(new int[]{0}, true);
            }
            selectedPosition = position;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        isFromWelcome = getIntent().getBooleanExtra("fromWelcome", false);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        // Runs before the adapter is set, so dotLayout must already hold one ImageView child per
        // page from the layout; otherwise getChildAt returns null and the cast call fails.
        checkedDot(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, which equals ViewPager.SCROLL_STATE_IDLE, and is updated by
            // onPageScrollStateChanged below.
            int state;
            // Lets the leave action fire only once, since onPageScrolled is called many times
            // during a single drag.
            boolean first = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // True while a finger is dragging and the reported page is the last one, such as a
                // swipe past the final page; with 4 pages that is position 3.
                if (first && state == ViewPager.SCROLL_STATE_DRAGGING && position == drawables.length - 1) {
                    first = false;
                    // onClick never reads its View argument, so null is accepted here.
                    onClick(null);
                }
            }

            @Override
            public void onPageSelected(int position) {
                checkedDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                this.state = state;
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Builds page position from the three arrays at the same index, so index 1 pairs
                // guide_title_2, guide_content_2 and rongliang.
                return MyFragment.newInstance(titles[position], contents[position], drawables[position]);
            }

            @Override
            public int getCount() {
                // Page count comes from drawables, so titles and contents need at least as many
                // entries or getItem throws for the extra positions.
                return drawables.length;
            }
        });
    }

    public static class MyFragment extends Fragment {
        private static final String ARG_PARAM1 = "param1";
        private static final String ARG_PARAM2 = "param2";
        private static final String ARG_PARAM3 = "param3";
        private int title;
        private int content;
        private int drawable;

        public MyFragment() {
        }

        /**
         * Puts the three resource ids into the arguments Bundle rather than fields, so a fragment
         * the system re-creates through the empty constructor can still read them in onCreate.
         */
        public static MyFragment newInstance(int title, int content, int drawable) {
            MyFragment fragment = new MyFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PARAM1, title);
            args.putInt(ARG_PARAM2, content);
            args.putInt(ARG_PARAM3, drawable);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments, the three ids stay 0.
            if (getArguments() != null) {
                title = getArguments().getInt(ARG_PARAM1);
                content = getArguments().getInt(ARG_PARAM2);
                drawable = getArguments().getInt(ARG_PARAM3);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_about_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((TextView) view.findViewById(R.id.title_text)).setText(title);
            ((TextView) view.findViewById(R.id.content_text)).setText(content);
            ((ImageView) view.findViewById(R.id.image)).setImageResource(drawable);
            // Casts the host to AboutActivity, so this fragment only works inside it; the skip
            // button then runs the same onClick as a drag past the last page.
            view.findViewById(R.id.skip_btn).setOnClickListener((AboutActivity) getActivity());
        }
    }

    /**
     * titles, contents and drawables are matched by index; each page uses one entry from every
     * array.
     */
    private static final int[] titles = {
            R.string.guide_title_1,
            R.string.guide_title_2,
            R.string.guide_title_3,
            R.string.guide_title_4,
    };

    private static final int[] contents = {
            R.string.guide_content_1,
            R.string.guide_content_2,
            R.string.guide_content_3,
            R.string.guide_content_4,
    };
    private static final int[] drawables = {
            R.drawable.tianshi,
            R.drawable.rongliang,
            R.drawable.lianjie,
            R.drawable.scan,
    };
    /**
     * Counts agree clicks in the policy dialog: 0 means the agreement is showing, 1 means the
     * privacy policy is showing.
     */
    private int mStep=0;//点击的次数
    /**
     * Builds the dialog from alert_privacy_policy, loads the agreement page first, and shows it.
     * Agree first swaps to the privacy policy and then closes the dialog. Disagree closes the
     * dialog and the activity.
     */
    private void showPrivacyPolicyDialog(){
        final AlertDialog.Builder builder = UIFactory.buildAlertDialog(this);
        final View view = View.inflate(this, R.layout.alert_privacy_policy, null);
        final TextView tv_title = (TextView) view.findViewById(R.id.dialog_first_title);
        final Button btnAgree = (Button) view.findViewById(R.id.bt_agree);
        final Button btnDisagree = (Button) view.findViewById(R.id.bt_disagree);
        // webview
        final WebView webView = (WebView) view.findViewById(R.id.wbv_pirval_policy);
        reLoadUrl(tv_title, R.string.title_user_agreement, webView, "agreement");
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // 铺满全屏
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;
        dialog.getWindow().setAttributes(layoutParams);
        // 点击操作
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click (mStep 0) loads the policy page and moves to 1; the next click
                // (mStep 1) dismisses the dialog. Any other value does nothing.
                switch (mStep){
                    case 0:
                        // 重新加载隐私政策
                        reLoadUrl(tv_title, R.string.title_pirval_policy, webView, "private");
                        mStep++;
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                }
            }
        });
        // Declining also finishes this activity, not just the dialog.
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

    }

    /**
     * Puts the title string into the header, turns on wide viewport, zoom and multiple-window
     * support, then loads a bundled HTML asset.
     */
    private void reLoadUrl(final TextView title, int titleStr, final WebView webView, String fileName){
        title.setText(getString(titleStr));
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        String zhOrEnVersion = "";
        if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
            zhOrEnVersion = "-zh.html";
        } else {
            zhOrEnVersion = "-zh.html";
        }
        webView.loadUrl("file:///android_asset/"+fileName+zhOrEnVersion);
    }
    /**
     * After the welcome flow, opens LoginActivity if getToken() returns null, otherwise
     * DeviceListActivity, stores firstTime as false and closes this screen. When it was not opened
     * from the welcome flow, it just goes back.
     */
    @Override
    public void onClick(View v) {
        if (isFromWelcome) {
            startActivity(new Intent(this, getToken() == null ? LoginActivity.class : DeviceListActivity.class));
            save("firstTime", false);
            finish();
        } else
            onBackPressed();
    }
}
