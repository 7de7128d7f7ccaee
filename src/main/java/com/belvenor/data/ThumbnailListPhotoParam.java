/*
 * Immutable bundle of two ImageViews and an image URL for one thumbnail-list photo load. The
 * constructor rejects a null view or URL with NullPointerException and an empty URL with
 * IllegalArgumentException, so every instance holds both views and a non-empty URL.
 */
package com.belvenor.data;

import android.widget.ImageView;

public final class ThumbnailListPhotoParam {
	/**
     * リスト写真を入れるビュー
     */
    public final ImageView thumbImgview;
    
	/**
     * リスト写真のサムネイルを入れるビュー
     */
    public final ImageView litImgview;

    /**
     * 画像URL
     */
    public final String url;

    public ThumbnailListPhotoParam(ImageView view1, ImageView view2, String url){
        if(view1 == null) throw new NullPointerException();
        if(view2 == null) throw new NullPointerException();
        if(url == null) throw new NullPointerException();
        if(url.length() == 0) throw new IllegalArgumentException();
        
        this.thumbImgview = view1;
        this.litImgview = view2;
        this.url = url;
    }
}
