/*
 * Builds one row of a spot list from the list_row layout. The constructor inflates the row, looks
 * up its child views, and makes a tap anywhere on the row open SpotDetail for the given item.
 * Callers then fill the row through the setters (photo, spot and district text, stars, colour), or
 * call setEreaCodeRow to turn it into an area heading, and finally take the root from getView to
 * place it in their container.
 */
package com.belvenor.rurubu.presentation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SerializableSpotItem;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.domain.ImageLoadTaskManager;
import com.belvenor.util.StartMarkUtil;
import com.belvenor.util.StringUtil;

public class ListTextView
{
	/**
	 * Root of the inflated list_row layout; every other view field is a child that init finds in
	 * it, and getView hands this root to the caller.
	 */
	private View textView;

	private LinearLayout allPartsLayout;
	private FrameLayout photoLayout;
	private LinearLayout itemLayout;
	private LinearLayout starLayout;
	private TextView textSpot;
	private TextView textChiku;
	private TextView textAttribute;
	private ImageView listPhoto;

	private LinearLayout tileLayout;
	private TextView textAreaTitle;

	private Context context;
	/**
	 * Spot opened by a row tap; it may be null, in which case the click listener does nothing.
	 */
	private RurubuSpotItem item;
	/**
	 * Forwarded unchanged to SpotDetail as the IsFromKeyWord extra.
	 */
	private boolean isKeyWord;

	/**
	 * Held only so that cancelLoadImage can cancel and release it.
	 */
	private ImageLoadTaskManager imageLoadTask = null;

	public ListTextView(Context context, RurubuSpotItem item, boolean isKeyWord) {
		this.context = context;
		this.item = item;
		this.isKeyWord = isKeyWord;
		// init must run before setRowOnclick, because the listener is attached to allPartsLayout,
		// which init looks up.
		init();
		setRowOnclick();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated with no parent, so the caller decides where it goes; layout
		// parameters on the root element of list_row take effect only once the row is added to a
		// parent.
		textView = inflater.inflate(R.layout.list_row, null);
		textView.setVisibility(View.VISIBLE);

		textChiku = (TextView) textView.findViewById(R.id.textChiku);
		textSpot = (TextView) textView.findViewById(R.id.textSpot);
		textAttribute = (TextView) textView.findViewById(R.id.textAttribute);

		starLayout = (LinearLayout) textView.findViewById(R.id.liner_list_item_start);
		itemLayout = (LinearLayout) textView.findViewById(R.id.liner_list_item_text);

		tileLayout = (LinearLayout) textView.findViewById(R.id.liner_list_area_title);
		textAreaTitle = (TextView) textView.findViewById(R.id.textAreaTitle);

		listPhoto = (ImageView) textView.findViewById(R.id.listPhotoImg);
		photoLayout = (FrameLayout) textView.findViewById(R.id.photoImg);

		allPartsLayout = (LinearLayout) textView.findViewById(R.id.liner_all_parts);
	}

	private void setRowOnclick() {
		// The listener sits on the outer layout, so a tap anywhere on the row opens the detail
		// screen.
		allPartsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (item != null) {
					Intent intent = new Intent(context, SpotDetail.class);
					// The item is wrapped in SerializableSpotItem so it can travel as an Intent
					// extra; spotId and GenreType are also sent as separate extras read from that
					// wrapper.
					SerializableSpotItem sItem = new SerializableSpotItem(item);

					intent.putExtra("SerializableSpotItem", sItem);
					intent.putExtra("spotId", sItem.getSpotId());
					intent.putExtra("GenreType", sItem.getGenreTypeName());
					intent.putExtra("IsFromBookMarkHistory", false);
					intent.putExtra("IsFromKeyWord", isKeyWord);

					// A failure to start SpotDetail shows a short toast instead of letting the
					// exception leave the click handler.
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(context, context.getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public void setPhotoId(int id) {
		listPhoto.setImageResource(id);
	}

	public void setPhotoBitmap(Bitmap bm) {
		listPhoto.setImageBitmap(bm);
	}

	public void setPhotoDrawable(Drawable drawable) {
		listPhoto.setImageDrawable(drawable);
	}

	public void setSpotText(String str) {
		// Spot, district and area title text all pass through StringUtil.convertOmissionMark with
		// a limit of 11 before they are displayed.
		String textStr = StringUtil.convertOmissionMark(str, 11);
		textSpot.setText(textStr);
	}

	public void setChikuText(String str) {
		String textStr = StringUtil.convertOmissionMark(str, 11);
		textChiku.setText(textStr);
	}

	public void setAttributeText(String str) {
		textAttribute.setText(str);
	}

	public void setStarMark(int reviewCnt) {
		// Appends one star image per review, so a count of 3 adds three images. Zero or a negative
		// count adds nothing, and a second call adds more stars after the existing ones rather
		// than replacing them.
		if (0 < reviewCnt) {
			for (int i = 0; i < reviewCnt; i++) {
				starLayout = (LinearLayout) textView.findViewById(R.id.liner_list_item_start);
				ImageView starImageView = new ImageView(context);
				starImageView.setImageResource(R.drawable.img_detail_review_star);
				starLayout.addView(starImageView);
			}
		}
	}

	public void setReview(String cnt, GenreType genreType) {
		// Delegates to StartMarkUtil, which receives the raw count string and the genre and draws
		// into starLayout.
		StartMarkUtil.setStarMark(context, cnt, starLayout, genreType);
	}

	public void setTextColor(String color) {
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
		// a colour string it does not recognise.
		textSpot.setTextColor(Color.parseColor(color));
	}

	/**
	 * Turns the row into an area heading: the photo, stars and spot text block are hidden, and
	 * only the title strip remains visible.
	 */
	public void setEreaCodeRow() {
		photoLayout.setVisibility(View.GONE);

		starLayout.setVisibility(View.GONE);
		itemLayout.setVisibility(View.GONE);

		tileLayout.setVisibility(View.VISIBLE);
		textAreaTitle.setVisibility(View.VISIBLE);

		photoLayout.setVisibility(View.GONE);
	}

	public void setAreaTitleText(String str) {
		String textStr = StringUtil.convertOmissionMark(str, 11);
		textAreaTitle.setText(textStr);
	}

	public View getView() {
		return textView;
	}

	public View getPhotoView() {
		return listPhoto;
	}

	/**
	 * Does nothing when no task is held; otherwise it cancels the task and clears the reference,
	 * so a second call does nothing.
	 */
	public void cancelLoadImage() {
		if (null != imageLoadTask) {
			imageLoadTask.cancel();
			imageLoadTask = null;
		}
	}
}
