/*
 * Builds one tile of the thumbnail grid: it inflates the view_photo layout, keeps its image and
 * title views, and opens the spot detail screen when the tile is tapped. PhotoSearchList creates
 * one tile per spot, sets a placeholder image and the title, adds getView() to a table row, and
 * hands getImageView() to the image loader, which later replaces the placeholder.
 */
package com.belvenor.rurubu.presentation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SerializableSpotItem;
import com.belvenor.rurubu.domain.Common;

/**
 * 画像リスト一覧での画像ビュー
 *
 */
public class PhotoView {

	/**For Log**/
	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "PhotoView: ";

	/** スポットアイテム	*/
	private RurubuSpotItem item = null;

	/** 写真リスト表示フラグ	*/
	private boolean isPhotoList = true;

	/** コンテキスト	*/
	private Context context;

	/** キーワード検索フラグ	*/
	private boolean isKeyWord;

	/**　スポット写真	*/
	private ImageView imgPhoto;

	/**　スポットタイトル	*/
	private TextView text;

	/**　ビュー	*/
	private View photoView;

	/**　クリア	*/
	public Button btnClear;

	/**　スポットイベントを設定するためのレイアウト	*/
	private LinearLayout llPhotoView;

	/**
	 * Fields are stored before init, because init reads isPhotoList to decide the padding.
	 */
	public PhotoView(Context context, RurubuSpotItem spotItem, boolean isPhotoList, boolean isKeyWord) {

		item = spotItem;
		this.isPhotoList = isPhotoList;
		this.context = context;
		this.isKeyWord = isKeyWord;

		init(context);
	}

	/**
	 * 写真とテキストを一つにまとめるレイアウトを設定
	 * @param context  コンテキスト
	 */
	private void init(Context context) {

		// 写真とテキストを一つにまとめるレイアウトを取得
		photoView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_photo, null);
		photoView.setVisibility(View.VISIBLE);

		// スポットタイトル
		text = (TextView) photoView.findViewById(R.id.txt_photoView_title);
        // スポット写真
        imgPhoto = (ImageView) photoView.findViewById(R.id.img_photo);
        // スポットイベントを設定するためのリニアレイアウト
        llPhotoView = (LinearLayout) photoView.findViewById(R.id.ll_photo_view);

		// 写真リスト以外の場合は余白を設定
		if ( !isPhotoList ) {
			// The 5 dip value is converted to pixels for the current display before it is used as
			// padding.
			llPhotoView.setPadding(Common.convertDipToPix(context, 5.0F), 0, 0, 0);
			LinearLayout llPhoto = (LinearLayout) photoView.findViewById(R.id.ll_photo);
			llPhoto.setPadding(Common.convertDipToPix(context, 5.0F), Common.convertDipToPix(context, 5.0F), 0, 0);
		}

	}
	/**
	 * 写真とテキストを一つにした部分に、イベントリスナを設定する。
	 * 
	 * @param llParent  リスト画面表示用LinearLayout
	 * @param photolist 画像リスト画面表示用LinearLayout
	 * @param et        EditText
	 */
	public void setPhotoSearchListEvent(LinearLayout llParent, LinearLayout photolist, EditText et) {
		// タッチ
		llPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// データがあれば次画面へ遷移する
				if ( item != null ) {

					Intent intent = new Intent(context, SpotDetail.class);

					// 写真とテキストを一つにした部分で選択された対象のスポットデータを取得
					SerializableSpotItem sItem = new SerializableSpotItem(item);
					// The whole item travels in serializable form, with its spot id and genre type
					// name also sent as separate extras.
					intent.putExtra("SerializableSpotItem", sItem);

					intent.putExtra("spotId", sItem.getSpotId());
					intent.putExtra("GenreType", sItem.getGenreTypeName());
					// Marks the detail screen as opened from search results; the keyword flag
					// comes from the list screen.
					intent.putExtra("IsFromBookMarkHistory", false);
					intent.putExtra("IsFromKeyWord", isKeyWord);

					// A failed start shows a short toast instead of leaving the screen.
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						// 画面の切り替えが失敗した場合、エラーメッセージを表示
						Toast.makeText(context, context.getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}

    /**
     * ImageViewを取得する
     *
     * @return imgPhoto
     */
    public ImageView getImageView() {
        return imgPhoto;
    }
    /**
     * 画像を設定する
     *
     * @param id 画像ID
     */
    public void setImage(int id) {
        imgPhoto.setImageResource(id);
    }
    /**
     * 画像を設定する
     *
     * @param drawable 画像イメージオブジェクト
     */
    public void setImage(Drawable drawable) {
        imgPhoto.setImageDrawable(drawable);
    }

	/**
	 * テキストを設定する
	 *
	 * @param txt  スポット名
	 */
	public void setText(String txt) {
		// テキストNullチェック
		if ( txt == null )
			txt = "";
		// A null title is shown as empty text.
		text.setText(txt);
	}

    /**
     * View を取得する
     *
     * @return photoView 写真ViewObject
     */
    public View getView() {
        return photoView;
    }
}
