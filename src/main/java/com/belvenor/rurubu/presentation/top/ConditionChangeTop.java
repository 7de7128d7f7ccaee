/*
 * Shows the condition-change screen as a list with an area row and, for every genre type other
 * than stay, a genre row. Each row opens its own condition screen and passes along the shared
 * SerializableConditionItem. The OK button opens PhotoSearchList with the current area and genre,
 * plus any sub-area or sub-genre that came back in the condition item. onCreate must fill the
 * fields first, because the row intents and the OK listener read them.
 */
package com.belvenor.rurubu.presentation.top;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.data.SerializableConditionItem;
import com.belvenor.rurubu.domain.Common;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.presentation.ConditionChangeGenre;
import com.belvenor.rurubu.presentation.OptionMenuWithListActivity;
import com.belvenor.rurubu.presentation.PhotoSearchList;
import com.belvenor.rurubu.presentation.R;
import com.belvenor.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * 絞り込み条件（エリア・ジャンル）を変更するトップ画面
 */
public class ConditionChangeTop extends OptionMenuWithListActivity {
	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "ConditionSearchTop: ";
	// ジャンルコード
	private	String genreType;
	//
	private String genreCode;
	/**
	 * These stay null on a first change. The OK button adds the matching sub-extras only when they
	 * are non-null.
	 */
	private String subGenreCode;
	private String subAreaCode;
	//
	private String genreName;
	/**
	 * This holds the full, untruncated comma-joined sub-genre names. It is set only when the genre
	 * row is built and is sent from the OK button next to SubGenreCode.
	 */
	private String selectGenreName;
	private String area2Code;
	private String area2Name;
	private String selectSubAreaName;
	
	// 条件の保持用
	private	SerializableConditionItem sItem;
	//　ResultCodeを設定
	private int	resultStausArea = 1;
	/**
	 * These request codes are copied onto the rows as itemRequestCode: 1 for area and 3 for genre.
	 */
	private int	resultStausGenre = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_change_top);

		// 遷移前画面から値取得
    	String	selectGenre	= "";
    	String	selectArea	= "";
		Intent	iIntent		= getIntent();
		// The default is true, so an Intent without this flag is treated as a first change and is
		// read from plain extras.
		boolean	IsFisrstChange = iIntent.getBooleanExtra("IsFisrstChange", true);
		// 初回の条件変更
		if (IsFisrstChange) {
	    	// These extras are cast to String, so the caller must have put them as Strings; any
	    	// other CharSequence would throw ClassCastException.
	    	genreType	= (String)iIntent.getCharSequenceExtra("GenreType");
	    	genreName	= (String)iIntent.getCharSequenceExtra("GenreName");
	    	genreCode	= (String)iIntent.getCharSequenceExtra("GenreCode");
	    	area2Name	= (String)iIntent.getCharSequenceExtra("Area2Name");
	    	area2Code	= (String)iIntent.getCharSequenceExtra("Area2Code");
			// 各値を条件アイテムに格納
	    	sItem = new SerializableConditionItem();
	    	sItem.setArea2Code(area2Code);
	    	sItem.setArea2CodeName(area2Name);
	    	sItem.setGenreCode(genreCode);
	    	sItem.setGenreType(genreType);
	    	sItem.setGenreName(genreName);
	    	// A fresh condition item starts with every sub-selection cleared, so the condition
	    	// screens see no earlier choice.
	    	sItem.setSubAreaName(null);
	    	sItem.setSubAreaCode(null);
	    	sItem.setSubGenreCode(null);
	    	sItem.setSubGenreMap(null);
		// 条件指定画面から遷移 
		} else {
			// On a return from a condition screen, the whole condition item arrives serialized. It
			// must be present, because its getters are called on it directly.
			sItem = (SerializableConditionItem)iIntent.getSerializableExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME);
			genreType		= sItem.getGenreType();
			genreName		= sItem.getGenreName();
			genreCode		= sItem.getGenreCode();
			area2Name		= sItem.getArea2CodeName();
			area2Code		= sItem.getArea2Code();
			
			subGenreCode 	= sItem.getSubGenreCode();
			subAreaCode 	= sItem.getSubAreaCode();
	    	selectSubAreaName = sItem.getSubAreaName();
	    	 	    	
	    	// Names are joined in TreeMap key order, and the trailing comma is then removed. For
	    	// example, {"01":"A","02":"B"} gives "A,B," and then "A,B".
	    	TreeMap<String, String> subGenreMap = sItem.getSubGenreMap();
	    	if ( subGenreMap != null) {
		        for (Object key : subGenreMap.keySet()) {
		        	selectGenre = selectGenre + subGenreMap.get(key) + ",";
		        }
		        if (null != selectGenre && selectGenre.endsWith(",")) {
		        	selectGenre = selectGenre.substring(0,selectGenre.length()-1);
		        }
	    	}

	    	// With no sub-area chosen, selectArea stays "", so the area row shows empty text.
	    	if ( selectSubAreaName != null ) {
	    		selectArea = selectSubAreaName;
	    	}
	    	
		}
    	
		List<RowItem> list = new ArrayList<RowItem>();
		// エリア指定への遷移
		RowItem rowArea = new RowItem();
		rowArea.itemIntent	= intentArea(area2Code, area2Name);
		rowArea.itemText 	= getString(R.string.condition_item_area);
		// Text longer than 16 characters is cut and "..." is appended. A 20-character name shows
		// its first 16 characters plus "...".
		rowArea.itemSelectText = StringUtil.convertOmissionMark(selectArea,16);
		rowArea.itemRequestCode = resultStausArea;
		list.add(rowArea);
		// 宿の場合、ジャンル指定なし
		if ( ! genreType.equals(GenreType.stay.name()) ) {
			// ジャンル指定への遷移
			RowItem row = new RowItem();
			// intentGenre calls GenreType.valueOf, so genreType must match an enum constant name
			// exactly or it throws IllegalArgumentException.
			row.itemIntent	= intentGenre(genreType);
			row.itemText 	= getString(R.string.condition_item_genre);
			row.itemSelectText = StringUtil.convertOmissionMark(selectGenre,16);
			selectGenreName = selectGenre;
			row.itemRequestCode = resultStausGenre;
			list.add(row);
		}

		// The adapter's inflater comes from the application context passed here.
		ListAdapter adapter = new ListAdapter(getApplicationContext(), list);
		setListAdapter(adapter);
	
		// OKボタン押下時の処理を受け付ける
		Button btnOK = (Button) findViewById(R.id.btn_condition_top_select_ok);
		btnOK.setOnClickListener(new onClickBtnOk());
		
	}

	/**
	 * Cancel reopens the search list with only the base extras, so any sub-area or sub-genre
	 * selection is dropped. finish runs only if startActivity did not throw.
	 */
	public void conditionCancel() {
		// 現在の地域名とジャンル名のまま遷移
		Intent intent = commonIntent();
 		try {
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Toast.makeText(this,getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
		}		
	}
	
	//共通処理
	private Intent commonIntent() {
		// These are the base extras that both cancel and OK send. IsChange is always true here.
		Intent intent = new Intent(this, PhotoSearchList.class);
		// 地域名　ジャンル名をセットする
		intent.putExtra("IsChange",true);
		intent.putExtra("GenreName", genreName);
		intent.putExtra("GenreCode", genreCode);
		intent.putExtra("Area2Name", area2Name);
		intent.putExtra("Area2Code", area2Code);
		intent.putExtra("GenreType", genreType);
		return intent;
	}
	
	/**
	 * エリア条件指定へのインテント
	 */
	private Intent intentArea(String todohukenCodeStr, String area2Name) {
		Intent intent = new Intent(this,ConditionChangeArea.class);
		intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME,sItem);
		intent.putExtra("TodohukenCode",todohukenCodeStr);
		intent.putExtra("area2name",area2Name);
		intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME,sItem);
		return intent;
	}

	/**
	 * ジャンル条件指定へのインテント
	 * 
	 */
	private Intent intentGenre(String genreTypeStr) {
		Intent intent = new Intent(this,ConditionChangeGenre.class);
		// ジャンル値を列挙型にセット
		intent.putExtra("GenreName",Common.getGenreNameTable().get(GenreType.valueOf(genreTypeStr)));
		intent.putExtra("GenreCode",Common.getGenreCodeTable().get(GenreType.valueOf(genreTypeStr)));
		intent.putExtra("GenreType",genreTypeStr);
		intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME,sItem);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 *戻るボタンの処理を行う。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and then falls through to the default handling. Any other key
		// returns false, which reports it as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyDown(keyCode, event);
		}
		
		return false;
	}
	

	//OK押下時の処理を行う
	class onClickBtnOk implements View.OnClickListener {
        public void onClick(View view) {

        	Intent intent = commonIntent();
			// Each sub-code is sent together with its display name, and only when a value exists.
			if ( subGenreCode != null ) {
				intent.putExtra("SubGenreCode", subGenreCode);
				intent.putExtra("selectGenreName", selectGenreName);
			}
			if ( subAreaCode != null ) {
				intent.putExtra("SubAreaCode", subAreaCode);
				intent.putExtra("selectSubAreaName", selectSubAreaName);
			}
			intent.putExtra("GenreName", genreName);

			try {
				startActivity(intent);
				finish();

			} catch (Exception e) {
				Toast.makeText(ConditionChangeTop.this,getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
			} 
        }

	}

	
	/**
	 * 　cellの値をリストにセットするクラス
	 */
	class ListAdapter extends ArrayAdapter<RowItem> {
		private LayoutInflater mInflater;
		private TextView txtArea;
		private TextView txtSlectArea;

		public ListAdapter(Context context, List<RowItem> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 対象となる view がすでに生成されているか？
			if (null == convertView) {
				// なければ参照XMLから view を生成する
				convertView = mInflater.inflate(R.layout.list_row_condition_top, null);
			}

			// convertView may be a recycled row, so the texts and the click listener are set again
			// on every call and no earlier row's data stays.
			RowItem info = getItem(position);
			if (null != info) {

				// cellの項目名表示
				txtArea = (TextView) convertView.findViewById(R.id.txt_conditon_top_item);
				txtArea.setText(info.itemText);
				// 選択中の条件を表示
				txtSlectArea = (TextView) convertView.findViewById(R.id.txt_conditon_top_select_item);	
				txtSlectArea.setText(info.itemSelectText);

				// The click reuses the Intent built in onCreate, so the CLEAR_TOP flag is set on
				// that same object. This screen finishes right after it starts the condition
				// screen.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = info.itemIntent;
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});

			}

			return convertView;
		}
	}

	/**
	 * RowItem holds one list row's label, its current selection text, the Intent to open and the
	 * request code.
	 */
	private class RowItem {
		// アイテムに設定するテキスト
		String itemText;
		// アイテムに設定する選択されたテキスト
		String itemSelectText;
		// アクションを行うインテント
		Intent itemIntent;
		// StartActivityForResultの為に判別キー
		int itemRequestCode;
	}

}
