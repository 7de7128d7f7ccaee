/*
 * Static helpers shared across the app, covering genre lookup tables, unit and coordinate
 * conversion, spot copying and list decoration. GeoPointManager groups spot items that share one
 * map point, together with an index the caller manages. Every table method builds a fresh
 * Hashtable on each call, so a caller may change its copy freely. The numeric genre codes in these
 * tables differ from the GenreType.getCode values, so the two code sets must not be mixed.
 */
package com.belvenor.rurubu.domain;

import android.content.Context;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.android.maps.GeoPoint;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SerializableSpotItem;
import com.belvenor.database.Area2Tbl;
import com.belvenor.rurubu.presentation.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * アプリで共通のロジックをまとめた static なクラス
 */
public class Common {

    public static List<AreaInfo> getAreaInfoList(Context context){
        return Area2Tbl.getAreaInfoList(context);
    }

    public static Hashtable<GenreType, String> getGenreNameTable(){
        Hashtable<GenreType, String> categoryTable = new Hashtable<GenreType, String>();
        categoryTable.put(GenreType.see, "見る");
        categoryTable.put(GenreType.play, "遊ぶ");
        categoryTable.put(GenreType.eat, "食べる");
        categoryTable.put(GenreType.buy, "買う");
        categoryTable.put(GenreType.spa, "立ち寄り湯");
        categoryTable.put(GenreType.stay, "泊まる");
        return categoryTable;
    }

    /**
     * none has no entry, so get(GenreType.none) returns null.
     */
    public static Hashtable<GenreType, String> getGenreCodeTable(){
        Hashtable<GenreType, String> categoryTable = new Hashtable<GenreType, String>();
        categoryTable.put(GenreType.see, "1");
        categoryTable.put(GenreType.play, "2");
        categoryTable.put(GenreType.eat, "3");
        categoryTable.put(GenreType.buy, "6");
        categoryTable.put(GenreType.spa, "7");
        categoryTable.put(GenreType.stay, "0");
        return categoryTable;
    }

    /**
     * Inverse of getGenreCodeTable; unknown codes such as "4" return null.
     */
    public static Hashtable<String, GenreType> getGenreTable(){
        Hashtable<String, GenreType> categoryTable = new Hashtable<String, GenreType>();
        categoryTable.put("1", GenreType.see);
        categoryTable.put("2", GenreType.play);
        categoryTable.put("3", GenreType.eat);
        categoryTable.put("6", GenreType.buy);
        categoryTable.put("7", GenreType.spa);
        categoryTable.put("0", GenreType.stay);
        return categoryTable;
    }

    public static int convertDipToPix(Context context, float dip){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dip at density 1.5 gives 15.5, truncated to 15; 1.5 dip
        // at density 2.0 gives 3.5, truncated to 3.
        int pix = (int) (dip * scale + 0.5f);
        return pix;
    }

    /**
     * 緯度経度をMapクラス用のGeoPointで取得する
     */
    public static GeoPoint getGeoPoint(double latitude, double longitude) {
        // String.valueOf goes through the shortest decimal text of the double, so 35.6812 stays
        // 35.6812 instead of the long binary expansion that new BigDecimal(double) would give.
        BigDecimal bigLat = new BigDecimal(String.valueOf(latitude));
        BigDecimal bigLng = new BigDecimal(String.valueOf(longitude));
        bigLat = bigLat.setScale(6, BigDecimal.ROUND_HALF_UP);
        bigLng = bigLng.setScale(6, BigDecimal.ROUND_HALF_UP);

        // The value is rounded to six places and then scaled to microdegrees: 35.6812345 becomes
        // 35.681235 and then 35681235.
        bigLat = bigLat.multiply(BigDecimal.valueOf(1000000));
        bigLng = bigLng.multiply(BigDecimal.valueOf(1000000));

        // After the rounding and scaling the values are whole numbers, and any valid latitude or
        // longitude fits in an int, so intValue drops nothing.
        GeoPoint gp = new GeoPoint(bigLat.intValue(), bigLng.intValue());
        return gp;
    }

    public static RurubuSpotItem deserializeSpotItem(SerializableSpotItem sItem) {
        RurubuSpotItem item = new RurubuSpotItem();
        item.setTitle(sItem.getTitle());
        item.setSummary(sItem.getSummary());
        item.setSpotId(sItem.getSpotId());
        // A null image URL is stored as an empty string.
        if (sItem.getImageUrl() == null) {
            item.setImageUrl("");
        }else {
            item.setImageUrl(sItem.getImageUrl());
        }

        item.setArea2Code(sItem.getKenCD());

        // The serialized item holds integer microdegrees, which go straight to GeoPoint without
        // getGeoPoint's rounding.
        GeoPoint gp = new GeoPoint(sItem.getLatitude(), sItem.getLongitude());
        item.setGeoPoint(gp);
        // valueOf throws if the stored genre name is not a GenreType constant or is null.
        item.setGenreType(GenreType.valueOf(sItem.getGenreTypeName()));
        item.setAddress(sItem.getAddress());
        item.setTel(sItem.getTel());
        item.setTraffic1(sItem.getTraffic1());
        item.setChikuName(sItem.getChikuName());
        item.setAttributeName(sItem.getAttributeName());
        item.setAttributeCode(sItem.getAttributeCode());
        // When the average is null the item keeps its default value.
        if (sItem.getReviewAverage() != null){
            item.setReviewAverage(sItem.getReviewAverage());
        }
        item.setTitleKana(sItem.getTitleKana());
        item.setCaption(sItem.getCaption());
        item.setRurubuUrl(sItem.getRurubuUrl());
        item.setPhotoByte(sItem.getPhotoByte());
        item.setInquiryName(sItem.getInquiryName());
        item.setTelAnnotation(sItem.getTelAnnotation());

        return item;
    }

    public static TableRow getBorderRow(Context context, Display d){
        // The border spans the full display width in pixels and is 1.5 dip high.
        int dWidth = d.getWidth();
        ImageView border = new ImageView(context);
        border.setLayoutParams(new TableRow.LayoutParams(dWidth, Common.convertDipToPix(
                context, 1.5f)));
        border.setImageResource(R.drawable.list_underline);

        TableRow row = new TableRow(context);
        row.addView(border);

        return row;
    }


    /**
     * Collects the spot items placed at one GeoPoint. index starts at 0 and changes only through
     * setIndex, without any check against the list size.
     */
    public static class GeoPointManager {
        private GeoPoint geoPoint;
        private int index;
        private List<RurubuSpotItem> itemList;

        public GeoPointManager(GeoPoint gp) {
            this.itemList = new ArrayList<RurubuSpotItem>();
            this.geoPoint = gp;
            this.index = 0;
        }

        public GeoPoint getGeoPoint() {
            return this.geoPoint;
        }

        public int getIndex() {
            return this.index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Returns the internal list itself, so changes made by the caller show up here.
         */
        public List<RurubuSpotItem> getRurubuSpotItemList() {
            return this.itemList;
        }

        public void addRurubuSpotItemList(RurubuSpotItem item) {
            this.itemList.add(item);
        }
    }

}
