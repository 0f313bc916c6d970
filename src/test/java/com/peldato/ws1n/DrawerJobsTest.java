/*
 * Robolectric tests of the screens reached from the device list's drawer: language choice, push
 * alarm switch, feedback mail, about pages, and the guide with its help pages and demo video.
 * fromDrawer logs in a fresh user, opens the drawer, taps an entry and builds the activity named
 * by the next started intent, which start checks against the expected class. The language helpers
 * read rows of the list by child index and judge a row chosen by the visibility of its check mark.
 * shownLanguage reports the locale a newly built activity takes.
 */
package com.peldato.ws1n;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.ws1n.baseactivity.Activity0Base;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the device list's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /** Opens the drawer with back_btn, taps the entry and starts the screen it opens. */
    private static <T extends Activity> T fromDrawer(String user, int entry, Class<T> type) {
        TestHost.login(user, "secret1");
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Lets delayed start-up work of the list run before the drawer is touched.
        TestHost.idleFor(1500);
        // The drawer slides in as it is drawn, which Robolectric does not do: its entries are
        // tapped as they are.
        list.findViewById(R.id.back_btn).performClick();
        TestHost.idle();
        list.findViewById(entry).performClick();
        // The tapped entry's screen is taken from the next intent the list started. If the entry
        // started none, getNextStartedActivity gives null and start fails on it.
        return start(shadowOf(list).getNextStartedActivity(), type);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    private static View languageRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // getChildAt counts laid-out children, so position is a child index, not an adapter
        // position, and a row out of view yields null.
        return list.getChildAt(position);
    }

    private static String languageName(Activity activity, int position) {
        return ((TextView) languageRow(activity, position).findViewById(R.id.text)).getText().toString();
    }

    private static View languageRow(Activity activity, String name) {
        // Scans the seven rows the adapter holds, as the count asserted in chooseLanguage shows,
        // and fails with the missing name.
        for (int i = 0; i < 7; i++) {
            if (languageName(activity, i).equals(name)) return languageRow(activity, i);
        }
        throw new AssertionError(name);
    }

    private static boolean checked(View row) {
        // A row counts as chosen only while its check mark view is visible.
        return row.findViewById(R.id.checked_view).getVisibility() == View.VISIBLE;
    }

    private static String shownLanguage() {
        // The locale of a freshly built activity is the one a new screen would now display.
        Activity activity = Robolectric.buildActivity(PushAlarmActivity.class).setup().get();
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void chooseLanguage() {
        // The German system locale from the qualifier puts German first in the list. It is also
        // what the app falls back to once the choice is cleared.
        LanguageActivity activity = fromDrawer("drawer-lang@example.com", R.id.language_btn, LanguageActivity.class);
        assertEquals(7, ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.german), languageName(activity, 0));
        languageRow(activity, activity.getString(R.string.francais)).performClick();
        TestHost.idle();
        // Choosing French stores "fr", and a new screen shows French.
        assertEquals("fr", Activity0Base.getAppLanguage());
        assertEquals("fr", shownLanguage());

        // Another start reads the stored choice and shows it checked; choosing it again returns
        // to the system's language.
        activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        TestHost.idle();
        // The French title proves the stored choice was applied to the restarted screen.
        assertEquals("Langue", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        View french = languageRow(activity, activity.getString(R.string.francais));
        assertTrue(checked(french));
        assertFalse(checked(languageRow(activity, 0)));
        french.performClick();
        TestHost.idle();
        assertFalse(checked(french));
        // Tapping the chosen row again clears the stored choice, so null means follow the system,
        // here German.
        assertNull(Activity0Base.getAppLanguage());
        assertEquals("de", shownLanguage());

        // A tap before the list is laid out again, after a resume moved the system's new language
        // up, finds no row and chooses nothing.
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class).setup();
        TestHost.idle();
        View row = languageRow(controller.get(), 1);
        // Switching the default locale to French emulates a system language change while the
        // screen is paused. row was captured from the layout before the resume.
        Locale.setDefault(Locale.FRANCE);
        try {
            controller.pause().resume();
            row.performClick();
            assertNull(Activity0Base.getAppLanguage());
        } finally {
            // Puts back the German default that the qualifier set, even if the asserts fail.
            Locale.setDefault(Locale.GERMANY);
        }
    }

    @Test
    public void pushAlarmSwitch() {
        PushAlarmActivity activity = fromDrawer("drawer-push@example.com", R.id.push_alarm_btn, PushAlarmActivity.class);
        CompoundButton push = activity.findViewById(R.id.push_switch);
        assertTrue(push.isChecked());
        push.performClick();
        // A restart: the device list's start keeps push off as chosen; its drawer shows the version.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) list.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(JPushInterface.isPushStopped(list));
        activity = Robolectric.buildActivity(PushAlarmActivity.class).setup().get();
        push = activity.findViewById(R.id.push_switch);
        assertFalse(push.isChecked());
        push.performClick();
        assertTrue(Robolectric.buildActivity(PushAlarmActivity.class).setup().get()
                .<CompoundButton>findViewById(R.id.push_switch).isChecked());
    }

    @Test
    public void sendFeedback() {
        FeedbackActivity activity = fromDrawer("drawer-feedback@example.com", R.id.feedback_btn, FeedbackActivity.class);
        TextView tip = activity.findViewById(R.id.text_tip);
        // The tip shows how many of the 800 characters are left.
        assertEquals(activity.getString(R.string.feedback_limit, 800), tip.getText().toString());
        ((EditText) activity.findViewById(R.id.edit_text)).setText("The siren is too quiet");
        // "The siren is too quiet" is 22 characters, leaving 800 - 22 = 778.
        assertEquals(activity.getString(R.string.feedback_limit, 778), tip.getText().toString());
        activity.findViewById(R.id.confirm_btn).performClick();
        // Confirm starts a mailto SENDTO intent carrying the subject and the typed text.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("WS1N Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The siren is too quiet", String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)));
        // With no email app, confirming says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.confirm_btn).performClick();
        assertEquals(activity.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutPages() {
        AboutActivity activity = fromDrawer("drawer-about@example.com", R.id.about_btn, AboutActivity.class);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ViewGroup dots = activity.findViewById(R.id.dot_layout);
        // Four pages, each with a dot; the first page's title and dot show at start.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.guide_title_1),
                ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertTrue(dotChecked(dots, 0));
        // Jumping to the last page without smooth scrolling moves the checked dot from 0 to 3.
        pager.setCurrentItem(3, false);
        TestHost.idle();
        assertTrue(dotChecked(dots, 3));
        assertFalse(dotChecked(dots, 0));
        activity.findViewById(R.id.skip_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    private static boolean dotChecked(ViewGroup dots, int index) {
        // A dot counts as checked when its drawable state holds state_checked.
        int[] state = ((ImageView) dots.getChildAt(index)).getDrawableState();
        for (int s : state) {
            if (s == android.R.attr.state_checked) return true;
        }
        return false;
    }

    @Test
    public void guideAndHelpPages() throws Exception {
        GuideActivity guide = fromDrawer("drawer-guide@example.com", R.id.help_btn, GuideActivity.class);
        // entries and pages are parallel arrays: entry i opens the help page named pages[i].
        int[] entries = {R.id.ws1n_help, R.id.wp1_help, R.id.wm3gr_help, R.id.wm2fx_help};
        String[] pages = {"ws1n", "wp1", "wm3gr", "wm2fx"};
        for (String language : Arrays.asList("en", "zh", "de")) {
            guide.setAppLocal(new Locale(language));
            for (int i = 0; i < entries.length; i++) {
                guide.findViewById(entries[i]).performClick();
                HelpActivity help = start(shadowOf(guide).getNextStartedActivity(), HelpActivity.class);
                String url = shadowOf((WebView) help.findViewById(R.id.pdf_view)).getLastLoadedUrl();
                // German uses one help_de.html for every entry. Other languages use the entry's
                // own page, so entry 1 in Chinese expects wp1_zh.html.
                String page = language.equals("de") ? "help_de.html" : pages[i] + "_" + language + ".html";
                assertEquals("file:///android_asset/" + page, url);
                // Opening the asset throws if the page the WebView loads is not packaged.
                help.getAssets().open(page).close();
            }
        }
        guide.setAppLocal(null);

        guide.findViewById(R.id.video_demo).performClick();
        Intent video = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video link depends on what getServer reports: 0 gives one link, any other value the
        // other.
        assertEquals(guide.getServer() == 0 ? "http://v.youku.com/v_show/id_XMTgzNTgyODI4MA==.html"
                : "https://youtu.be/XQ3H1TWYbZI", video.getDataString());
    }
}
