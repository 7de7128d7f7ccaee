/*
 * Shows spot search results either as a three-column thumbnail grid or as a text list, appending
 * rows as each result page arrives. onCreate reads the intent to choose keyword search or genre
 * and area search, restores the display type from the settings table, requests page 1, and wires
 * the "more" buttons to advance pageno and request again. Results come back through
 * setParseResult, which either appends rows directly or, in keyword mode, runs a sight phase and
 * then a facility phase, buffering items in tempSpotItem so that pages fill up to
 * settingDispCount. pageno, isKeyWordSearchSight and tempSpotItem are shared by connectAPI,
 * setParseResult, setKeywordSearchResult and setTempResult, and onPause and onResume replay
 * pageno.
 */
package com.belvenor.rurubu.presentation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TimingLogger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.data.GenreData;
import com.belvenor.data.PhotoLoadParam;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SettingTblData;
import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.domain.Common;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.domain.ImageCache;
import com.belvenor.rurubu.domain.ImageLoadTaskManager;
import com.belvenor.rurubu.domain.RurubuSpotParseResult;
import com.belvenor.rurubu.domain.ShisetsuApiLogic;
import com.belvenor.rurubu.domain.SightApiLogic;
import com.belvenor.rurubu.domain.XmlParserTask;
import com.belvenor.rurubu.presentation.top.ConditionChangeTop;
import com.belvenor.util.NetworkUtil;
import com.belvenor.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * スポット検索結果一覧画面
 * 
 * @class PhotoSearchList
 */
public class PhotoSearchList
						extends OptionMenuActivity
						implements XmlParserTask.ParseResultReceiver {

	/**	文字列TAG */
	private final String TAG						= "rurubu.presentation";

	/**	クラス名 */
	private final String CLASSNAME					= "PhotoSearchList: ";

	/**
	 * Set only when the intent carries IsChange true; otherwise they stay null and are passed as
	 * null to the API parameter setters.
	 */
	private String subGenreCode;
	private String subAreaCode;

	/**	展開タイプ(写真 / テキスト)		*/
	private boolean IsPhotoList						= true;

	/**	スポット検索結果リスト			*/
	private List<RurubuSpotItem> spotItemList		= new ArrayList<RurubuSpotItem>();

	/**	取得件数(差し込み用)			*/
	private int settingDispCount;

	/**	ページ番号						*/
	private int pageno								= 1;

	/**
	 * Created on the first batch that has image URLs and reused for later pages; cancelled and
	 * released in onDestroy.
	 */
	private ImageLoadTaskManager imageLoadTask		= null;

	/**
	 * Most recently started API task; onPause cancels it if it is unfinished, and onResume
	 * reissues connectAPI(pageno) when it was cancelled.
	 */
	private AsyncTask mTask;

	/**	ジャンルコード					*/
	private String genreCode;

	/** ジャンルタイプ					*/
	private String genreType;

	/**	エリアコード(市区)				*/
	private String area2Code;

	/**	エリア名(市区)					*/
	private String area2Name;

	/**	キーワード						*/
	private String keyWord;

	/**	キーワード検索フラグ			*/
	private boolean isKeyWordSearch;

	/**
	 * In keyword mode, true means results still come from the sight API; once that phase ends it
	 * turns false and connectAPI switches to the facility API.
	 */
	private boolean isKeyWordSearchSight;

	/**	キーワード検索のテンポラリデータ */
	private List<RurubuSpotItem> tempSpotItem;

	/**	PROGRESSBAR表示ID	*/
	private static final int PROGRESS_DIALOG_ID		= 0;

	/**
	 * Dialog id handled by onCreateDialog, shown whenever a request is attempted without a network
	 * connection.
	 */
	private static final int NO_NETWORK				= 1;

	/** TitleBar */
	private TextView mPhotoTitle;
	/**
	 * Genre code to GenreType table, fetched from Common on first use in addPhotoList.
	 */
	private Hashtable<String, GenreType> mGenreTable;

	/*-------------------------------------------------
	 * Parts
	 -------------------------------------------------*/

	/** 切替ボタン */
	private Button btnTextPhoto;

	/**
	 * One "more" button per display mode, each inside its own frame; the frames are hidden when no
	 * further page exists or the network is down.
	 */
	private Button btnPhtMore;
	private Button btnTxtMore;
	private FrameLayout flPhtMore;
	private FrameLayout flTxtMore;

	/** 条件変更 */
	private Button btnCngCon;

	/** 画像リスト */
	private LinearLayout photolist;

	/** テキストリスト */
	private LinearLayout textlist;

	/** リスト画面表示用TEXTVIEW */
	private ListTextView listTextView;
	/**
	 * Holds only the tile for the last item built; it is overwritten for every item in
	 * addPhotoList.
	 */
	private PhotoView photoView;

	/** 画像フレーム */
	private TableRow row;

	/**
	 * A new wrapper row is created for each item in the text table.
	 */
	private TableRow rowInList;

	/** なし表示 */
	private LinearLayout llNone;

	/** ＰａｒｅｎｔＬａｙｏｕｔ */
	private LinearLayout llParent;

	/** 画像リストテーブル */
	private TableLayout tblPhotoList;

	/** テキストリストテーブル */
	private TableLayout tblTextList;

	/** PROGRESSDIALOG */
	private ProgressDialog progressDialog;

	/** EDITTEXT */
	private EditText etSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Page size from a string resource; Integer.parseInt throws NumberFormatException if the
		// resource is not an integer.
		settingDispCount = Integer.parseInt(getString(R.string.api_get_count_on_one_search));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.photosearchlist);

		// 切替ボタン
		btnTextPhoto = (Button) this.findViewById(R.id.btn_text);
		btnTextPhoto.setVisibility(Button.VISIBLE);

		llParent = (LinearLayout) this.findViewById(R.id.ll_parent);

		// 画像リスト
		photolist = (LinearLayout) this.findViewById(R.id.photolist);
		// テキストリスト
		textlist = (LinearLayout) this.findViewById(R.id.textlist);

		llNone = (LinearLayout) this.findViewById(R.id.ll_none);

		tblPhotoList = (TableLayout) this.findViewById(R.id.tbl_photolist);
		tblTextList = (TableLayout) this.findViewById(R.id.tbl_textlist);

		flPhtMore = (FrameLayout)this.findViewById(R.id.fl_pht_more);
		flTxtMore = (FrameLayout)this.findViewById(R.id.fl_txt_more);

		// プログレスダイアログ
		progressDialog = new ProgressDialog(this);

		mPhotoTitle = (TextView) findViewById(R.id.photosearch_title);

		// 前Activityからインテント取得
		Intent intent = getIntent();

		// 設定情報から表示タイプを取得
		SettingTblData mSetting = SettingTbl.getSetteingDataMap(getApplicationContext());
		// With no stored settings the screen starts in text list mode.
		if ( mSetting == null ) {
			IsPhotoList = false;
		} else {
			int displayTye = mSetting.getDisplayType();
			IsPhotoList =  ( displayTye == SettingTbl.SETTING_DISPLAY_TYPE_THUMBNAIL ) ? true : false;
		}

		if ( intent.hasExtra("keyWord") ) {
			// キーワード検索からの判別
			isKeyWordSearch = true;
			// Keyword searches always start with the sight API; setParseResult and
			// setKeywordSearchResult move on to the facility API.
			isKeyWordSearchSight = true;

			// エリアコード(市区)追加
			keyWord = intent.getCharSequenceExtra("keyWord").toString();
			area2Code = (String)intent.getCharSequenceExtra("Area2Code");
			area2Name = (String)intent.getCharSequenceExtra("Area2Name");

			// String.valueOf yields "null" if Area2Name is absent; for area "A" and keyword "B"
			// the title reads "Aで", a line break, then "「B」".
			mPhotoTitle.setText(new StringBuilder(String.valueOf(area2Name)).append("で").append("\n")
				.append("「").append(keyWord).append("」").toString());

			//
			// テンポラリデータ初期化
			//
			tempSpotItem = new ArrayList<RurubuSpotItem>();

			//データなし表示文字列の変更
			((TextView)findViewById(R.id.txt_no_data)).setText(R.string.alert_key_word_no_data_2);
		} else {
			//データなし表示文字列の変更
			((TextView)findViewById(R.id.txt_no_data)).setText(R.string.alert_key_word_no_data);

			// キーワード検索以外
			isKeyWordSearch = false;

			// いずれかの画面からの遷移されたものをインテントより取得
			CharSequence genreName = intent.getCharSequenceExtra("GenreName");
			genreCode = (String) intent.getCharSequenceExtra("GenreCode");
			area2Code = (String) intent.getCharSequenceExtra("Area2Code");
			area2Name = (String) intent.getCharSequenceExtra("Area2Name");
			genreType = (String) intent.getCharSequenceExtra("GenreType");

			mPhotoTitle.setText(new StringBuilder(String.valueOf(area2Name)).append("で").append("\n")
				.append("「").append(genreName).append("」").toString());

			// 条件変更時
			if ( intent.getBooleanExtra("IsChange", false) ) {

				// Condition-change path: the sub codes narrow the request, and the chosen names
				// override parts of the title.
				subGenreCode = (String) intent.getCharSequenceExtra("SubGenreCode");
				subAreaCode = (String) intent.getCharSequenceExtra("SubAreaCode");
				String searchAreaTitle	= (String) intent.getCharSequenceExtra("selectSubAreaName");
				String searchGenreName	= (String) intent.getCharSequenceExtra("selectGenreName");
				String subTitle			= "";
				String newTitle			= "";

				if ( (searchAreaTitle != null) && (!searchAreaTitle.equals("")) ) {
					// Both names are shortened through StringUtil.convertOmissionMark with a limit
					// of 8 before they are placed in the title.
					subTitle = StringUtil.convertOmissionMark(searchAreaTitle, 8);
				}
				if ( (searchGenreName != null) && (!searchGenreName.equals("")) ) {
					newTitle = StringUtil.convertOmissionMark(searchGenreName, 8);
				}

				// Each missing part falls back to the original area name or genre name, so a title
				// is always built from two parts.
				if ( !subTitle.equals("") && !newTitle.equals("") ) {
					subTitle = String.format("%sで\n「%s」", subTitle, newTitle);
				} else if ( !subTitle.equals("") ) {
					subTitle = String.format("%sで\n「%s」", subTitle, genreName);
				} else if ( !newTitle.equals("") ) {
					subTitle = String.format("%sで\n「%s」", area2Name, newTitle);
				} else {
					subTitle = String.format("%sで\n「%s」", area2Name, genreName);
				}

				if ( !subTitle.equals("") ) {
					mPhotoTitle.setText(subTitle);
				}
			}
		}

		etSearch = (EditText) findViewById(R.id.et_search);

		// API問い合わせ
		connectAPI(1);

		// 表示タイプ別処理
		if ( IsPhotoList ) {
			setPhotoList();
		} else {
			setTextList();
		}

		// Both "more" buttons share the same label and the same paging behaviour.
		String msg = getString(R.string.btn_next_thrity_disp);
		btnPhtMore = (Button)findViewById(R.id.btn_pht_more);
		btnPhtMore.setText(msg);
		btnPhtMore.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// ネットワークに接続?
				if (NetworkUtil.isConnectNetWork(PhotoSearchList.this)) {
					// The page is advanced before the request, and reportException steps it back
					// if the request fails.
					pageno++;
					connectAPI(pageno);
				}
				else {
					showDialog(NO_NETWORK);
				}
			}
		});

		btnTxtMore = (Button)findViewById(R.id.btn_txt_more);
		btnTxtMore.setText(msg);
		btnTxtMore.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// ネットワークに接続?
				if (NetworkUtil.isConnectNetWork(PhotoSearchList.this)) {
					// Mirrors the photo-mode button, so paging works the same in either display
					// mode.
					pageno++;
					connectAPI(pageno);
				}
				else {
					showDialog(NO_NETWORK);
				}
			}
		});

		// 条件変更ボタン
		btnCngCon = (Button) findViewById(R.id.btn_change_condition);
		// Keyword searches carry no GenreType extra, and the click handler below passes genreType
		// to GenreType.valueOf, so the button is hidden in that mode.
		if ( isKeyWordSearchSight == true ) {
			btnCngCon.setVisibility(View.INVISIBLE);
		}

		btnCngCon.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			/**
			 * Description:[条件変更ボタンクリック After].
			 * 
			 * @param v
			 */
			public void onClick(View v) {

				Intent intent = new Intent(PhotoSearchList.this, ConditionChangeTop.class);

				// The genre name and code for the next screen are looked up again from genreType
				// through the Common tables.
				intent.putExtra("GenreName", Common.getGenreNameTable().get(GenreType.valueOf(genreType)));
				intent.putExtra("GenreCode", Common.getGenreCodeTable().get(GenreType.valueOf(genreType)));
				intent.putExtra("Area2Name", area2Name);
				intent.putExtra("Area2Code", area2Code);
				intent.putExtra("GenreType", genreType);

				try {
					startActivity(intent);
				} catch (Exception e) {

					// 画面の切り替えが失敗した場合、エラーメッセージを表示
					Toast.makeText(PhotoSearchList.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Description:[parseResultを設定].
	 * 
	 * 写真やテキストを表示するためのメソッドを実行する
	 * 
	 * @param spotParseResult
	 */
	public void setParseResult(List<RurubuSpotParseResult> spotParseResult) {
		// A null result only closes the progress dialog; the lists already shown stay unchanged.
		if ( spotParseResult == null ) {
			try {
				// dismissDialog throws IllegalArgumentException when the dialog was never shown,
				// for example when showDialog was skipped because the activity was finishing.
				dismissDialog(PROGRESS_DIALOG_ID);
			} catch (IllegalArgumentException e) {
			}
			return;
		}

		// Only the first parse result is used.
		RurubuSpotParseResult result = spotParseResult.get(0);
		spotItemList = result.getSpotList();

		// 取得データチェック
		if ( spotItemList.size() == 0 ) {

			// キーワード検索Activity
			if ( (isKeyWordSearch == true) && (isKeyWordSearchSight == true) ) {

				// An empty sight phase switches to the facility search, restarting at page 1 while
				// the progress dialog stays up.
				pageno = 1;

				isKeyWordSearchSight = false;

				connectAPI(pageno);

				return;
			}
			// キーワード検索かつテンポラリデータがある場合
			else if ( (isKeyWordSearch == true) && (tempSpotItem.size() > 0) ) {

				// テンポラリをリストにセット
				setTempResult();

				// The buffered items are the final output of the keyword search, so paging ends
				// here.
				flPhtMore.setVisibility(View.GONE);
				flTxtMore.setVisibility(View.GONE);

				try {
					dismissDialog(PROGRESS_DIALOG_ID);
				} catch (IllegalArgumentException e) {
				}
				return;
			} else {

				// データなし表示
				photolist.setVisibility(View.GONE);
				// Nothing was found: both lists and both "more" frames are hidden, and the no-data
				// message is shown.
				textlist.setVisibility(View.GONE);

				flPhtMore.setVisibility(View.GONE);
				flTxtMore.setVisibility(View.GONE);

				llNone.setVisibility(View.VISIBLE);
			}
		} else {
			llNone.setVisibility(View.GONE);
			btnTextPhoto.setVisibility(Button.VISIBLE);

			// リスト追加処理
			if ( isKeyWordSearch == true ) {
				// キーワード検索の場合
				if ( setKeywordSearchResult(result) == false ) {
					// false means another request has just started, so the dialog is left open for
					// it.
					return;
				}
			} else {
				// 最終ページの場合
				if ( result.isLastPage() ) {

					flPhtMore.setVisibility(View.GONE);
					flTxtMore.setVisibility(View.GONE);
				}

				// Rows are appended to both tables, so they accumulate across pages.
				addPhotoList(spotItemList);
			}

		}

		try {
			dismissDialog(PROGRESS_DIALOG_ID);
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * 画像展開の画面構築を行う。
	 */
	private void setPhotoList() {

		// リスト可視制御
		textlist.setVisibility(View.GONE);
		// Both tables are always filled; switching mode only swaps which container is visible.
		photolist.setVisibility(View.VISIBLE);

		//ボタン
		btnTextPhoto.setBackgroundResource(R.drawable.top_list_btn);
		btnTextPhoto.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			/**
			 * Description:[画像展開クリック After].
			 * 
			 * @param v
			 */
			public void onClick(View v) {

				setTextList();
				// The flag is read again by onPause to save the mode and by addPhotoList when it
				// starts image loads.
				IsPhotoList = false;
			}
		});
	}

	/**
	 * テキスト一覧形式の画面構築を行う。
	 */
	private void setTextList() {

		// リスト可視制御
		photolist.setVisibility(View.GONE);
		textlist.setVisibility(View.VISIBLE);

		//ボタン
		btnTextPhoto.setBackgroundResource(R.drawable.top_thumbnail_btn);
		btnTextPhoto.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			/**
			 * Description:[テキスト一覧クリック After].
			 * 
			 * @param v
			 */
			public void onClick(View v) {

				setPhotoList();
				IsPhotoList = true;
			}
		});
	}

	/**
	 * Description:[一覧情報取得].
	 * 
	 * スポットAPIを実行し、スポットのリストを取得する。
	 * 
	 * @param pageno  取得ページ番号
	 */
	private void connectAPI(int pageno) {

		// ネットワークに接続?
		if (NetworkUtil.isConnectNetWork(PhotoSearchList.this)) {
			// プログレスバーを表示する
			if (!isFinishing()) {
				// showDialog is skipped while the activity is finishing; the resulting dismiss
				// failure is caught in the callers.
				showDialog(PROGRESS_DIALOG_ID);
			}

			if ( isKeyWordSearch ) {

				// Facility phase of a keyword search, entered once the sight phase has finished.
				if ( isKeyWordSearchSight == false ) {

					ShisetsuApiLogic sApi =	new ShisetsuApiLogic(this);
					mTask = sApi;
					sApi.setFreeWordSearchParams(area2Code, keyWord, pageno);
					sApi.execute();

				} else {

					SightApiLogic sApi = new SightApiLogic(PhotoSearchList.this);
					mTask = sApi;
					sApi.setContext(this.getApplicationContext());
					sApi.setGenreType(GenreType.none);
					sApi.setFreeWordSearchParams(area2Code, keyWord, pageno);
					sApi.execute();
				}
			} else {
				// The stay genre goes to the facility API without a genre code; every other genre
				// goes to the sight API with its GenreType.
				if ( genreCode.equals(Common.getGenreCodeTable().get(GenreType.stay)) ) {

					ShisetsuApiLogic sApi = new ShisetsuApiLogic(this);
					mTask = sApi;
					sApi.setPhotoListParams(area2Code, subAreaCode, pageno);
					sApi.execute();

				} else {

					SightApiLogic sApi = new SightApiLogic(this);
					mTask = sApi;
					sApi.setContext(this.getApplicationContext());
					sApi.setGenreType(GenreType.valueOf(genreType));
					sApi.setPhotoListParams(area2Code, subAreaCode, genreCode, subGenreCode, pageno);
					sApi.execute();
				}
			}

		} else {

			// Without a network, paging is hidden and the dialog explains why.
			flPhtMore.setVisibility(View.GONE);
			flTxtMore.setVisibility(View.GONE);

			showDialog(NO_NETWORK);
		}
	}

	/**
	 * 写真とテキストをTableRowに追加していく。 1つのPhotoViewとListTextViewで、1つの写真とテキストを 管理する。 このクラスとPhotoViewとListTextViewは 密結合なイメージ。
	 */
	private void addPhotoList(List<RurubuSpotItem> spotItemList) {
		// TimingLogger writes only when its tag is loggable at VERBOSE, so the splits below cost
		// little otherwise.
		TimingLogger timings = new TimingLogger ("TAG_TEST", "testTimingLogger");
		timings.addSplit("addPhotoList start");

		// スポットデータのリストが空白かどうか
		if (!spotItemList.isEmpty()) {

			List<PhotoLoadParam> params = new ArrayList<PhotoLoadParam>();

			// At most 10 rows of 3 tiles are built, so at most 30 items per call; for example, 7
			// items give rows of 3, 3 and 1, and items past the 30th are not added.
			int position = 0;
			// 一行ごとに繰り返す
			for (int i = 0; i < 10 && position < spotItemList.size(); i++) {

				row = new TableRow(this);
				row.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				// 写真+テキストのコンポネントを作成
				// 一列ごとに繰り返す
				for (int l = 0; l < 3; l++) {

					// 現在のスポットIDがリストの長さを超えていないか
					if (position < spotItemList.size()) {

						// 写真テキスト部分
						// 1つの画像と文字列を組み合わせたViewフレーム
						RurubuSpotItem tempItem = new RurubuSpotItem();

						tempItem = spotItemList.get(position);

						// The item's genre type is recomputed from its attribute code through
						// GenreData.genreMap, which is loaded on first use, and then mGenreTable.
						if ( tempItem.getAttributeCode() != null ) {
							// マスターより取得
							if ( GenreData.genreMap == null ) {
								GenreData.initAssortMap(getApplicationContext());
							}

							String genreCodeStr = GenreData.genreMap.get(tempItem.getAttributeCode());
							if ( mGenreTable == null ) {
								mGenreTable = Common.getGenreTable();
							}
							GenreType resetGenreType = mGenreTable.get(genreCodeStr);
							tempItem.setGenreType(resetGenreType);
						}

						// Each item gets both a grid tile and a text row, so either mode can be
						// shown without rebuilding.
						photoView = new PhotoView(this,tempItem,true,isKeyWordSearch);
						listTextView = new ListTextView(this,tempItem,isKeyWordSearch);

						String url = tempItem.getImageUrl();
						// With a URL, both views show loading placeholders and one load parameter
						// covers both image views; without one, they show no-image images at once.
						if((url!=null) && (url.length()>0)){
							photoView.setImage(R.drawable.img_photolist_nowloading);	// がぞう(ろーでぃんぐ)
							listTextView.setPhotoId(R.drawable.text_list_nowloadingimage);
							params.add(new PhotoLoadParam(photoView.getImageView(), (ImageView)listTextView.getPhotoView(), url));
						}else{
							photoView.setImage(R.drawable.img_photolist_no_img);
							listTextView.setPhotoId(R.drawable.text_list_img_noimage);
						}

						// 施設名表示
						photoView.setText(tempItem.getTitle());

						// タッチ処理のイベント
						photoView.setPhotoSearchListEvent(llParent, photolist, etSearch);

						// TableRowに1つ写真+テキストのViewフレームを追加
						row.addView(photoView.getView());

						// The text table gets one row plus a border row for each item, while the
						// photo table gets one row for every three items.
						rowInList = new TableRow(this);
						rowInList.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

						listTextView.setChikuText(tempItem.getChikuName());
						listTextView.setSpotText(tempItem.getTitle());
						listTextView.setReview(tempItem.getReviewAverage(), tempItem.getGenreType());

						// Stay items show a fixed label from resources instead of their attribute
						// name.
						if ( tempItem.getGenreType() == GenreType.stay ) {
							listTextView.setAttributeText(getString(R.string.genre_type_stay_name));
						} else {
							listTextView.setAttributeText(tempItem.getAttributeName());
						}

						rowInList.addView(listTextView.getView());
						tblTextList.addView(rowInList);

						tblTextList.addView(Common.getBorderRow(this, getWindowManager().getDefaultDisplay()));

						position++;
					}
				}
				tblPhotoList.addView(row);
			}

			timings.addSplit("addPhotoList end roop");

			// Loading starts only when some item has a URL and the existing loader reports no
			// memory shortage; otherwise the placeholders remain.
			if(((imageLoadTask==null) || (!imageLoadTask.isMemoryShortage())) && params.size()>0){
				if(imageLoadTask==null) imageLoadTask = new ImageLoadTaskManager();
				imageLoadTask.execute(IsPhotoList, params.toArray(new PhotoLoadParam[0]));
			}

			timings.addSplit("addPhotoList end");
			timings.dumpToLog();
		}
	}

	/**
	 * Description:[キーワード検索結果処理].
	 * 
	 * @return true:データあり / false:データなし
	 */
	private boolean setKeywordSearchResult(RurubuSpotParseResult result) {
		// 検索結果がホテルか否か
		if ( ( isKeyWordSearchSight == true ) && ( result.isLastPage() == true ) ) {

			// Set to 0 so that the increment below requests facility page 1.
			pageno = 0;

			// 結果が表示件数以下
			isKeyWordSearchSight = false;
			// With up to one page of sight items, they are kept back and topped up from the
			// facility search, so the screen can show up to settingDispCount items and a full last
			// page still goes on to the facilities.
			if ( spotItemList.size() <= settingDispCount ) {

				// テンポラリにスポットリストを追加
				tempSpotItem.addAll(spotItemList);

				// 追加情報取得
				pageno++;
				// The sight items wait in tempSpotItem until the facility results arrive and are
				// merged by setTempResult.
				connectAPI(pageno);
				return false;
			}
		}

		// テンポラリがある場合は合体処理
		if ( tempSpotItem.size() > 0 ) {
			// Buffered items are shown first, topped up from this page.
			setTempResult();
		} else {
			addPhotoList(spotItemList);
		}

		// Paging ends only after the facility phase reaches its last page with nothing left in the
		// buffer.
		if ( ( isKeyWordSearchSight == false ) && ( result.isLastPage() == true ) && ( tempSpotItem.size() == 0 ) ) {

			flPhtMore.setVisibility(View.GONE);
			flTxtMore.setVisibility(View.GONE);
		}

		return true;
	}

	/**
	 * Description:[テンポラリデータを反映する].
	 * 
	 * テンポラリデータを反映する。
	 */
	private void setTempResult() {
		// Free slots in the current page: with settingDispCount 30, 12 buffered items and 25
		// fetched, 18 are added, 30 are shown and the other 7 stay buffered.
		int addItem = ( settingDispCount - tempSpotItem.size());
		int itemLength = spotItemList.size();

		// 表示件数を超えない範囲でテンポラリデータに取得結果を追加
		for (int i = 0; i < addItem && i < itemLength; i++) {
			tempSpotItem.add(spotItemList.get(i));
		}

		// 施設データがそろった場合
		addPhotoList(tempSpotItem);

		// Removing the list from itself empties it before the leftovers are stored.
		tempSpotItem.removeAll(tempSpotItem);

		// 表示しきれなかった分をテンポラリに残す
		if ( itemLength > 0 ) {
			// Items from index addItem onward did not fit and are kept for the next page.
			for (int i = addItem; i < itemLength; i++) {
				tempSpotItem.add(spotItemList.get(i));
			}
		}

	}


	/**
	 * Description:取得エラーオブジェクト.
	 * 例外発生時にプログレスダイアログを消す。
	 * 
	 * @param e  取得エラーオブジェクト
	 */
	public void reportException(Exception e) {

			// エラーは画面に表示しない

		// The failed page is stepped back so the next more press asks for it again.
		pageno--;

		// The dialog may not be showing, so its IllegalArgumentException is swallowed.
		try {
			// プログレスダイアログを消す
			dismissDialog(PROGRESS_DIALOG_ID);
		} catch (IllegalArgumentException ie) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case PROGRESS_DIALOG_ID:
				// Managed dialogs are created once per id and reused by later showDialog calls.
				progressDialog = new ProgressDialog(PhotoSearchList.this);

				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});

				// メッセージを設定
				progressDialog.setMessage(getString(R.string.connecting));

				// 進捗ダイアログのスタイルを設定
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				return progressDialog;

			case NO_NETWORK:

				// Builds the no-network alert from NetworkUtil's dialog builder.
				return NetworkUtil.showNoNetworkDialog(this).create();

			default:return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The inverted flag chooses between the list and thumbnail setting values.
		boolean isTextList = IsPhotoList?false:true;

		// 設定情報を取得
		SettingTblData mSetting = SettingTbl.getSetteingDataMap(getApplicationContext());

		// 設定情報更新
		if ( mSetting != null ) {
			mSetting.setDisplayType( isTextList ? SettingTbl.SETTING_DISPLAY_TYPE_LIST : SettingTbl.SETTING_DISPLAY_TYPE_THUMBNAIL);
			SettingTbl.updateSetting(getApplicationContext(), mSetting);
		}

		// Only an unfinished task is cancelled, which lets onResume tell through isCancelled
		// whether to refetch.
		if ( mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED ) {
			mTask.cancel(true);
			// pageno stays on the cancelled request's page; onResume asks for that page again.
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onPauseで中断した取得を再開
		if ( mTask != null && mTask.isCancelled() ) {
			// The retry uses the current keyword phase and the current page number.
			connectAPI(pageno);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(imageLoadTask!=null){
			// Stops pending image loads before the cache below is cleared.
			imageLoadTask.cancel();
			imageLoadTask = null;
		}
		if(listTextView!=null){
			// Cancels the load held by the last ListTextView created.
			listTextView.cancelLoadImage();
		}
		// The cache is cleared while holding its syncHandler lock, so it does not interleave with
		// other users of that lock.
		synchronized (ImageCache.Instance.syncHandler) {
			ImageCache.Instance.clearCache();
		}
	}
}
