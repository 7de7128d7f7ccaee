/*
 * Adds five star images to a layout, filled up to the rounded review value, or hides the layout
 * when there is no value to show.
 */
package com.belvenor.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.presentation.R;

public class StartMarkUtil {
	
	
	public static void setStarMark(Context context,String reviewCnt,LinearLayout starLayout, GenreType genreType) {
		if (reviewCnt == null || reviewCnt.equals("")) {
			starLayout.setVisibility(View.INVISIBLE);
			return;
		}
		// A value that is not a number throws NumberFormatException. The value is rounded half up,
		// so "3.5" gives 4 filled stars and 1 empty, and "2.4" gives 2.
		float reviewCountFloat	= Float.parseFloat(reviewCnt);
		int review = Math.round(reviewCountFloat);
		// A stay with a rounded review of 0 is hidden. Other genres still show five empty stars.
		if (genreType.equals(GenreType.stay)&&review == 0) {
			starLayout.setVisibility(View.INVISIBLE);
			return;
		}
		
		// 星を5つ並べる
		for (int i=0; i<5; i++) {
			ImageView starImageView	= new ImageView(context);
			if (i<review) {
				starImageView.setImageResource(R.drawable.img_detail_review_star);
			} else {
				starImageView.setImageResource(R.drawable.img_detail_review_no_star);
			}
			// Stars are appended without removing existing children, so a second call on the same
			// layout adds five more.
			starLayout.addView(starImageView);
		}
	}
	
	
}
