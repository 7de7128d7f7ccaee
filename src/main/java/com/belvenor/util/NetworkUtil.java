/*
 * Checks whether any mobile or Wi-Fi network is connected, and builds an alert for the case when
 * none is.
 */
package com.belvenor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvenor.rurubu.presentation.R;

/**
 * ネットワークが接続可能か否か調べるサービス
 */
public class NetworkUtil {

    /**
     * ネットワークが接続可能か否か調べる
     * @param con コンテキスト
     * @return true:接続可 / false:接続不可
     */
    public static boolean isConnectNetWork(Context con) {
        // ConnectivityManager を取得
        ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // A null ConnectivityManager, a null info array or an empty info array all fall through to
        // false.
        if (cm != null) {
            // ネットワークに関する情報を全て取得
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            // Only TYPE_MOBILE and TYPE_WIFI entries count. The loop stops at the first connected
            // one, and other network types are ignored.
            if (networkInfos != null && networkInfos.length != 0) {
            	// ネットワーク接続可否のデフォルトを false とする
                boolean isConnected = false;
                
                // 取得できたネットワークに関する情報分ループする
                for (NetworkInfo ni : networkInfos) {
                    // ネットワークが TYPE_MOBILE と　TYPE_WIFI の場合だけ着目する
                    if ((ni.getType() == ConnectivityManager.TYPE_MOBILE)
                        || (ni.getType() == ConnectivityManager.TYPE_WIFI)) {
                        // ネットワークが接続可能か否かフラグの状態を取得する
                        if (ni.isConnected()) {
                        	// 一つでも接続可能であれば true をセットし抜ける
                            isConnected = true;
                            break;
                        }
                    }
                }
                
                // 接続可能か否かの結果を返す
                return isConnected;
            }
        }

	    return false;    // ネットワークへの接続に 失敗
    }
    
    /**
     * Only the builder is returned, so the caller must call show(). The OK button has no listener,
     * so pressing it just dismisses the dialog.
     */
    public static AlertDialog.Builder showNoNetworkDialog(Context context){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(R.string.alert_not_connect_network);
		alertDialogBuilder.setPositiveButton("OK", null);
		return alertDialogBuilder;
    }
}
