/*
 * Draws one map marker per added spot and turns taps into a speech balloon. Spots appended with
 * addRurubuSpotItem are re-read by the base overlay through size and createItem on each populate
 * call, so a marker's index equals its spot's index in items. A separate GeoPointManager list,
 * filled by the caller, groups spots that share a coordinate; onTap uses it to choose which spot
 * the balloon shows. Touch and tap handling share isShowHukidashi, so a plain tap on the map
 * closes a balloon that a marker tap or showHukidashi opened.
 */
package com.belvenor.rurubu.presentation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.rurubu.domain.Common;

import java.util.ArrayList;
import java.util.List;

public class SpotItemizedOverlay extends ItemizedOverlay<SpotOverlayItem> {
	
	final static String TAG = "rurubu.presentation";
	final static String CLASSNAME = "SpotItemizedOverlay: ";
	
	/**
	 * Dialog id passed to the host activity's showDialog when touch handling runs out of memory,
	 * so that activity must handle this id.
	 */
	private static final int ZOOM_ERROR_DIALOG = 9;
	
	/**
	 * スポット一覧
	 */
    private List<RurubuSpotItem> items = new ArrayList<RurubuSpotItem>();
    
    /**
     * GeoPointごとの情報
     */
    private List<Common.GeoPointManager> gpmList = new ArrayList<Common.GeoPointManager>();
    
    /**
     * コンテキスト
     */
    private Context context;
    
    /**
     * マップ吹き出し
     */
    private Map.MapHukidashi mapHukidashi;
    
    /**
     * 吹き出しを表示しているかどうか
     */
    private boolean isShowHukidashi = false;
    
    /**
     * アクティビティ
     */
    private Activity activity = null;
    
    /**
	 * 地図を動かしているか
	 */
	private boolean isMove = false;
	
	/**
	 * このクラスの代表的なコンストラクタ
	 * @param context
	 * @param defaultMarker
	 * @param mapHukidashi
	 * @param activity
	 */
    public SpotItemizedOverlay(Context context, Drawable defaultMarker, Map.MapHukidashi mapHukidashi, Activity activity) {
        // boundCenterBottom anchors the bottom centre of the marker image at the spot's
        // coordinate, so the pin tip points at the spot.
        super(boundCenterBottom(defaultMarker));
        this.context = context;
        this.mapHukidashi = mapHukidashi;
        this.activity = activity;
        // populate must run once before drawing, even with an empty list; each later addition
        // calls it again.
        populate();
    }

    /**
     * With this constructor context stays null, so onTap never opens a balloon.
     */
    public SpotItemizedOverlay(Drawable defaultMarker) {
        super(boundCenterBottom(defaultMarker));
        populate();
    }

    /**
     * Return Size
     */
	public int size() {
	    
		return items.size();
	}
	
	/**
	 * リストをゲットする
	 * @return
	 */
	public List<Common.GeoPointManager> getGeoPointManagerList() {
		return gpmList;
	}
	
	/**
	 * GeoPointManagerをaddする
	 * @param gmp
	 */
	public void addGeoPointManager(Common.GeoPointManager gmp) {
		gpmList.add(gmp);
	}
	
	/**
	 * GPMにRurubuSpotItemをaddする
	 * @param index
	 * @param rsi
	 */
	public void addGPMRurubuSpotItem(int index, RurubuSpotItem rsi) {
		// index addresses gpmList, not items; an index at or past the number of addGeoPointManager
		// calls throws IndexOutOfBoundsException.
		gpmList.get(index).addRurubuSpotItemList(rsi);
	}
	
	/**
	 * Itemをaddする
	 * @param rsi
	 */
	public void addRurubuSpotItem(RurubuSpotItem rsi) {
		items.add(rsi);
		// populate rebuilds the marker list from items; without it the new spot would be neither
		// drawn nor tappable.
		populate();
	}
	
	/**
	 * 吹き出しを表示
	 * @param rsi
	 */
	public void showHukidashi(RurubuSpotItem rsi) {
		mapHukidashi.show(rsi);
		isShowHukidashi = true;
	}
	
	/**
     * 吹き出しを表示 : 詳細ボタンなし
     * @param rsi
     */
    public void showHukidashiWithoutDetailButton(RurubuSpotItem rsi) {
        mapHukidashi.showWithOutEnterButton(rsi);
        isShowHukidashi = true;
    }
    
    /**
     * 地図を動かさずに指を離したら吹き出しを閉じる
     */
    @Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
    	
    	try{
    		// Any ACTION_MOVE between down and up marks the gesture as a drag, so lifting the
    		// finger after panning keeps the balloon open.
    		if (event.getAction() == MotionEvent.ACTION_MOVE) {
        		isMove = true;
        	}else if (event.getAction() == MotionEvent.ACTION_UP) {
        		if (!isMove && isShowHukidashi) {
        			mapHukidashi.hidden();
        			isShowHukidashi = false;
        		}
        		// Reset on every ACTION_UP, so the next gesture starts as a tap.
        		isMove = false;
        	}
    	}catch(OutOfMemoryError e) {
    		// On an OutOfMemoryError the error dialog is shown unless the activity is already
    		// finishing; if showing it fails, the activity is closed instead.
    		try {
    			if(!activity.isFinishing()) {
    				activity.showDialog(ZOOM_ERROR_DIALOG);
    			}
    		}catch(Exception ex) {
    			activity.finish();
    		}
    	}
    	// Every event is passed on to the base overlay, so marker taps still reach onTap and its
    	// result is what this method returns.
    	return super.onTouchEvent(event, mapView);
    }
	
	/**
	 * Called by populate for each index below size(); the item carries only the spot's coordinate.
	 */
	protected  SpotOverlayItem createItem(int i) {
		RurubuSpotItem rsi = items.get(i);
		GeoPoint gp = rsi.getGeoPoint();
		SpotOverlayItem soi = new SpotOverlayItem(gp);
		return soi;
	}
	
	/**
	 * タップしたら吹き出しを表示
	 */
	@Override
	protected boolean onTap(int i) {
		boolean handled = false;
		if(context != null) {
			
			/**
			 * 選択したMarker(GeoPoint)の表示中スポットを取得
			 */
			RurubuSpotItem tapRisi = null;
			// Finds the manager at the tapped marker's coordinate and takes the spot at the index
			// it reports; e.g. with three spots sharing a point and getIndex returning 1, the
			// second is shown. If several managers match, the last one wins.
			for(int pos=0;pos<gpmList.size();pos++) {
				if(gpmList.get(pos).getGeoPoint().equals(items.get(i).getGeoPoint())) {
					int index = gpmList.get(pos).getIndex();
					tapRisi = gpmList.get(pos).getRurubuSpotItemList().get(index);
					int selectedCount = gpmList.get(pos).getRurubuSpotItemList().size();
				}
			}
			
			// When no manager matches, tapRisi stays null and no balloon opens.
			if(tapRisi != null) {
				mapHukidashi.show(tapRisi);
				
				isShowHukidashi = true;
			}
			
		}
		// Always false here, so the base overlay treats the tap as not consumed.
		return handled;
	}
	
	
}
