/*
 * Shows a bundled HTML help page in a WebView with zoom enabled. onCreate reads the type number
 * from the launching intent. onResume picks the file from the app language, falling back to the
 * system language, and from that number, then loads it only if it differs from the page already
 * shown. Choosing in onResume means a language change made on another screen takes effect on
 * return.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peldato.ws1n.baseactivity.Activity0Base;

import java.util.Locale;

public class HelpActivity extends Activity0Base {

    private WebView pdfView;
    private String fileName;
    /**
     * Type number from GuideActivity, -1 if the intent had none.
     */
    private int mtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initTopBar(getString(R.string.help));
        pdfView = (WebView) findViewById(R.id.pdf_view);
        WebSettings webSettings = pdfView.getSettings();
        webSettings.setUseWideViewPort(true);
        //设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        //启用支持多窗口。如果设置为true，WebChromeClient必须实现onCreateWindow方法
        webSettings.setSupportMultipleWindows(true);
        Intent intent = getIntent();
        // -1 reaches the default branches below, which pick the ws1n page.
        mtype = intent.getIntExtra(GuideActivity.TYPE, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null app language means no app-specific choice, so the system language decides.
        String language = getAppLanguage();
        if (language == null) {
            language = java.util.Locale.getDefault().getLanguage();
        }
        String name;
        // Chinese and the fallback language pick per type; German has a single page for every
        // type.
        if (Locale.CHINA.getLanguage().equals(language)) {
            switch (mtype){
                case 1:
                    name = "ws1n_zh.html";
                    break;
                case 2:
                    name = "wp1_zh.html";
                    break;
                case 3:
                    name = "wm3gr_zh.html";
                    break;
                case 5:
                    name = "wm2fx_zh.html";
                    break;

                default:
                    name = "ws1n_zh.html";
            }

        } else if (Locale.GERMAN.getLanguage().equals(language)) {
            name = "help_de.html";
        } else {
            // Any language other than Chinese or German gets the English pages, e.g. type 3 with
            // "fr" gives wm3gr_en.html.
            switch (mtype){
                case 1:
                    name = "ws1n_en.html";
                    break;
                case 2:
                    name = "wp1_en.html";
                    break;
                case 3:
                    name = "wm3gr_en.html";
                    break;
                case 5:
                    name = "wm2fx_en.html";
                    break;
                default:
                    name = "ws1n_en.html";
            }
        }
        // fileName starts null, so the first resume always loads; later resumes reload only after
        // the chosen file changes.
        if (!name.equals(fileName)) {
            pdfView.loadUrl("file:///android_asset/" + name);
            fileName = name;
        }
    }
}
