/*
 * Shows a checkable table of sub-genres for the genre code passed in the intent, pre-checking
 * those already stored in the incoming condition item's sub-genre map, and hands the selection
 * back to ConditionChangeTop. onCreate reads the SerializableConditionItem, GenreType and
 * GenreCode extras. For the stay genre type it hides the detail section and builds no rows.
 * Otherwise initDetailGenre loads the list from GenreTbl, wires the check-all and clear-all
 * buttons, and builds one DetailGenreRow per entry. The OK button gathers the checked codes,
 * stores them in the item and restarts the top screen.
 */
package com.belvenor.rurubu.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.belvenor.data.GenreInfo;
import com.belvenor.data.SerializableConditionItem;
import com.belvenor.database.GenreTbl;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.presentation.top.ConditionChangeTop;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ConditionChangeGenre extends OptionMenuActivity {

	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "ConditionChangeGenre: ";

	private LinearLayout linerLayoutGenre;
	private TableLayout tblDetailGenre;
	private Button btnGenreAllCheck;
	private Button btnGenreAllClear;
	private Button btnSelectOK;
	private DetailGenreRow[] rowSubGenre;

	private String genreType;
	private String genreCode;
	private SerializableConditionItem sItem;
	private TreeMap<String, String> saveMap;

	private List<GenreInfo> genreList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.condition_change_genre);

		linerLayoutGenre = (LinearLayout) findViewById(R.id.liner_condition_change_genre);
		tblDetailGenre = (TableLayout) findViewById(R.id.tbl_condition_change_detail_genre);
		btnGenreAllClear = (Button) findViewById(R.id.btn_genre_all_clear);
		btnGenreAllCheck = (Button) findViewById(R.id.btn_genre_all_check);
		btnSelectOK = (Button) findViewById(R.id.btn_genre_select_ok);

		tblDetailGenre.setColumnStretchable(1, true);

		final Intent intent = getIntent();
		sItem = (SerializableConditionItem) intent.getSerializableExtra(
				SerializableConditionItem.SERIALIZABLE_CONDITION_NAME);
		genreType = (String) intent.getCharSequenceExtra("GenreType");
		genreCode = (String) intent.getCharSequenceExtra("GenreCode");
		// May be null: ConditionChangeTop sets the map to null on first entry, so
		// addTblDetailGenre checks it before looking up saved codes.
		saveMap = sItem.getSubGenreMap();
		
		// GenreType must be present in the intent, or this comparison throws.
		if (genreType.equals(GenreType.stay.name())) {
			// 宿泊の場合は詳細なジャンルはない
			linerLayoutGenre.setVisibility(View.GONE);
		} else {
			initDetailGenre();
		}
		
		btnSelectOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ConditionChangeGenre.this, ConditionChangeTop.class);
				String subGenreCode = "";
				TreeMap<String, String> subGenreMap = new TreeMap<String, String>();
				
				// For stay, rowSubGenre was never created, so this guard also keeps the loop off a
				// null array; the result is an empty code and an empty map.
				if (!genreType.equals(GenreType.stay.name())) {
				
					// サブジャンルの取得
					for (int i = 0; i < rowSubGenre.length; i++) {
						if (rowSubGenre[i].getIsCheckd()) {
							// Only all-digit codes are kept; for example, checked codes "101",
							// "x1" and "205" build "101,205,", which the trailing-comma step turns
							// into "101,205".
							if(rowSubGenre[i].getSubGenreCode().matches("[0-9]+")){								
								subGenreCode = subGenreCode + rowSubGenre[i].getSubGenreCode() + ",";
								subGenreMap.put(rowSubGenre[i].getSubGenreCode(), rowSubGenre[i].getText());
							}
						}
					}
					// With nothing checked the string stays "" and is sent as "".
					if (subGenreCode.endsWith(",")){
						subGenreCode = subGenreCode.substring(0, subGenreCode.length() - 1);
					}					
				}
				intent.putExtra("SubGenreCode", subGenreCode);
				intent.putExtra("IsGenreChange", true);

				sItem.setSubGenreCode(subGenreCode);
				sItem.setSubGenreMap(subGenreMap);
				intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME, sItem);
				// False makes ConditionChangeTop rebuild its state from the serialized item
				// instead of from the individual extras.
				intent.putExtra("IsFisrstChange", false);

				startActivity(intent);
				finish();

			}
		});

	}

	/**
	 * 詳細のジャンル画面を初期化する
	 */
	private void initDetailGenre() {

		// Genreマッブを読み込む

		genreList = getGenreInfoList(genreCode, "genremap.xml");
		btnGenreAllClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < genreList.size(); i++) {
					rowSubGenre[i].setChecked(false);
				}
			}
		});
		btnGenreAllCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < genreList.size(); i++) {
					rowSubGenre[i].setChecked(true);
				}
			}
		});

		addTblDetailGenre();

	}

	/**
	 * サブジャンルリストを取得する
	 * 
	 * @param genreCode
	 * @param fileName
	 * @return
	 */
	private List<GenreInfo> getGenreInfoList(String genreCode, String fileName) {

		List<GenreInfo> genreList = new ArrayList<GenreInfo>();
		// The result is whatever GenreTbl returns for the genre code, looked up with the
		// application context.
		genreList = GenreTbl.getGenreList(getApplicationContext(), genreCode);

		return genreList;

	}

	/**
	 * 表へ詳細のジャンルの行を追加する
	 */
	private void addTblDetailGenre() {

		// マップの数だけテーブルに行を追加
		tblDetailGenre.setColumnStretchable(1, true);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rowSubGenre = new DetailGenreRow[genreList.size()];

		for (int i = 0; i < genreList.size(); i++) {

			rowSubGenre[i] = new DetailGenreRow(this);
			rowSubGenre[i].setText(genreList.get(i).getGenreName());
			rowSubGenre[i].setSubGenreCode((genreList.get(i).getGenreCode()));
			// A row is pre-checked when the saved map has a non-null value under its genre code.
			if (saveMap != null) {
				String saveValue = saveMap.get(genreList.get(i).getGenreCode());
				if (saveValue != null) {
					rowSubGenre[i].setChecked(true);
				}
			}
			tblDetailGenre.addView(rowSubGenre[i].getTableRow());

			// 境目の区切り線を表に入れる
			final TableRow row = (TableRow) inflater.inflate(R.layout.border_row, null);
			row.setVisibility(View.VISIBLE);
			tblDetailGenre.addView(row);

		}

	}

}
