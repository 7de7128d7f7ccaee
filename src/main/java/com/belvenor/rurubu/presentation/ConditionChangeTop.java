/*
 * Lists the search conditions (area and, except for the stay genre type, genre) with their current
 * selections, then sends the chosen conditions to PhotoSearchList. On first entry it builds a
 * fresh SerializableConditionItem from individual extras. When coming back from a condition
 * screen, it restores the state from the serialized item and shows the chosen sub-genre names and
 * sub-area name. Each list row holds a ready-made intent, carrying sItem, to the area or genre
 * screen; tapping a row launches that intent and finishes this activity. OK and conditionCancel
 * both go to PhotoSearchList through commonIntent.
 */
package com.belvenor.rurubu.presentation;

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
import com.belvenor.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class ConditionChangeTop extends OptionMenuWithListActivity {

	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "ConditionSearchTop: ";

	private String area2Name;
	private String area2Code;
	private String genreType;
	private String genreCode;
	private String genreName;
	private String subAreaCode;
	private int resultStausArea = 1;
	private int resultStausGenre = 3;
	private String subGenreCode;

	private String selectGenreName;
	private String selectSubAreaName;

	private SerializableConditionItem sItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.condition_change_top);

		String selectGenre = "";
		String selectArea = "";

		Intent intent = getIntent();
		// Defaults to true, so a caller that omits the extra takes the first-entry path.
		boolean IsFisrstChange = intent.getBooleanExtra("IsFisrstChange", true);

		if (IsFisrstChange) {
			genreType = (String) intent.getCharSequenceExtra("GenreType");
			genreName = (String) intent.getCharSequenceExtra("GenreName");
			genreCode = (String) intent.getCharSequenceExtra("GenreCode");
			area2Name = (String) intent.getCharSequenceExtra("Area2Name");
			area2Code = (String) intent.getCharSequenceExtra("Area2Code");

			sItem = new SerializableConditionItem();
			sItem.setArea2Code(area2Code);
			sItem.setArea2CodeName(area2Name);
			sItem.setGenreCode(genreCode);
			sItem.setGenreType(genreType);
			sItem.setGenreName(genreName);
			// The sub selections start as null, so onClickBtnOk adds no sub extras and
			// ConditionChangeGenre pre-checks nothing.
			sItem.setSubAreaName(null);
			sItem.setSubAreaCode(null);
			sItem.setSubGenreCode(null);
			sItem.setSubGenreMap(null);

		} else {
			sItem = (SerializableConditionItem) intent.getSerializableExtra(
					SerializableConditionItem.SERIALIZABLE_CONDITION_NAME);

			genreType = sItem.getGenreType();
			genreName = sItem.getGenreName();
			genreCode = sItem.getGenreCode();
			area2Name = sItem.getArea2CodeName();
			area2Code = sItem.getArea2Code();
			subGenreCode = sItem.getSubGenreCode();
			subAreaCode = sItem.getSubAreaCode();
			selectSubAreaName = sItem.getSubAreaName();
			// TreeMap iterates its keys in ascending order, so names are joined in code order; for
			// example, {"205":"B","101":"A"} gives "A,B".
			TreeMap<String, String> subGenreMap = sItem.getSubGenreMap();
			if (subGenreMap != null) {
				Set<String> keys = subGenreMap.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					selectGenre = selectGenre + subGenreMap.get(key) + ",";
				}
				// Drops the trailing comma; an empty map leaves selectGenre as "".
				if (selectGenre != null && selectGenre.endsWith(",")) {
					selectGenre = selectGenre.substring(0, selectGenre.length() - 1);
				}
			}
			// On first entry, and while no sub-area name is set, the area row shows an empty
			// selection.
			if (selectSubAreaName != null) {
				selectArea = selectSubAreaName;
			}
		}

		List<ConditionChangeTop.RowItem> list = new ArrayList<ConditionChangeTop.RowItem>();

		RowItem rowArea = new RowItem();
		// The intent is built here, holding the sItem reference as it stands when onCreate runs.
		rowArea.itemIntent = intentArea(area2Code);
		rowArea.itemText = getString(R.string.condition_item_area);
		rowArea.itemSelectText = StringUtil.convertOmissionMark(selectArea, 16);
		rowArea.itemRequestCode = resultStausArea;
		list.add(rowArea);

		// Stay gets no genre row, which matches ConditionChangeGenre hiding its detail section for
		// stay.
		if (!genreType.equals(GenreType.stay.name())) {
			RowItem rowGenre = new RowItem();

			rowGenre.itemIntent = intentGenre(genreType);
			rowGenre.itemText = getString(R.string.condition_item_genre);
			rowGenre.itemSelectText = StringUtil.convertOmissionMark(selectGenre, 16);
			// Kept so the OK button can forward the joined names alongside the sub-genre codes.
			this.selectGenreName = selectGenre;

			rowGenre.itemRequestCode = resultStausGenre;
			list.add(rowGenre);
		}

		/** リストにデータをセット */
		ListAdapter adapter = new ListAdapter(getApplicationContext(), list);
		setListAdapter(adapter);

		Button btnOK = (Button) findViewById(R.id.btn_condition_top_select_ok);
		btnOK.setOnClickListener(new onClickBtnOk());
	}

	class onClickBtnOk implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Intent intent = commonIntent();
			// Sub extras are added only when set; after the genre screen the code may be "", which
			// is still sent.
			if (subGenreCode != null) {
				intent.putExtra("SubGenreCode", subGenreCode);
				intent.putExtra("selectGenreName", selectGenreName);
			}
			if (subAreaCode != null) {
				intent.putExtra("SubAreaCode", subAreaCode);
				intent.putExtra("selectSubAreaName", selectSubAreaName);
			}

			// If starting the activity fails, a toast is shown and finish is skipped, so this
			// screen stays open.
			try {
				startActivity(intent);
				finish();

			} catch (Exception e) {
				Toast.makeText(ConditionChangeTop.this, getString(R.string.failed_movoActivity),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 最初の画面に戻る。
	 */
	public void conditionCancel() {

		// Sends only the base condition fields; any sub selections are not passed on.
		Intent intent = commonIntent();

		try {
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * コモンインテントを返す
	 * 
	 * @return Intent
	 */
	private Intent commonIntent() {
		// IsChange true plus the genre and area fields form the base extras shared by OK and
		// cancel.
		Intent intent = new Intent(this, PhotoSearchList.class);

		intent.putExtra("IsChange", true);
		intent.putExtra("GenreName", genreName);
		intent.putExtra("GenreCode", genreCode);
		intent.putExtra("Area2Name", area2Name);
		intent.putExtra("Area2Code", area2Code);
		intent.putExtra("GenreType", genreType);

		return intent;
	}

	/**
	 * 都道府県の詳細エリアのインテントを取得
	 * 
	 * @return Intent
	 */
	private Intent intentArea(String todohukenCodeStr) {

		Intent intent = new Intent(this, ConditionChangeArea.class);
		intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME, sItem);
		intent.putExtra("TodohukenCode", todohukenCodeStr);
		intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME, sItem);

		return intent;
	}

	/**
	 * サブジャンル検索画面のインテントを取得
	 * 
	 * @return Intent
	 */
	private Intent intentGenre(String genreTypeStr) {

		Intent intent = new Intent(this, ConditionChangeGenre.class);
		// GenreType.valueOf throws IllegalArgumentException if genreTypeStr is not an enum
		// constant name; the display name and code come from Common tables keyed by that constant.
		intent.putExtra("GenreName", Common.getGenreNameTable().get(
				GenreType.valueOf(genreTypeStr)));
		intent.putExtra("GenreCode", Common.getGenreCodeTable().get(
				GenreType.valueOf(genreTypeStr)));
		intent.putExtra("GenreType", genreTypeStr);
		intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME, sItem);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/**
	 * 戻るキーが押された時の処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retValue = false;

		// Only the back key is handled: it finishes, then defers to the superclass. Other keys
		// return false.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			retValue = super.onKeyDown(keyCode, event);
			break;
		default:
			break;

		}
		return retValue;
	}

	/**
	 * データクラス 条件項目情報セット用のデータクラス
	 */
	private class RowItem {
		/**
		 * The intent launched when the row is tapped.
		 */
		Intent itemIntent;
		String itemText;
		/**
		 * Already shortened selection text shown beside the label.
		 */
		String itemSelectText;
		int itemRequestCode;

	}

	/**
	 * リストのアダプタ
	 */
	class ListAdapter extends ArrayAdapter<RowItem> {
		/**
		 * txtArea and txtSlectArea are reassigned on each getView call, so they only point at the
		 * row most recently bound.
		 */
		private LayoutInflater mInflater;
		private TextView txtArea;
		private TextView txtSlectArea;

		/** コンストラクタ */
		public ListAdapter(Context context, List<RowItem> objects) {
			super(context, 0, objects);
			// 画面表示を構築(inflate)するためのオブジェクトを取得
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * リストの行の作成（ListAdapterクラス）
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; its text and listener are overwritten below for the
			// current position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_row_condition_top, null);
			}

			// 各行にデータ設定
			final RowItem info = getItem(position);
			if (info != null) {
				txtArea = (TextView) convertView.findViewById(R.id.txt_conditon_top_item);
				txtArea.setText(info.itemText);

				txtSlectArea = (TextView) convertView
						.findViewById(R.id.txt_conditon_top_select_item);
				txtSlectArea.setText(info.itemSelectText);

				// A new listener is set on each bind, so a recycled view launches the intent of
				// the item it now shows.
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
}
