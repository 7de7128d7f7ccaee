/*
 * Shows an app-information page in a WebView, loaded from the address held in a string resource.
 * When there is no network the WebView is hidden and a no-network dialog is shown; a reload button
 * tries again once the device is online. The back key first steps back through the WebView's page
 * history and leaves the screen only when no earlier page remains.
 */
package com.belvenor.rurubu.presentation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.belvenor.util.NetworkUtil;

/**
 * InformationApriExplain
 * インフォメーション画面のアプリ説明画面
 */
public class InformationApriExplain extends OptionMenuActivity {

    private String TAG = "rurubu.presentation";
    private String CLASSNAME = "InformationApriExplain ";

    // ネットワーク未接続時に表示するダイアログ
    private AlertDialog dialog;
    /** アプリ説明 */
    private WebView wvAboutApri;

    /**
     * onCreate
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.information_apri);

        wvAboutApri = (WebView) findViewById(R.id.wv_about_apri);

        wvAboutApri.setInitialScale(90);
        // Passing true also clears the disk cache, so the page is fetched again instead of shown
        // from stored files.
        wvAboutApri.clearCache(true);
        wvAboutApri.loadUrl(getString(R.string.appli_info));
        wvAboutApri.getSettings().setSupportZoom(true);
        wvAboutApri.getSettings().setBuiltInZoomControls(true);

        // The page is requested before this check; when offline only the view is hidden, and the
        // reload button makes it visible again.
        if (!NetworkUtil.isConnectNetWork(this)) {
            findViewById(R.id.wv_about_apri).setVisibility(View.GONE);
            dialog = NetworkUtil.showNoNetworkDialog(this).create();
            dialog.show();
        }

        // The reload button re-applies the 90 percent initial scale and reloads the current page
        // when online, or shows a new no-network dialog otherwise.
        findViewById(R.id.information_btn_reload).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtil.isConnectNetWork(InformationApriExplain.this)) {
                    wvAboutApri.setVisibility(View.VISIBLE);
                    wvAboutApri.setInitialScale(90);
                    wvAboutApri.reload();
                } else {
                    NetworkUtil.showNoNetworkDialog(InformationApriExplain.this).create().show();
              }
            }
        });
    }

    /**
     * onPanelClosed
     * @param featureId featureId
     * @param menu menu
     */
    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
        // Only the dialog created in onCreate is kept in this field, so it is the one dismissed
        // when the options panel closes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 
     * Back処理
     */
    @Override
    public void onBackPressed() {
        // Moves back through pages opened inside the WebView before handing the back key to the
        // activity.
        if(wvAboutApri.canGoBack()) {
            wvAboutApri.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
