/*
 * Builds a text list of bookmarks or history inside a TableLayout, grouped by prefecture code.
 * sortByKenCode first groups the spots in the order each code first appears. addTextList then
 * adds, for each group, a coloured header row with the area name and a clear button, then a
 * border, then one row per spot with a photo or a placeholder, a shortened title and a star mark.
 * An empty item list adds nothing.
 */
package com.belvenor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.rurubu.domain.AreaInfo;
import com.belvenor.rurubu.domain.Common;
import com.belvenor.rurubu.domain.DeleteCallBack;
import com.belvenor.rurubu.presentation.ListBookMarkHistoryView;
import com.belvenor.rurubu.presentation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ブックマーク・履歴のテキストリストを表示する際に使用する。
 */
public class BookMarkHistoryUtil {

    //リスト内のView作成
  	public static void addTextList(String TAG, String CLASSNAME,Context context, TableLayout tableText,List<RurubuSpotItem> itemList,
  			 Display display, DeleteCallBack dcb) {
  		if(!itemList.isEmpty()){
  			// The groups keep the first-appearance order of the codes. Spots inside a group keep
  			// the order of the input list.
  			List<KenRurubuSpotItem> kenItemList = sortByKenCode(TAG, CLASSNAME, itemList);
  			for(int i=0; kenItemList.size() > i; i++){
  				KenRurubuSpotItem kenItem = kenItemList.get(i);
  				//都道府県のViewを作成
  				TableRow rowKen = new TableRow(context);
  				rowKen.setBackgroundColor(Color.parseColor("#eaf0f3"));
  				ListBookMarkHistoryView listTextView = new ListBookMarkHistoryView(context, dcb);
  				listTextView.setBtnClearVisibility(View.VISIBLE);
  				listTextView.setTextColor("#43699a");
  				listTextView.setEreaCodeRow();		
  				
  				//都道府県名格納
  				String area2NameStr = "";
  				// The area name is found by a linear scan of the area list. If no code matches,
  				// the header shows "".
  				for (AreaInfo area2Data : Common.getAreaInfoList(context)) {
  					if (kenItem.getKenCode().equals(area2Data.getAreaCode())) {
  						area2NameStr = area2Data.getAreaName();
  						break;
  					}
  				}
  				listTextView.setAreaTitleText(area2NameStr);
  				// The header's clear button gets the prefecture code, while the spot rows below
  				// get "".
  				listTextView.setBtnClearOnclick(kenItem.getKenCode(), display);
  				rowKen.addView(listTextView.getView());
  				tableText.addView(rowKen);
  				//境界線追加
  				tableText.addView(Common.getBorderRow(context, display));
  				List<RurubuSpotItem> spotItemList = kenItem.getRurubuSpotItemList();
  				for(int y=0; spotItemList.size() > y; y++){
  					//Spotテーブル作成
  					RurubuSpotItem item = spotItemList.get(y);
  					TableRow rowSpot = new TableRow(context);
  					rowSpot.setPadding(Common.convertDipToPix(context,10), 0, 0, 0);
  					ListBookMarkHistoryView listTextView1 = new ListBookMarkHistoryView(context,item, dcb);
  					listTextView1.setBtnClearVisibility(View.VISIBLE);
  	  				String title = item.getTitle();
  					// A title longer than 10 characters is cut to 10 and "…" is appended. For
  					// example, a 12-character title shows its first 10 characters plus "…".
  					if(title.length() > 10){
  	  					title = title.substring(0,10) + "…";
  	  				}
  					listTextView1.setSpotText(title);
  					listTextView1.setChikuText(item.getChikuName());
  					listTextView1.setAttributeText(item.getAttributeName());
  					listTextView1.setBtnClearOnclick("", display);
  					// The stored photo bytes are decoded with default options. Without bytes, the
  					// no-image drawable is used.
  					if(item.getPhotoByte() != null){
  						//画像表示
  						byte[] bImage = item.getPhotoByte();
  						BitmapFactory.Options options = new BitmapFactory.Options();
  						Bitmap bitmap = BitmapFactory.decodeByteArray(
  								bImage, 0, bImage.length, options);
  						listTextView1.setPhotoBitmap(bitmap);
  					}else{
  						//NOIMAGE画像
  						listTextView1.setPhotoId(R.drawable.text_list_img_noimage);
  					}
  					//星設定
  					listTextView1.setStarMark( item.getReviewAverage(),item.getGenreType());
  					rowSpot.addView(listTextView1.getView());
  					tableText.addView(rowSpot);
  					
  					
  					// In the last prefecture group a border follows every spot row. In the other
  					// groups a border follows only each group's last spot row.
  					if(i+1 ==kenItemList.size() || y+1 == spotItemList.size()){
  						//境界線追加
  						tableText.addView(Common.getBorderRow(context, display));
  					}
  					}
  				}
  			}
  		}

  	/**
  	 * 都道府県ごとにまとめる
  	 * @param itemList
  	 */
  	public static List<KenRurubuSpotItem> sortByKenCode(
  		String TAG, String CLASSNAME,List<RurubuSpotItem> itemList){
  		List<KenRurubuSpotItem> kenItemList = new ArrayList<KenRurubuSpotItem>();
  		// kenCodeList runs parallel to kenItemList, so indexOf on a code gives the index of that
  		// code's group. For codes A, B, A the groups are A with items 1 and 3, and B with item 2.
  		List<String> kenCodeList = new ArrayList<String>();
  		KenRurubuSpotItem kenItem;
  		//都道府県でくくる
  		for(RurubuSpotItem item: itemList){
  			String kenCode = item.getArea2Code();
  			if(!kenCodeList.contains(kenCode)){
  				kenCodeList.add(kenCode);
  				kenItem = new KenRurubuSpotItem();
  				kenItem.setKenCode(kenCode);
  				kenItem.addRurubuSpotItemList(item);
  				kenItemList.add(kenItem);
  			}else{
  				kenItem = kenItemList.get(kenCodeList.indexOf(kenCode));
  				kenItem.addRurubuSpotItemList(item);
  			}
  		}
  		return kenItemList;
  	}

  	/**
  	 * KenRurubuSpotItem holds one prefecture code and the spots collected under it.
  	 */
  	public static class KenRurubuSpotItem{
  		private String kenCode;
  		private List<RurubuSpotItem> itemList = new ArrayList<RurubuSpotItem>();
  		public KenRurubuSpotItem() {
  			itemList = new ArrayList<RurubuSpotItem>();
  		}
  		public String getKenCode() {
  			return kenCode;
  		}
  		public void setKenCode(String kenCode) {
  			this.kenCode = kenCode;
  		}
  		public List<RurubuSpotItem> getRurubuSpotItemList(){
  			return itemList;
  		}
  		public void addRurubuSpotItemList(RurubuSpotItem item){
  			itemList.add(item);
  		}
  	}

    
    
}
