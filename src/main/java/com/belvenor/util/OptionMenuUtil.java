/*
 * Builds the shared options menu and maps a chosen item ID to the Intent that opens that screen.
 * The caller passes its own screen name so that choosing the current screen yields null and
 * nothing new is opened.
 */
package com.belvenor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.belvenor.rurubu.presentation.BookmarkList;
import com.belvenor.rurubu.presentation.HistoryList;
import com.belvenor.rurubu.presentation.Map;
import com.belvenor.rurubu.presentation.MapSearchTop;
import com.belvenor.rurubu.presentation.R;
import com.belvenor.rurubu.presentation.top.MainActivity;

/**
 * オプションメニュー関連の処理
 */
public class OptionMenuUtil {

    /**
     * メニュー作成
     * @param menu メニュー
     */
    public static void createMenu(Menu menu) {
        // Item IDs 1 to 6 must match the cases in selectIntentMenu.
        menu.add(Menu.NONE,1,Menu.NONE,"TOP").setIcon(R.drawable.ic_menu_home);
        menu.add(Menu.NONE,2,Menu.NONE,"現在地").setIcon(R.drawable.ic_menu_mylocation);
        menu.add(Menu.NONE,3,Menu.NONE,"地図検索").setIcon(R.drawable.ic_menu_map_search);
        menu.add(Menu.NONE,4,Menu.NONE,"履歴").setIcon(R.drawable.ic_menu_history);
        menu.add(Menu.NONE,5,Menu.NONE,"ブックマーク").setIcon(R.drawable.ic_menu_bookmark);
        menu.add(Menu.NONE,6,Menu.NONE,"アプリストア").setIcon(R.drawable.ic_menu_appstore);
    }

    /**
     * メニュー選択時に使用
     * クリックされたメニューに従い適切なIntentを作成します。
     * 現在の画面と同じ画面が選択された場合はnullを返します。
     * @param current 現在のActivity
     * @param name 現在の画面名
     * @param itemId 選択されたメニュー番号
     * @return 遷移先のIntent
     */
    public static Intent selectIntentMenu(Activity current, String name, int itemId) {
        // intent stays null for an unknown ID or when the chosen screen is the current one. A null
        // name never matches, so it always yields an Intent.
        Intent intent = null;
        switch(itemId) {
            //TOP
            case 1:
            	// The top screen is registered in the top package, so its name is "top.MainActivity".
            	if (name == null || ! name.equals("top.MainActivity")) {
	                intent = new Intent(current,MainActivity.class);
            	}
            	if (intent != null) {
	                // CLEAR_TOP is set only for the top screen, so an existing instance is brought
	                // forward instead of another being stacked.
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	}
            break;
            //現在地
            case 2:
            	// The map is opened in current-position mode through the MapType extra.
            	if (name == null || ! name.equals("Map")) {
	                intent = new Intent(current,Map.class);
            	}
            	if (intent != null) {
	            	//地図タイプ
	            	intent.putExtra("MapType", Map.MAP_TYPE_CURRENT_POS);
            	}
            break;
            //地図検索
            case 3:
            	if (name == null || ! name.equals("MapSearchTop")) {
	                intent = new Intent(current,MapSearchTop.class);
            	}
            break;
            //履歴
            case 4:
            	if (name == null || ! name.equals("HistoryList")) {
                	intent = new Intent(current,HistoryList.class);            		
            	}
            break;
            //ブックマーク
            case 5:
            	if (name == null || ! name.equals("BookmarkList")) {
                    intent = new Intent(current,BookmarkList.class);            		
            	}
            break;
            //アプリストア
            case 6:
            	// The app store entry has no same-screen check. It always returns a VIEW Intent
            	// for the URL in the url_appStore string resource.
            	intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(current.getApplicationContext().getString(R.string.url_appStore)));
            break;
        }
        return intent;
    }
}
