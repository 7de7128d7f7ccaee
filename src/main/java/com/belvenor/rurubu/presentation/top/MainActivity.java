/*
 * Runs the top screen of a travel-spot browser, which loads the area list, restores the saved area
 * from the settings table and then either walks a first-time user through choosing an area or
 * loads that area's data. Event data comes from an EventApiLogic task whose result arrives in
 * setParseResult. App recommendations are downloaded and XML-parsed on an AppLinkThread. Both are
 * cached in TopSettingInfo statics and reused for the rest of the same day. Event titles rotate
 * every 10 seconds through a Timer that posts to a Handler. App links rotate on a background loop
 * that posts to appLinkHandler. Category buttons, keyword search, the info button and the camera
 * button each open other screens with the current area attached.
 */
package com.belvenor.rurubu.presentation.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SettingTblData;
import com.belvenor.data.TopSettingInfo;
import com.belvenor.database.SettingTbl;
import com.belvenor.lib.RurubuApiType;
import com.belvenor.rurubu.camera.CameraAttentionInfo;
import com.belvenor.rurubu.camera.CameraTake;
import com.belvenor.rurubu.domain.AreaInfo;
import com.belvenor.rurubu.domain.Common;
import com.belvenor.rurubu.domain.EventApiLogic;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.domain.RurubuSpotParseResult;
import com.belvenor.rurubu.domain.XmlParserTask;
import com.belvenor.rurubu.presentation.InformationTop;
import com.belvenor.rurubu.presentation.OptionMenuActivity;
import com.belvenor.rurubu.presentation.PhotoSearchList;
import com.belvenor.rurubu.presentation.R;
import com.belvenor.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends OptionMenuActivity implements XmlParserTask.ParseResultReceiver {

	static final String CLASSNAME = "MainActivity: ";

	private String TAG = "rurubu.presentation";

	private Button btnSelectArea2;
	private Button btnEtCancel;
	private Button btnAppriLink;
	private Button btnEventLink;

	private TextView txtEvent;
	private TextView txtAppLink;
	private FrameLayout frameEventLink;
	private FrameLayout frameAppriLink;
	private EditText etSearch;

	private ProgressDialog progressDialog;

	private AppLinkThread appLinkThread = null;
	/**
	 * Rotation thread used when the app-link list comes from the same-day cache rather than a
	 * fresh download; any previous one is exited before a new one starts.
	 */
	private AppLinkDispThread appLinkDispThread = null;

	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted here from
	 * the background link threads update views on the UI thread.
	 */
	private final Handler appLinkHandler = new Handler();

	/**
	 * Shared by both rotation threads through dispEventApriLink, which resets it to 0 each time a
	 * loop starts.
	 */
	private int appLinkIndex = 0;

	/**
	 * Written by the posted runnable from the third tab-separated field of the shown link; while
	 * it stays empty, onClickAppliLink does nothing.
	 */
	private String appLinkUrl = "";

	/**
	 * Event items whose titles rotate in txtEvent; null means there is nothing to rotate, and
	 * onResume uses that to decide whether to restart the timer.
	 */
	List<RurubuSpotItem> spotItems;

	/**
	 * Cancelled and set to null in onPause and before an area reload, so that setEventText creates
	 * a fresh Timer.
	 */
	Timer timer;
	/**
	 * Position in spotItems of the title on screen; onClickEventText uses it to open the matching
	 * event page.
	 */
	private int currentItemIndex;

	/**
	 * Each entry has the form id, tab, title, tab, link, as built by AppLinkThread.
	 */
	private ArrayList<String> appLinkList;

	private List<AreaInfo> area2InfoList;

	private String area2Name;
	private String area2Code;

	/**
	 * Holds the area names in the same order as area2InfoList, so the position of a dialog item is
	 * also the index of its AreaInfo.
	 */
	private String[] area2Array;

	/**
	 * Last event task started; onPause cancels it.
	 */
	private AsyncTask mTask;

	/**
	 * IDs passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private static final int PROGRESS_DIALOG_ID = 0;
	private static final int ALART_AREA2_DIALOG_ID = 1;
	private static final int FIRST_AREA2_DIALOG_ID = 2;
	private static final int AREA2_DIALOG_ID = 3;
	private static final int NO_NETWORK = 4;

	/**
	 * Binds the views and category buttons, builds the area name array and looks up the saved area
	 * code. It loads data when a saved area matches the list, and otherwise starts the first-run
	 * area prompt before attaching the listeners.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 地域選択
		btnSelectArea2 = (Button) findViewById(R.id.btn_area2);

		// [i] INFO
		Button btnInfo = (Button) findViewById(R.id.btn_info);

		// [edt] キーワード検索
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.clearFocus();

		// edt キャンセル
		btnEtCancel = (Button) findViewById(R.id.btn_et_cancel);

		// Cmaera
		Button btnCamera = (Button) findViewById(R.id.btn_top_camera_search);

		// event
		txtEvent = (TextView) findViewById(R.id.txt_event);
		btnEventLink = (Button) findViewById(R.id.btn_event_link);

		// apri link
		txtAppLink = (TextView) findViewById(R.id.txt_app_link);
		btnAppriLink = (Button) findViewById(R.id.btn_app_link);

		frameEventLink = (FrameLayout) findViewById(R.id.frame_event);
		frameAppriLink = (FrameLayout) findViewById(R.id.frame_app_link);
		
		// カテゴリーボタンのイベント設定
		initCategoryButton();

		// Rotation state starts empty; onResume does not start a timer until spotItems is filled
		// by a load.
		spotItems = null;
		timer = null;
		currentItemIndex = 0;

		// 地域リスト設定
		area2InfoList = Common.getAreaInfoList(getApplicationContext());

		ArrayList<String> tAreaList = new ArrayList<String>();
		for (AreaInfo area : area2InfoList) {
			tAreaList.add(area.getAreaName());
		}
		area2Array = tAreaList.toArray(new String[0]);

		// The saved settings row may be absent on first run, which leaves area2Code and area2Name
		// null.
		SettingTblData sd = SettingTbl.getSetteingDataMap(getApplicationContext());

		// DB情報が存在する場合、エリアコード/エリア名を取得する
		if (sd != null && sd.getArea2Code() != null) {
			area2Code = sd.getArea2Code();
			for (AreaInfo a : area2InfoList) {
				// If the stored code matches no area in the list, area2Name stays null and the
				// first-run prompt is shown as if nothing were saved.
				if (a.getAreaCode().equals(area2Code)) {
					area2Name = a.getAreaName();
					break;
				}
			}
		}

		// With both values known, data for that area is loaded. Otherwise the alert dialog leads
		// to the area list, whose selection saves the area and restarts the activity.
		if (area2Name != null && area2Code != null) {
			// 2回目以降
			getArea2InfoSetting(area2Code, area2Name);
		} else if (!isFinishing()) {
			showDialog(ALART_AREA2_DIALOG_ID);
		}

		btnSelectArea2.setOnClickListener(new onClickPrefecture());

		etSearch.setOnKeyListener(new onClickKeyWordSearch());

		etSearch.addTextChangedListener(new keyWordTextWatcher());

		btnInfo.setOnClickListener(new onClickInformation());

		btnCamera.setOnClickListener(new onClickCameraCap());

		btnEtCancel.setOnClickListener(new onClickEditCancel());

		btnAppriLink.setOnClickListener(new onClickAppliLink());

		btnEventLink.setOnClickListener(new onClickEventText());

	}

	/**
	 * Restarts title rotation after a pause, since onPause cancels the timer but keeps spotItems.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 一時停止で止めたイベント表示のタイマーを再開
		if (timer == null && spotItems != null) {
			setEventText(spotItems);
		}
	}

	/**
	 * Either starts fresh downloads or redraws from the TopSettingInfo cache, depending on whether
	 * app links were already fetched today. It also cancels any running title timer so only the
	 * new data rotates.
	 */
	private void getArea2InfoSetting(final String area2Code, final String area2Name) {
		if (!area2Code.equals("") && !area2Code.equals(null) && !area2Name.equals("") && !area2Name.equals(null)) {

			btnSelectArea2.setText(area2Name);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// The eight-digit yyyyMMdd string serves as the cache key for the day.
			String dispYYYYMMDD = sdf.format(date);

			// データ取得判断フラグ
			boolean getData = false;

			// A refetch is needed when there are no cached links or no stamp, or when the stamp is
			// from another day. With a stamp equal to today's key, the cached event and link data
			// are reused without network calls.
			if (TopSettingInfo.appLinkListTmp == null || TopSettingInfo.appliGetYYYYMMDD == null) {
				getData = true;
			} else if (!TopSettingInfo.appliGetYYYYMMDD.equals(dispYYYYMMDD)) {
				getData = true;
			}

			if (getData) {
				// イベントデータ
				TopSettingInfo.spotList = null;
				EventApiLogic eventTask = new EventApiLogic(this);
				mTask = eventTask;
				eventTask.setRurubuApiType(RurubuApiType.rurubuEvent);
				eventTask.setEventParams(area2Code);
				eventTask.execute();

				// アプリリンクデータ

				if (appLinkThread != null && appLinkThread.isRun) {
					appLinkThread.exit();
				}
				if (NetworkUtil.isConnectNetWork(this)) {
					appLinkThread = new AppLinkThread();
					appLinkThread.setArea2Code(area2Code);
					appLinkThread.start();

					// The day is stamped when the download starts, not when it succeeds.
					TopSettingInfo.appliGetYYYYMMDD = dispYYYYMMDD;

					if (!isFinishing()) {
						// The spinner is dismissed in setParseResult or reportException when the
						// event task reports back.
						showDialog(PROGRESS_DIALOG_ID);
					}
				} else {
					this.showDialog(NO_NETWORK);

				}
			} else {
				// イベントデータを表示
				if (TopSettingInfo.spotList != null && TopSettingInfo.spotList.size() > 0) {
					currentItemIndex = 0;
					String eventStr = TopSettingInfo.spotList.get(0).getTitle();
					txtEvent.setText(eventStr);

					frameEventLink.setVisibility(View.VISIBLE);
					spotItems = TopSettingInfo.spotList;
					setEventText(spotItems);
				} else {
					frameEventLink.setVisibility(View.GONE);
				}

				// アプリリンクデータを表示
				if (TopSettingInfo.appLinkListTmp != null && TopSettingInfo.appLinkListTmp.size() > 0) {

					// A previous display thread is stopped so only one loop writes txtAppLink and
					// appLinkIndex.
					if (appLinkDispThread != null && appLinkDispThread.isDispRun) {
						appLinkDispThread.exit();
					}
					appLinkDispThread = new AppLinkDispThread();
					frameAppriLink.setVisibility(View.VISIBLE);
					appLinkDispThread.setList(TopSettingInfo.appLinkListTmp);
					appLinkDispThread.start();
				} else {
					frameAppriLink.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Callback for the event task. A null result leaves the spinner and views untouched, and only
	 * the spot list of the first parse result is used.
	 */
	public void setParseResult(List<RurubuSpotParseResult> rurubuSpotparseResults) {

		if (rurubuSpotparseResults != null) {
			try {
				// dismissDialog throws IllegalArgumentException for a dialog that was never shown,
				// for example when showDialog was skipped because the activity was finishing.
				this.dismissDialog(PROGRESS_DIALOG_ID);
			} catch (IllegalArgumentException ex) {
				// ダイアログが表示されてない場合例外が発生するので無視
			}

			if (rurubuSpotparseResults.get(0).getSpotList().size() != 0) {

				findViewById(R.id.frame_event).setVisibility(View.VISIBLE);
				spotItems = rurubuSpotparseResults.get(0).getSpotList();

				String eventText = spotItems.get(0).getTitle();
				currentItemIndex = 0;
				txtEvent.setText(eventText);

				txtEvent.setVisibility(View.VISIBLE);
				frameEventLink.setVisibility(View.VISIBLE);

				// タイマー表示
				TopSettingInfo.spotList = spotItems;

				setEventText(TopSettingInfo.spotList);

			} else {
				spotItems = null;
				// INVISIBLE keeps the frame's space in the layout, unlike the GONE used in
				// getArea2InfoSetting.
				findViewById(R.id.frame_event).setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * カテゴリーボタンのイベント設定
	 */
	private void initCategoryButton() {
		Button btnSee = (Button) findViewById(R.id.btn_see);
		Button btnEat = (Button) findViewById(R.id.btn_eat);
		Button btnPlay = (Button) findViewById(R.id.btn_play);
		Button btnBuy = (Button) findViewById(R.id.btn_buy);
		Button btnSpa = (Button) findViewById(R.id.btn_spa);
		Button btnStay = (Button) findViewById(R.id.btn_stay);

		// Each pressed-state image id is looked up by resource name at runtime; getIdentifier
		// returns 0 when no such id exists.
		setCtgBtnEvent(btnSee, GenreType.see, getResources().getIdentifier("btn_see_push", "id", getPackageName()));
		setCtgBtnEvent(btnEat, GenreType.eat, getResources().getIdentifier("btn_eat_push", "id", getPackageName()));
		setCtgBtnEvent(btnPlay, GenreType.play, getResources().getIdentifier("btn_play_push", "id", getPackageName()));
		setCtgBtnEvent(btnBuy, GenreType.buy, getResources().getIdentifier("btn_buy_push", "id", getPackageName()));
		setCtgBtnEvent(btnSpa, GenreType.spa, getResources().getIdentifier("btn_spa_push", "id", getPackageName()));
		setCtgBtnEvent(btnStay, GenreType.stay, getResources().getIdentifier("btn_stay_push", "id", getPackageName()));
	}

	/**
	 * ボタンイベント設定処理。
	 * 
	 * @param btn
	 *            ボタン
	 * @param genreType
	 *            ジャンル
	 * @param pushBtnImgId
	 *            タッチ時表示画像
	 */
	private void setCtgBtnEvent(Button btn, final GenreType genreType, final int pushBtnImgId) {

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				movePhotoSearchList(genreType);
			}
		});

		// The overlay image is shown on ACTION_DOWN and hidden on ACTION_UP. Returning false lets
		// the touch continue to the click listener, so the tap still opens the list.
		btn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imgBtnPush = (ImageView) findViewById(pushBtnImgId);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgBtnPush.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imgBtnPush.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
	}

	/**
	 * ジャンル一覧画面に遷移
	 */
	private void movePhotoSearchList(GenreType genreType) {

		// Genre name and code come from the Common lookup tables keyed by the genre, and the
		// current area and genre enum name are added so the list screen can query by area.
		Intent intent = new Intent(MainActivity.this, PhotoSearchList.class);
		intent.putExtra("GenreName", Common.getGenreNameTable().get(genreType));
		intent.putExtra("GenreCode", Common.getGenreCodeTable().get(genreType));

		intent.putExtra("Area2Code", area2Code);
		intent.putExtra("Area2Name", area2Name);
		intent.putExtra("GenreType", genreType.name());

		// A failed start shows a toast instead of ending the activity.
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
		}
	}

	class onClickInformation implements View.OnClickListener {

		public void onClick(View v) {

			Intent intent = new Intent(MainActivity.this, InformationTop.class);

			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(MainActivity.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The Enter key-down is consumed and the search runs on key-up. Empty text only hides the
	 * keyboard, and a search also hides the cancel button before the list opens.
	 */
	class onClickKeyWordSearch implements View.OnKeyListener {
		public boolean onKey(View v, int key, KeyEvent event) {

			int keyAct = event.getAction();

			if (KeyEvent.KEYCODE_ENTER == key) {
				if (keyAct == KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (KeyEvent.ACTION_UP == keyAct) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);

					if (etSearch == null || etSearch.length() == 0) {
						return true;
					}

					Intent intent = new Intent(MainActivity.this, PhotoSearchList.class);
					intent.putExtra("keyWord", etSearch.getText());
					intent.putExtra("Area2Code", area2Code);
					intent.putExtra("Area2Name", area2Name);
					try {
						btnEtCancel.setVisibility(View.GONE);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(MainActivity.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				}
			}

			return false;
		}
	}

	class keyWordTextWatcher implements TextWatcher {

		/**
		 * The cancel button is visible exactly when the field has text, so clearing it through
		 * onClickEditCancel also hides the button.
		 */
		public void afterTextChanged(Editable arg) {
			// 編集後の処理
			String tempStr = arg.toString();
			// 入力がある場合取消ボタンを表示
			if (tempStr.equals(null) || tempStr.equals("")) {
				btnEtCancel.setVisibility(View.GONE);
			} else {
				btnEtCancel.setVisibility(View.VISIBLE);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	class onClickEvent implements View.OnClickListener {

		public void onClick(View v) {
			txtEvent.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * The guard skips clicks when there are no items or the index is past the end of the list.
	 */
	class onClickEventText implements View.OnClickListener {

		public void onClick(View v) {
			// 表示中のイベントページを開く
			if (spotItems == null || spotItems.size() == 0 || spotItems.size() <= currentItemIndex) {
				return;
			}
			// The page URL is the url_event string with the spot id of the title on screen
			// appended.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_event)
					+ spotItems.get(currentItemIndex).getSpotId()));
			startActivity(intent);
		}
	}

	/**
	 * Schedules a task that first runs after 10 s and then every 10 s. It posts to a Handler
	 * created on the calling thread, so the index and text change on the UI thread. With 3 items
	 * the index goes 0, 1, 2, 0.
	 */
	private void setEventText(final List<RurubuSpotItem> spotItemsList) {
		if (timer == null) {
			timer = new Timer();
		}

		final Handler handler = new Handler();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						currentItemIndex++;
						if (currentItemIndex >= spotItemsList.size()) {
							currentItemIndex = 0;
						}
						// Any exception from reading the item or setting the text is swallowed, so
						// one bad item never ends the rotation.
						try {
							String eventStr = spotItems.get(currentItemIndex).getTitle();
							txtEvent.setText(eventStr);
						} catch (Exception e) {

						}
					}
				});
			}
		}, 10000, 10000);

	}

	/**
	 * Builds the area list dialog. A pick stores the area name and code, inserts a settings row if
	 * none exists or else updates its area code, and clears the cached links. It then finishes the
	 * activity and starts it again with the same intent, so onCreate reloads with the new area.
	 */
	private AlertDialog.Builder initArea2ListDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.dialog_prefecture_title));
		alertDialogBuilder.setItems(area2Array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 都道府県情報更新
				area2Name = area2InfoList.get(which).getAreaName();
				area2Code = area2InfoList.get(which).getAreaCode();

				SettingTblData sd = SettingTbl.getSetteingDataMap(getApplicationContext());

				if (sd == null) {
					SettingTbl.insertSetting(getApplicationContext(), area2Code, SettingTbl.SETTING_DISPLAY_TYPE_LIST, SettingTbl.SETTING_DISP_SHOW_NOTICE, null);

				} else {
					sd.setArea2Code(area2Code);

					SettingTbl.updateSetting(getApplicationContext(), sd);
				}

				// A null cache makes getArea2InfoSetting refetch both data sets after the restart.
				TopSettingInfo.appLinkListTmp = null;
				// 画面更新
				MainActivity.this.finish();
				MainActivity.this.startActivity(getIntent());
			}
		});

		return alertDialogBuilder;
	}

	class onClickAppliLink implements View.OnClickListener {

		public void onClick(View v) {

			// Only http, https and market URLs are opened; an empty value or another scheme is
			// ignored.
			if (appLinkUrl.length() > 0 && (appLinkUrl.startsWith("http://") || appLinkUrl.startsWith("https://") || appLinkUrl.startsWith("market://"))) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appLinkUrl));
				startActivity(intent);

			}

		}
	}

	class onClickPrefecture implements View.OnClickListener {

		public void onClick(View v) {
			if (!isFinishing()) {
				showDialog(AREA2_DIALOG_ID);
			}
		}
	}

	/**
	 * Opens a notice screen before the camera when the notice flag is set, when no modified date
	 * is stored, or when the date read from the server differs from the stored one. Otherwise it
	 * opens the camera directly; without a network it shows the no-network dialog.
	 */
	class onClickCameraCap implements View.OnClickListener {

		public void onClick(View v) {
			if (NetworkUtil.isConnectNetWork(MainActivity.this)) {

				SettingTblData sd = SettingTbl.getSetteingDataMap(getApplicationContext());
				boolean attention = false;
				String lastModifyDateStr = "";
				boolean showAttentionFromCheck = false;
				boolean showAttentionFromDefineFile = false;

				if (sd.getShowNoticeFlg() == SettingTbl.SETTING_DISP_SHOW_NOTICE) {
					showAttentionFromCheck = true;
				}

				if (sd.getLastModified() == null) {
					showAttentionFromDefineFile = true;
				}

				// This network read runs on the UI thread during the click, and a failed read
				// yields "".
				lastModifyDateStr = getReadModifyTxt();

				if (sd.getLastModified() != null) {
					try {
						// A ParseException leaves showAttentionFromDefineFile false, so only the
						// notice flag decides.
						showAttentionFromDefineFile = isModifyAttention(sd.getLastModified(), lastModifyDateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if (showAttentionFromCheck || showAttentionFromDefineFile) {
					attention = true;
				}

				try {
					if (attention) {
						Intent intent = new Intent(MainActivity.this, CameraAttentionInfo.class);
						// The fetched date is passed on to the notice screen.
						intent.putExtra("lastModifyDate", lastModifyDateStr);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainActivity.this, CameraTake.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				MainActivity.this.showDialog(NO_NETWORK);
			}
		}
	}

	class onClickEditCancel implements View.OnClickListener {

		public void onClick(View v) {
			etSearch.setText("");

			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG_ID:
			// プログレスダイアログ
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.connecting));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = progressDialog;
			break;
		case ALART_AREA2_DIALOG_ID:
			// 起動時地域情報アラートダイアログ
			AlertDialog.Builder alertDialogBuilder = null;
			alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(R.string.alert_select_area2);
			// OK leads to the area list with no cancel button, which saves the chosen area and
			// restarts the activity.
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!isFinishing()) {
						showDialog(FIRST_AREA2_DIALOG_ID);
					}
				}
			});
			dialog = alertDialogBuilder.create();
			break;

		case FIRST_AREA2_DIALOG_ID:
			dialog = initArea2ListDialog().create();
			break;

		case AREA2_DIALOG_ID:
			// 都道府県選択ダイアログ
			dialog = initArea2ListDialog().setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			break;
		case NO_NETWORK:

			dialog = NetworkUtil.showNoNetworkDialog(this).create();
			break;
		default:
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The first-run dialogs cannot be dismissed with back, so an area must be chosen; the
		// dialog opened from the area button can be.
		switch (id) {
		case ALART_AREA2_DIALOG_ID:
		case FIRST_AREA2_DIALOG_ID:
			dialog.setCancelable(false);
			break;
		case AREA2_DIALOG_ID:
			dialog.setCancelable(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void reportException(Exception exe) {
		try {
			this.dismissDialog(PROGRESS_DIALOG_ID);
		} catch (IllegalArgumentException ex) {
			// ダイアログが表示されてない場合例外が発生するので無視
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity; any other key returns false without calling the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {

		// onResume restarts rotation through setEventText, which needs timer to be null to create
		// a new Timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (mTask != null) {
			mTask.cancel(true);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// アプリリンク表示スレッドを終了
		if (appLinkThread != null) {
			appLinkThread.exit();
		}
		if (appLinkDispThread != null) {
			appLinkDispThread.exit();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the calling background thread until that thread's flag is cleared. The counter
	 * starts at 99999, so the first pass posts a link at once and resets it to 0. After that, each
	 * 100 ms pass adds one until it reaches 100, and the next pass shows the next link. That makes
	 * 101 passes, about 10.1 s per link. The index wraps to 0 after the last entry.
	 */
	private void dispEventApriLink(boolean isDisp, final ArrayList<String> appLinkList) throws InterruptedException {
		int counter = 99999;
		appLinkIndex = 0;
		while (isDisp) {
			if (counter < 100) {
				counter++;

			} else {
				counter = 0;
				appLinkHandler.post(new Runnable() {
					public void run() {
						try {
							// Field 1 is the title shown and field 2 is the URL stored for the
							// button; an entry with too few fields is ignored by the catch.
							String[] arr = appLinkList.get(appLinkIndex).split("\t");
							appLinkUrl = arr[2];
							txtAppLink.setText(arr[1]);
						} catch (Exception e) {

						}

					}
				});

				appLinkIndex++;
				if (appLinkIndex >= appLinkList.size()) {
					appLinkIndex = 0;
				}
			}
			Thread.sleep(100);

			// exit()で止まるよう、実行中のスレッドのフラグを読み直す
			Thread self = Thread.currentThread();
			isDisp = self instanceof AppLinkThread ? ((AppLinkThread) self).isRun : ((AppLinkDispThread) self).isDispRun;
		}// while

	}

	/**
	 * Downloads app recommendations for one area and parses the XML into tab-joined entries. It
	 * caches a copy in TopSettingInfo, then stays in dispEventApriLink on this same thread until
	 * exit is called. An empty result or any failure hides the link frame.
	 */
	private class AppLinkThread extends Thread {
		public volatile boolean isRun = false;
		String area2code = "";

		public void run() {
			isRun = true;
			appLinkUrl = "";

			// データを取得
			try {
				HttpClient client = new DefaultHttpClient();
				// The area code is sent as the Ken parameter.
				HttpGet get = new HttpGet("http://api.example/api/AppRecommend.ashx?appid=YOUR_APP_ID&Ken="
						+ area2code);
				HttpResponse response = client.execute(get);

				// Only a 200 response is parsed.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();

					HttpEntity entity = response.getEntity();
					entity.writeTo(outStream);

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xpp = factory.newPullParser();

					// The body is decoded as SJIS before it reaches the pull parser.
					xpp.setInput(new StringReader(outStream.toString("SJIS")));

					String id = "";
					String title = "";
					String link = "";

					appLinkList = new ArrayList<String>();
					int eventType = xpp.getEventType();
					// 0 means ID, 1 Title, 2 LinkAndroid and -1 any other tag; text under other
					// tags is ignored.
					int nowParseType = -1;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:

							break;
						case XmlPullParser.START_TAG: {
							String tagName = xpp.getName();

							if (tagName.equals("ID")) {
								nowParseType = 0;
							} else if (tagName.equals("Title")) {
								nowParseType = 1;
							} else if (tagName.equals("LinkAndroid")) {
								nowParseType = 2;
							} else {
								nowParseType = -1;
							}
							break;
						}
						case XmlPullParser.TEXT: {
							if (nowParseType == 0) {
								id = xpp.getText();
							} else if (nowParseType == 1) {
								title = xpp.getText();
							} else if (nowParseType == 2) {
								link = xpp.getText();
							}
							break;

						}
						case XmlPullParser.END_TAG: {
							String endTag = xpp.getName();

							// An Item is kept only when both ID and link are non-empty, while the
							// title may be empty. The fields are reset after each kept item.
							if (endTag.equals("Item") && id.length() > 0 && link.length() > 0) {
								appLinkList.add(id + "\t" + title + "\t" + link);
								id = "";
								title = "";
								link = "";
							}

							break;
						}
						}
						eventType = xpp.next();
					}
				}

				// リストをコピー
				TopSettingInfo.appLinkListTmp = new ArrayList<String>(appLinkList);
				// 表示するデータ有り
				if (appLinkList.size() > 0) {
					dispEventApriLink(isRun, appLinkList);

					// データ無し
				} else {
					// ビューの更新はUIスレッドで行う
					appLinkHandler.post(new Runnable() {
						public void run() {
							frameAppriLink.setVisibility(View.GONE);
						}
					});
				}
			} catch (Exception e) {
				// 取得失敗時もデータ無しと同じく非表示
				appLinkHandler.post(new Runnable() {
					public void run() {
						frameAppriLink.setVisibility(View.GONE);
					}
				});
			}

			// Cleared once the rotation loop ends or after a failure, so getArea2InfoSetting sees
			// the thread as stopped.
			isRun = false;
		}

		public void exit() {
			isRun = false;
		}

		public void setArea2Code(String area2codeStr) {
			area2code = area2codeStr;
		}
	}

	/**
	 * Rotates a cached link list on its own thread without downloading; exit clears the flag that
	 * dispEventApriLink rereads.
	 */
	private class AppLinkDispThread extends Thread {
		private volatile boolean isDispRun = false;
		private ArrayList<String> appriList;

		public void run() {
			isDispRun = true;

			try {
				dispEventApriLink(isDispRun, appriList);
			} catch (Exception e) {
				e.printStackTrace();
			}

			isDispRun = false;
		}

		public void exit() {
			isDispRun = false;
		}

		public void setList(ArrayList<String> list) {
			appriList = list;
		}
	}

	/**
	 * A plain string comparison, so equal strings give false and any difference, even in format,
	 * gives true.
	 */
	private boolean isModifyAttention(String dbLastDate, String lastModifyDateStr) throws ParseException {
		if (!dbLastDate.equals(lastModifyDateStr)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first line of the text at the url_camera_take_attention_modifydate resource. On
	 * any exception, or when the content is not an InputStream, it returns "".
	 */
	private String getReadModifyTxt() {
		String line = "";

		try {
			// Webから読み込み
			String urlFilePath = getApplicationContext().getString(R.string.url_camera_take_attention_modifydate);
			URL modFileUrl = new URL(urlFilePath);
			Object objURL = modFileUrl.getContent();
			if (objURL instanceof InputStream) {
				InputStreamReader in = new InputStreamReader((InputStream) objURL);
				BufferedReader inb = new BufferedReader(in);
				try {
					line = inb.readLine();
				} finally {
					// The buffered reader is closed first, then the wrapped stream reader, even
					// when readLine throws.
					inb.close();
					in.close();
				}
			}

		} catch (Exception e) {
		}

		return line;
	}

}// class
