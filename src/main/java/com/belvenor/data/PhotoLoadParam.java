/*
 * Bundles the target ImageView or views and the image URL for one photo load, and checks them in
 * the constructor so a bad request fails there instead of later. The single-view constructor
 * leaves viewSub null, so consumers must check it before use. isPhotoList is the only mutable
 * field and defaults to false.
 */
package com.belvenor.data;

import android.widget.ImageView;

public final class PhotoLoadParam {
    /**
     * リスト写真を入れるビュー
     */
    public final ImageView view;

    /**
     * リスト写真のサムネイルを入れるビュー
     */
    public final ImageView viewSub;

    /**
     * 画像URL
     */
    public final String url;

    /**
     * Public as well as reachable through the accessor pair below, so it can be set either way.
     */
    public boolean isPhotoList;

    public PhotoLoadParam(ImageView view, String url){
        if(view == null) throw new NullPointerException();
        if(url == null) throw new NullPointerException();
        // An empty URL is rejected with IllegalArgumentException, kept apart from the null case.
        if(url.length() == 0) throw new IllegalArgumentException();

        this.view = view;
        this.viewSub = null;
        this.url = url;
    }

    /**
     *
     * @param view1 リスト写真を入れるビュー
     * @param view2 リスト写真のサムネイルを入れるビュー
     * @param url 画像URL
     */
    public PhotoLoadParam(ImageView view1, ImageView view2, String url){
        if(view1 == null) throw new NullPointerException();
        if(view2 == null) throw new NullPointerException();
        if(url == null) throw new NullPointerException();
        if(url.length() == 0) throw new IllegalArgumentException();

        this.view = view1;
        this.viewSub = view2;
        this.url = url;
    }

	public boolean isPhotoList() {
		return isPhotoList;
	}

	public void setPhotoList(boolean isPhotoList) {
		this.isPhotoList = isPhotoList;
	}
}
