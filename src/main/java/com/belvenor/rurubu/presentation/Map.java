/*
 * Runs the map screen. The MapType extra picks one of three modes: the current position, a map
 * search by area code, or a single spot passed from the detail screen. Spots are fetched through
 * SightApiLogic, or through ShisetsuApiLogic for the stay genre, and shown as genre-coloured pins.
 * Each request is kept in mTask and reports back through setParseResult, which asks for further
 * pages until it reaches five pages or the last page. Genre buttons, and a drag that leaves the
 * search radius, restart the search from the map centre. A bubble view inside the map shows a
 * tapped spot with a link to its detail screen, and onPause and onResume stop and repeat any
 * request still pending.
 */
package com.belvenor.rurubu.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.belvenor.data.PhotoLoadParam;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SerializableSpotItem;
import com.belvenor.rurubu.domain.Common;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.domain.ImageLoadTaskManager;
import com.belvenor.rurubu.domain.RurubuSpotParseResult;
import com.belvenor.rurubu.domain.ShisetsuApiLogic;
import com.belvenor.rurubu.domain.SightApiLogic;
import com.belvenor.rurubu.domain.XmlParserTask;
import com.belvenor.util.Distance;
import com.belvenor.util.NetworkUtil;
import com.belvenor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 地図画面クラス
 */
public class Map extends OptionMenuWithMapActivity implements XmlParserTask.ParseResultReceiver {

  /* 遷移元画面判定用 */
  /** 現在地から */
  public static final int MAP_TYPE_CURRENT_POS = 0x0000;
  /** 地図検索画面から */
  public static final int MAP_TYPE_FROM_MAP_SEARCH = 0x0002;
  /** スポット詳細画面から(スポット単体) */
  public static final int MAP_TYPE_FROM_DETAIL = 0x0003;

  /** クラス名 */
  static final String ClASSNAME = "Map: ";
  /**
   * Tag string handed to MapHukidashi together with ClASSNAME when the bubble is built in
   * onCreate.
   */
  private String TAG = "rurubu.presentation";
  /** マップデータ */
  private MapView mapView = null;
  /** ホーム画面以外のタイトル */
  private TextView titleView = null;
  /** ズームレベル */
  private static final int ZOOM_LEVEL = 14;
  /** マップコントローラ */
  private MapController controller = null;

  /* ジャンルバーのボタン類 */
  /** ||< See */
  private Button btnSee = null;
  /** ||< Eat */
  private Button btnEat = null;
  /** ||< Play */
  private Button btnPlay = null;
  /** ||< Buy */
  private Button btnBuy = null;
  /** ||< Spa */
  private Button btnSpa = null;
  /** ||< Stay */
  private Button btnStay = null;
  /** ジャンルバー */
  private LinearLayout linerGenreBar = null;

  /**
   * Pending drag-reload timer. It is scheduled on ACTION_UP when the centre has moved beyond the
   * radius, and cancelled by deleteTask and onDestroy; the field is not cleared afterwards.
   */
  private Timer mTimer;
  /** タイマー処理で使用するhandler */
  final Handler handler = new Handler();
  /**
   * The request task in flight, whichever API class built it. Each connect method overwrites it,
   * and the genre buttons, the current-location button, the drag reload and onPause cancel it
   * first.
   */
  private AsyncTask mTask;
  /**
   * Static, so it is shared by every instance of this screen. It is set true on ACTION_MOVE and
   * read by the delayed drag reload, which only searches if a move happened. It is reset to false
   * each time the timer fires.
   */
  private static boolean moveStatus = false;
  /** 過去の緯度の保存用 */
  private double mPastPosLat;
  /** 過去の経度の保存用 */
  private double mPastPosLon;
  /** 現在の緯度 */
  private double mPosLat;
  /** 現在の経度 */
  private double mPosLng;
  /** 現在の緯度と経度の保存用 */
  private GeoPoint pos;
  /** 半径 */
  private String radius;

  /**
   * Ids passed to showDialog and built in onCreateDialog. All eleven ids, including
   * NO_GPS_DIALOG_ID and ZOOM_ERROR_DIALOG below, must stay distinct, because the activity caches
   * one dialog per id.
   */
  private static final int NO_GPS_NO_LOCATION_DIALOG_ID = 0x0004;
  private static final int NO_GPS_NETWORK_DIALOG_ID = 0x0003;
  private static final int NETWORK_DIALOG_ID = 0x0005;
  private static final int NO_LOCATION_DIALOG_ID = 0x0001;
  private static final int NO_DATA_DIALOG_ID = 0x0006;
  private static final int PROGRESS_DIALOG_ID = 0x0000;
  private static final int BOOKMARK_DIALOG_ID = 0x0007;
  private static final int OVER_BOOKMARK_DIALOG_ID = 0x0008;
  private static final int NOT_CONNECT_NETWORK_ID = 10;
  /** NO GPS */
  private static final int NO_GPS_DIALOG_ID = 0x0002;
  /** ズームエラーダイアログ */
  private static final int ZOOM_ERROR_DIALOG = 0x0009;
  /** プログレスダイアログ */
  private ProgressDialog progressDialog = null;
  /** 表示対象のジャンル */
  private GenreType genreType;
  /** ページカウンター */
  private int pageCount;

  /** バブルクラス */
  private MapHukidashi mapHukidashi = null;
  /** ピンのクラス */
  private SpotItemizedOverlay pinOverlay = null;

  /** ロケーションマネージャ */
  private LocationManager locationManager = null;

  /** ロケーションリスナ */
  private LocationListener mLocationListener = null;

  /** MAPタイプ(地図検索、現在地など) */
  private int mapType;
  /** エリアコード */
  private String areaCode;

  /** オブジェクトを渡すデータ */
  private SerializableSpotItem sItem = null;

  /** 画像を読み込むイメージタスク */
  private ImageLoadTaskManager imageLoadTask = null;
  /**
   * Set when the no-GPS dialog sends the user to location settings. onResume then repeats the
   * mode's first load once and clears the flag.
   */
  private boolean isMoveToSetting = false;
  /**
   * Set by onPause when it stops a location request or a search still under way. onResume then
   * asks again for the fix or the page.
   */
  private boolean isPausedLocation = false;
  /**
   * Checked only when isPausedLocation is false, so a pending location fix is asked for ahead of a
   * pending search.
   */
  private boolean isPausedSearch = false;
  /**
   * Set together with mScrollAddPinFlg by the drag reload. setAreaCenerPosition then clears it
   * instead of moving the map, so a reload caused by dragging leaves the view where the user put
   * it.
   */
  private boolean isNoMoveCenter;
  /**
   * True until the first map-search result arrives. That result is only used to centre the map and
   * to start a coordinate search; its spots are not pinned.
   */
  private boolean isFirstAPI = true;
  private boolean mScrollAddPinFlg;
  private GeoPoint movedPos;
  /**
   * Set only in map-search mode, so the first area result animates the map to its spot. It is
   * cleared after that one move.
   */
  private boolean isFirstMove;
  /** 最後に作成したダイアログ */
  Dialog dialog = null;

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Binds the views, reads the MapType, AreaCode, Area4Name and SerializableSpotItem extras, and
   * starts the chosen mode's first load before wiring the genre buttons. A MapType that matches
   * none of the three cases starts no load.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Default genre, so the current-position search and the first map search both start with See.
    this.genreType = GenreType.see;
    setContentView(R.layout.map);
    titleView = (TextView) findViewById(R.id.mapTitle);
    mapView = (MapView) findViewById(R.id.map_view);
    controller = mapView.getController();
    linerGenreBar = (LinearLayout) findViewById(R.id.map_genre_bar);
    btnSee = (Button) findViewById(R.id.btn_see_icon);
    btnEat = (Button) findViewById(R.id.btn_eat_icon);
    btnPlay = (Button) findViewById(R.id.btn_play_icon);
    btnBuy = (Button) findViewById(R.id.btn_buy_icon);
    btnSpa = (Button) findViewById(R.id.btn_spa_icon);
    btnStay = (Button) findViewById(R.id.btn_stay_icon);
    mapHukidashi = new MapHukidashi(TAG, ClASSNAME);
    // ズーム調整
    mapView.setBuiltInZoomControls(true);
    // The built-in zoom buttons are routed through onZoomListener, which steps the zoom itself and
    // handles OutOfMemoryError.
    ZoomButtonsController cont = mapView.getZoomButtonsController();
    cont.setOnZoomListener(new onZoomListener());
    Intent intent = this.getIntent();
    mapType = intent.getIntExtra("MapType", -1);
    areaCode = (String) intent.getCharSequenceExtra("AreaCode");
    String areaName =
        (String) intent.getCharSequenceExtra("Area4Name");
    switch (mapType) {
      case MAP_TYPE_CURRENT_POS:
        titleView.setText(R.string.current_map_title);
        // The radius is kept as text for the API parameters and parsed as a double for the
        // drag-distance check in onTouchEvent.
        radius = "5";
        setCurrentLocation();
        btnSee.setBackgroundResource(R.drawable.map_see_btn_on);
        break;
      case MAP_TYPE_FROM_MAP_SEARCH:
        this.genreType = GenreType.see;
        titleView.setText(areaName);
        radius = "5"; // デフォルトの半径設定
        // With pageCount at 1, setParseResult treats the next result as a first page.
        pageCount = 1;
        isFirstMove = true;
        // The mesh-code response goes to the isFirstAPI branch of setParseResult, which recentres
        // the map and asks again by coordinates.
        connectAPIFirstForMapSearch(areaCode);
        btnSee.setBackgroundResource(R.drawable.map_see_btn_on);
        break;
      case MAP_TYPE_FROM_DETAIL:
        sItem = new SerializableSpotItem();
        sItem =
            (SerializableSpotItem) intent
                .getSerializableExtra("SerializableSpotItem");
        // The deserialized spot becomes the only pin, and its bubble opens without the detail
        // button because the flag passed is true.
        RurubuSpotItem item = Common.deserializeSpotItem(sItem);
        setSpotItemLocation(item, true);
        // The genre bar is hidden because a single spot offers no genre search.
        linerGenreBar.setVisibility(View.GONE);
        break;
    }
    initGenreListener();
    // Only the current-position mode keeps the current-location button.
    if (mapType == MAP_TYPE_CURRENT_POS) {
      // MAP画面の「現在地」ボタンに対するClickListenerをセット
      findViewById(R.id.btn_current_location).setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(View view) {
          // Any search still running is cancelled before a new fix is requested. The zoom is then
          // reset to ZOOM_LEVEL.
          if (mTask != null)
            mTask.cancel(true);
          setCurrentLocation();
          controller.setZoom(ZOOM_LEVEL);
        }
      });
    } else {
      findViewById(R.id.btn_current_location).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Returning from location settings repeats the load for the current mode: a fix, the mesh-code
    // search, or the single spot pin.
    if (isMoveToSetting) {
      isMoveToSetting = false;
      switch (mapType) {
        case MAP_TYPE_CURRENT_POS:
          setCurrentLocation();
          break;
        case MAP_TYPE_FROM_MAP_SEARCH:
          connectAPI(areaCode);
          break;
        case MAP_TYPE_FROM_DETAIL:
          RurubuSpotItem item = Common.deserializeSpotItem(sItem);
          setSpotItemLocation(item, true);
          break;
      }
    }
    // Ask again for what onPause stopped: the fix, the first map-search request or the page.
    if (isPausedLocation) {
      isPausedLocation = false;
      setCurrentLocation();
    } else if (isPausedSearch) {
      isPausedSearch = false;
      if (mapType == MAP_TYPE_FROM_MAP_SEARCH && isFirstAPI)
        connectAPI(areaCode);
      else
        connectAPIGenreContine(genreType, mPosLat, mPosLng, pageCount);
    }
    mapView.requestLayout();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stop the search and location updates while in the background. A fix that arrives after pause
    // would otherwise show dialogs and start searches on a hidden screen. onResume asks again for
    // what was still under way.
    isPausedSearch = mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED;
    if (mTask != null)
      mTask.cancel(true);
    // A listener that is still registered means no fix has arrived yet, because the listener
    // unregisters itself on its first fix.
    isPausedLocation = locationManager != null && mLocationListener != null;
    if (isPausedLocation) {
      locationManager.removeUpdates(mLocationListener);
    }
  }

  // ピンを削除する
  private void deletePin() {
    // Clears every overlay on the map, including the current-position marker, not only the spot
    // pins.
    List<Overlay> overlayList = mapView.getOverlays();
    overlayList.clear();
  }

  /**
   * Stops the pending drag-reload timer and any bubble image loads. It is called when a drag
   * starts and before each new first-page search.
   */
  private void deleteTask() {
    if (mTimer != null)
      mTimer.cancel();
    if (imageLoadTask != null) {
      imageLoadTask.cancel();
      imageLoadTask = null;
    }
  }

  /**
   * 地図検索経由でmapを起動時のＡＰＩ通信 メッシュコードで検索
   * 
   * @param meshCode
   *          メッシュコード
   */
  private void connectAPIFirstForMapSearch(String meshCode) {
    // Mesh-code request for page 1. It neither clears pins nor resets pageCount; onCreate has
    // already set pageCount to 1.
    if (!isFinishing())
      showDialog(PROGRESS_DIALOG_ID);
    SightApiLogic task = new SightApiLogic(Map.this);
    this.mTask = task;
    task.setContext(getApplicationContext());
    task.setMapListParams(meshCode, 1);
    task.execute();

  }

  /**
   * 初めてのジャンルのボタンクリック時、検索時の通信 検索開始位置(lat,lon)
   * 
   * @param genreType
   *          ジャンル
   * @param latitude
   *          緯度
   * @param longitude
   *          経度
   */
  private void connectAPIFirst(GenreType genreType, Double latitude, Double longitude) {
    // Paging and genre are reset first because setParseResult reads both when the result arrives.
    pageCount = 1;
    this.genreType = genreType;
    // The old timer, bubble and pins are removed before the new request, so pins from an earlier
    // genre or place are not mixed with the new ones.
    deleteTask();
    mapHukidashi.hidden();
    if (!isFinishing())
      showDialog(PROGRESS_DIALOG_ID);
    deletePin();
    mapView.invalidate();

    // 宿泊は施設Apiから取得
    if (GenreType.stay == genreType) {
      ShisetsuApiLogic task = new ShisetsuApiLogic(Map.this);
      this.mTask = task;
      task.setMapListParams(latitude, longitude, radius, "1");
      task.execute();
    } else {
      SightApiLogic task = new SightApiLogic(Map.this);
      this.mTask = task;
      task.setContext(getApplicationContext());
      task.setMapListParamsWithConvertGeoPoint(latitude, longitude,
          Common.getGenreCodeTable().get(genreType), radius, "1");
      task.execute();
    }
  }

  /**
   * 二回目以降のApi通信 指定ページの検索結果を取得する
   * 
   * @param genreType
   *          ジャンル
   * @param latitude
   *          緯度
   * @param longitude
   *          経度
   * @param pageNo
   *          ページ番号
   */
  private void connectAPIGenreContine(GenreType genreType, Double latitude, Double longitude,
      int pageNo) {
    // A page number of zero or less is sent as page 1.
    if (pageNo <= 0)
      pageNo = 1;
    // 宿泊は施設Apiから取得
    if (GenreType.stay == genreType) {
      ShisetsuApiLogic task = new ShisetsuApiLogic(Map.this);
      this.mTask = task;
      task.setMapListParams(latitude, longitude, radius, String.valueOf(pageNo));
      task.execute();
    } else {
      SightApiLogic task = new SightApiLogic(Map.this);
      this.mTask = task;
      task.setContext(getApplicationContext());
      task.setMapListParamsWithConvertGeoPoint(latitude, longitude,
          Common.getGenreCodeTable().get(genreType), radius, String.valueOf(pageNo));
      task.execute();
    }

  }

  /**
   * APIからの解析結果 通信するごとにデータをピンに落とし込む
   */
  public void setParseResult(List<RurubuSpotParseResult> result) {
    // A null result changes nothing. Only the first parse result is read: its spots, its total
    // page count and the number of this page.
    if (result != null) {
      List<RurubuSpotItem> spotItemList = result.get(0).getSpotList();
      int pageTotal = result.get(0).getPageTotal();
      int pageNo = result.get(0).getPageNo();
      // No spots: close the spinner, and show the no-data dialog only for a first page, so an
      // empty later page ends paging without a message.
      if (spotItemList.size() == 0) {
        if (progressDialog != null && progressDialog.isShowing()) {
          if (progressDialog != null && progressDialog.isShowing()) {
            dismissDialog(PROGRESS_DIALOG_ID);
          }
        }
        if (!isFinishing() && pageCount == 1)
          showDialog(NO_DATA_DIALOG_ID);
      } else {
        // First page: centre the map as the mode requires, then pin. In map search the mesh-code
        // result (isFirstAPI true) only recentres and calls connectAPISecond. The page-1 result of
        // that call arrives with isFirstAPI false and pageCount still 1, and is pinned here.
        if (pageCount == 1) {
          if (mapType == MAP_TYPE_CURRENT_POS) {
            setPointCenterPos();
          } else if (mapType == MAP_TYPE_FROM_MAP_SEARCH && isFirstAPI == false) {
            setAreaCenerPosition(spotItemList);
          } else if (mapType == MAP_TYPE_FROM_MAP_SEARCH && isFirstAPI == true) {
            isFirstAPI = false;
            // The first spot's coordinates, as text, are turned into the map point by
            // SightApiLogic.getGeoPointLatitudeLongitudeJtoW and are passed unchanged to
            // connectAPISecond.
            String latitude = spotItemList.get(0).getLatitude();
            String longitude = spotItemList.get(0).getLongitude();
            mapView.getController().setCenter(
                SightApiLogic.getGeoPointLatitudeLongitudeJtoW(latitude, longitude));
            // Kept as the search position, so onResume can ask for this page again.
            mPosLat = mapView.getMapCenter().getLatitudeE6() / 1E6;
            mPosLng = mapView.getMapCenter().getLongitudeE6() / 1E6;
            connectAPISecond(latitude, longitude, "1");
            // Return here so the mesh-code spots are not pinned; the coordinate search supplies
            // the pins.
            return;
          }
          createPin(spotItemList, this.genreType);
          if (progressDialog != null && progressDialog.isShowing()) {
            dismissDialog(PROGRESS_DIALOG_ID);
          }
          // The centre after a first page becomes the reference point that the drag check measures
          // distance from.
          pos = mapView.getMapCenter();
          mPastPosLat = pos.getLatitudeE6() / 1E6;
          mPastPosLon = pos.getLongitudeE6() / 1E6;
          // More pages exist: fetch page 2 around the stored search position mPosLat and mPosLng.
          if (pageTotal > 1) {
            pageCount = 2;
            connectAPIGenreContine(genreType, mPosLat, mPosLng, 2);
          }
        } else if (pageCount > 1) {
          createPin(spotItemList, this.genreType);
          // Paging stops at pageCount 5 or at the last page. Example: pageTotal 8 fetches pages 1
          // to 5. With pageTotal 3, paging stops after page 3 because pageNo 3 is not below 3.
          if (pageCount < 5 && pageNo < pageTotal) {
            pageCount++;
            connectAPIGenreContine(genreType, mPosLat, mPosLng, pageCount);
          }
        }
      }
    }
  }

  /**
   * 地図検索経由でmapを起動時のＡＰＩ通信 座標で検索
   * 
   * @param latitude
   *          緯度
   * @param longitude
   *          経度
   * @param pageNo
   *          ページ番号
   */
  private void connectAPISecond(String latitude, String longitude, String pageNo) {
    // Coordinate search, used only after the first mesh-code result. The "1" and "5" after the
    // coordinates are passed as given. The result returns to setParseResult with isFirstAPI
    // already false.
    if (!isFinishing())
      showDialog(PROGRESS_DIALOG_ID);
    SightApiLogic task = new SightApiLogic(Map.this);
    this.mTask = task;
    task.setContext(getApplicationContext());
    task.setMapListParams(latitude, longitude, "1", "5", pageNo);
    task.execute();
  }

  /**
   * ジャンルボタンのリスナー
   */
  private void initGenreListener() {
    // All six buttons repeat one pattern. With a network, each cancels mTask, takes the map centre
    // as the search position, starts page 1 of its genre, then turns every button off and its own
    // on. Without a network, only the no-network dialog appears.
    btnSee.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (NetworkUtil.isConnectNetWork(getApplicationContext())) {
          if (mTask != null)
            mTask.cancel(true);
          GeoPoint pos = mapView.getMapCenter();
          mPosLat = pos.getLatitudeE6() / 1E6;
          mPosLng = pos.getLongitudeE6() / 1E6;
          connectAPIFirst(GenreType.see, mPosLat, mPosLng);
          // Every button is turned off before the pressed one is turned on; swapping these two
          // steps would leave no button highlighted.
          pressNoPressBtn();
          btnSee.setBackgroundResource(R.drawable.map_see_btn_on);
        } else
          showDialog(NOT_CONNECT_NETWORK_ID);
      }
    });
    btnEat.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (NetworkUtil.isConnectNetWork(getApplicationContext())) {
          if (mTask != null)
            mTask.cancel(true);
          GeoPoint pos = mapView.getMapCenter();
          mPosLat = pos.getLatitudeE6() / 1E6;
          mPosLng = pos.getLongitudeE6() / 1E6;
          connectAPIFirst(GenreType.eat, mPosLat, mPosLng);
          pressNoPressBtn();
          btnEat.setBackgroundResource(R.drawable.map_eat_btn_on);
        } else
          showDialog(NOT_CONNECT_NETWORK_ID);
      }
    });
    btnPlay.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (NetworkUtil.isConnectNetWork(getApplicationContext())) {
          if (mTask != null)
            mTask.cancel(true);

          GeoPoint pos = mapView.getMapCenter();
          mPosLat = pos.getLatitudeE6() / 1E6;
          mPosLng = pos.getLongitudeE6() / 1E6;
          connectAPIFirst(GenreType.play, mPosLat, mPosLng);
          pressNoPressBtn();
          btnPlay.setBackgroundResource(R.drawable.map_play_btn_on);
        } else
          showDialog(NOT_CONNECT_NETWORK_ID);
      }
    });
    btnBuy.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (NetworkUtil.isConnectNetWork(getApplicationContext())) {
          if (mTask != null)
            mTask.cancel(true);
          GeoPoint pos = mapView.getMapCenter();
          mPosLat = pos.getLatitudeE6() / 1E6;
          mPosLng = pos.getLongitudeE6() / 1E6;
          connectAPIFirst(GenreType.buy, mPosLat, mPosLng);
          pressNoPressBtn();
          btnBuy.setBackgroundResource(R.drawable.map_buy_btn_on);
        } else
          showDialog(NOT_CONNECT_NETWORK_ID);
      }
    });
    btnSpa.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (NetworkUtil.isConnectNetWork(getApplicationContext())) {
          if (mTask != null)
            mTask.cancel(true);
          GeoPoint pos = mapView.getMapCenter();
          mPosLat = pos.getLatitudeE6() / 1E6;
          mPosLng = pos.getLongitudeE6() / 1E6;
          connectAPIFirst(GenreType.spa, mPosLat, mPosLng);
          pressNoPressBtn();
          btnSpa.setBackgroundResource(R.drawable.map_bath_btn_on);
        } else
          showDialog(NOT_CONNECT_NETWORK_ID);
      }
    });
    btnStay.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (NetworkUtil.isConnectNetWork(getApplicationContext())) {
          if (mTask != null)
            mTask.cancel(true);
          GeoPoint pos = mapView.getMapCenter();
          mPosLat = pos.getLatitudeE6() / 1E6;
          mPosLng = pos.getLongitudeE6() / 1E6;
          connectAPIFirst(GenreType.stay, mPosLat, mPosLng);
          pressNoPressBtn();
          btnStay.setBackgroundResource(R.drawable.map_stay_btn_on);
        } else
          showDialog(NOT_CONNECT_NETWORK_ID);
      }
    });
  };

  /**
   * ジャンルボタンの表示状態を切り替える。
   */
  private void pressNoPressBtn() {
    btnSee.setBackgroundResource(R.drawable.map_see_btn_off);
    btnEat.setBackgroundResource(R.drawable.map_eat_btn_off);
    btnPlay.setBackgroundResource(R.drawable.map_play_btn_off);
    btnBuy.setBackgroundResource(R.drawable.map_buy_btn_off);
    btnSpa.setBackgroundResource(R.drawable.map_bath_btn_off);
    btnStay.setBackgroundResource(R.drawable.map_stay_btn_off);
  }

  /**
   * 現在位置をセットする。
   */
  private void setCurrentLocation() {
    // The spinner is shown first. Each path below either keeps it up while waiting for the fix or
    // dismisses it before showing a dialog.
    if (!isFinishing())
      showDialog(PROGRESS_DIALOG_ID);
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      if (progressDialog != null && progressDialog.isShowing()) {
        dismissDialog(PROGRESS_DIALOG_ID);
      }
      this.showDialog(NO_GPS_DIALOG_ID);
    } else {
      // Both the GPS and the network providers must be enabled. If either is off, the no-GPS
      // dialog leads to location settings, and onResume then asks for the fix again.
      boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      if (isGps && isNetwork) {
        boolean isConnectedNetwork = NetworkUtil.isConnectNetWork(getApplicationContext());
        if (!isConnectedNetwork) {
          if (progressDialog != null && progressDialog.isShowing()) {
            dismissDialog(PROGRESS_DIALOG_ID);
          }
          this.showDialog(NOT_CONNECT_NETWORK_ID);
          return;
        }
        Criteria criteria = new Criteria();
        // Default Criteria with enabledOnly true, so the best provider that is currently enabled
        // is used.
        String provider = locationManager.getBestProvider(criteria, true);
        // A listener still waiting from an earlier tap is removed, so only one fix starts a search.
        if (mLocationListener != null)
          locationManager.removeUpdates(mLocationListener);
        mLocationListener = new LocationListener() {
          @Override
          public void onLocationChanged(Location location) {
            // Fallback point in microdegrees, used when the fix is null. A real fix overwrites
            // both values with its degrees multiplied by 1E6.
            double lat = 35682085;
            double lng = 139766221;
            if (location == null) {
              if (!isFinishing())
                showDialog(NO_LOCATION_DIALOG_ID);
            } else {
              lat = location.getLatitude() * 1E6;
              lng = location.getLongitude() * 1E6;
            }
            // GeoPoint takes integer microdegrees, so the cast drops any fraction below one
            // microdegree.
            GeoPoint gp = new GeoPoint((int) lat, (int) lng);
            // The listener is one-shot. It dismisses the spinner and unregisters on the first fix,
            // so later movement does not re-run the search, and onPause has no fix to wait for.
            progressDialog.dismiss();
            locationManager.removeUpdates(this);
            mLocationListener = null;
            // The search position and the drag reference are both set to the fix, so the next drag
            // is measured from here.
            mPosLat = lat / 1E6;
            mPosLng = lng / 1E6;
            mPastPosLat = mPosLat;
            mPastPosLon = mPosLng;
            // This search clears all overlays before the marker below is added, so the marker
            // survives it. A later genre search or drag reload clears the marker again.
            connectAPIFirst(Map.this.genreType, mPosLat, mPosLng);
            // The current-position marker is drawn from a resource scaled to 45 dp square.
            Bitmap scaleBitmap =
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_maps_indicator_current_position),
                    Common.convertDipToPix(Map.this, 45), Common.convertDipToPix(Map.this, 45),
                    true);
            Drawable pin = new BitmapDrawable(scaleBitmap);
            CurrentPositionItemizedOverlay pinOverlay = new CurrentPositionItemizedOverlay(pin);
            mapView.getOverlays().add(pinOverlay);
            pinOverlay.addPoint(gp);
            mapView.invalidate();
            controller.setCenter(gp);
          }

          @Override
          public void onProviderDisabled(String provider) {}

          @Override
          public void onProviderEnabled(String provider) {}

          @Override
          public void onStatusChanged(String provider, int status, Bundle extras) {}
        };
        // Updates are requested at most every 15000 ms or every 1 m of movement, but the listener
        // unregisters on its first call.
        locationManager.requestLocationUpdates(provider, 15000, 1, mLocationListener);
      } else {
        if (progressDialog != null && progressDialog.isShowing()) {
          dismissDialog(PROGRESS_DIALOG_ID);
        }
        showDialog(NO_GPS_DIALOG_ID);
      }
    }
  }

  /**
   * Centres the map on the same fallback point as the location listener. It is called from the OK
   * button of the no-location dialog.
   */
  private void defaultMapPosition() {
    double lat = 35682085;
    double lng = 139766221;
    GeoPoint gp = new GeoPoint((int) lat, (int) lng);
    controller.setCenter(gp);
    mapView.invalidate();
  }

  /**
   * 地図検索の最初の緯度と経度によって移動 地図エリア内に移動 検索結果が０の時は移動しない
   * 
   * @param list
   *          スポット一覧
   */
  private void setAreaCenerPosition(List<RurubuSpotItem> list) {
    // The caller passes only a list with at least one spot. The first spot becomes the search
    // position that later pages are fetched around.
    RurubuSpotItem data = list.get(0);
    if (data != null) {
      GeoPoint gp = data.getGeoPoint();
      double curLatitude = gp.getLatitudeE6() / 1E6;
      double curLongitude = gp.getLongitudeE6() / 1E6;

      this.mPosLat = curLatitude;
      this.mPosLng = curLongitude;

      GeoPoint convetGp = Common.getGeoPoint(curLatitude, curLongitude);
      // After a drag reload the map stays where the user left it. On the first map-search page it
      // animates to the spot, and otherwise it does not move. The zoom is reset to ZOOM_LEVEL in
      // every case.
      if (isNoMoveCenter && mScrollAddPinFlg) {
        isNoMoveCenter = false;
      } else if (isFirstMove) {
        controller.animateTo(convetGp);
        isFirstMove = false;
      }
      controller.setZoom(ZOOM_LEVEL);
    }
  }

  /**
   * 現在の緯度経度を地図の中心に移動し、ズームレベルを設定する。
   */
  private void setPointCenterPos() {
    // Turns the stored degrees back into microdegrees for GeoPoint; the int cast truncates toward
    // zero.
    GeoPoint point = new GeoPoint((int) (mPosLat * 1E6), (int) (mPosLng * 1E6));
    controller.animateTo(point);
    controller.setZoom(ZOOM_LEVEL);
  }

  /**
   * スポットの座標にピンを立て、吹き出しを表示する。
   * 
   * @param item
   *          スポットアイテム
   * @param isNotMoveDetail
   *          詳細ボタンを表示しないか
   */
  private void setSpotItemLocation(RurubuSpotItem item, boolean isNotMoveDetail) {
    // A spot without a point is skipped: no pin and no bubble are shown.
    if (item.getGeoPoint() != null) {
      GeoPoint gp = item.getGeoPoint();
      mPosLat = gp.getLatitudeE6() / 1E6;
      mPosLng = gp.getLongitudeE6() / 1E6;
      mPastPosLat = mPosLat;
      mPastPosLon = mPosLng;
      List<RurubuSpotItem> itemList = new ArrayList<RurubuSpotItem>();
      itemList.add(item);
      // The spot is pinned in its own genre's colour. pinOverlay now refers to this new overlay,
      // which opens the bubble.
      createPin(itemList, item.getGenreType());
      if (isNotMoveDetail) {
        pinOverlay.showHukidashiWithoutDetailButton(item); // ピンの吹き出しを表示
      } else {
        pinOverlay.showHukidashi(item);
      }
    }
  }

  /**
   * スポット一覧の座標にピンを立てる 同じ座標のスポットはまとめて管理する 属性：ピンのイメージ
   * 
   * @param items
   *          スポット一覧
   * @param genreType
   *          ジャンル
   */
  private void createPin(List<RurubuSpotItem> items, GenreType genreType) {
    // Each call adds a new overlay with a 50 dp pin for the genre. Earlier overlays stay until
    // deletePin runs, so pages 2 to 5 add overlays on top of page 1.
    Bitmap scaleBitmap =
        Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getPinImageId(genreType)),
            Common.convertDipToPix(this, 50), Common.convertDipToPix(this, 50), true);
    Drawable pin = new BitmapDrawable(scaleBitmap);
    pinOverlay = new SpotItemizedOverlay(Map.this, pin, mapHukidashi, this);
    mapView.getOverlays().add(pinOverlay);

    for (int i = 0; i < items.size(); i++) {
      // A spot without a genre takes the search genre, so each pinned spot carries one.
      if (items.get(i).getGenreType() == null) {
        items.get(i).setGenreType(genreType);
      }
      pinOverlay.addRurubuSpotItem(items.get(i));
      // 重複データを判断する
      boolean isContaints = false;
      // Spots are grouped by equal GeoPoint within this overlay's manager list. A point already
      // listed gets the spot appended to its entry; otherwise a new entry is added and the spot is
      // put in it. Example: of three spots, if the first and third share a point, two entries
      // result and the first holds two spots.
      for (int y = 0; y < pinOverlay.getGeoPointManagerList().size(); y++) {
        // 既存のリストに、新しく取得したGeopointが既に含まれている場合
        if (pinOverlay.getGeoPointManagerList().get(y).getGeoPoint()
            .equals(items.get(i).getGeoPoint())) {
          isContaints = true;
          pinOverlay.addGPMRurubuSpotItem(y, items.get(i));
        }
      }
      if (isContaints == false) {
        pinOverlay.addGeoPointManager(new Common.GeoPointManager(items.get(i).getGeoPoint()));
        pinOverlay.addGPMRurubuSpotItem(pinOverlay.getGeoPointManagerList().size() - 1,
            items.get(i));
      }
    }
    mapView.invalidate();
  }

  /**
   * ジャンルに応じたピンのイメージIDを取得する。
   * 
   * @param genre
   *          ジャンル
   * @return イメージID
   */
  private int getPinImageId(GenreType genre) {
    // The thumbtack image is the fallback for a genre that matches none of the six cases.
    int id = R.drawable.img_thumbtack;
    switch (genre) {
      case see:
        id = R.drawable.icon_green;
        break;
      case eat:
        id = R.drawable.icon_yellow;
        break;
      case play:
        id = R.drawable.icon_pink;
        break;
      case buy:
        id = R.drawable.icon_purple;
        break;
      case spa:
        id = R.drawable.icon_orange;
        break;
      case stay:
        id = R.drawable.icon_blue;
        break;
    }
    return id;
  }

  /**
   * メッシュコードで地図検索をＡＰＩ通信
   * 
   * @param meshCode
   *          メッシュコード
   */
  private void connectAPI(String meshCode) {
    // The same mesh-code request as the first map-search call. It is used when returning from
    // settings or from a pause, and leaves isFirstAPI unchanged.
    if (!isFinishing())
      showDialog(PROGRESS_DIALOG_ID);
    SightApiLogic task = new SightApiLogic(Map.this);
    this.mTask = task;
    task.setContext(getApplicationContext());
    task.setMapListParams(meshCode, 1);
    task.execute();
  }

  /**
   * Called when a request fails; it only closes the spinner. The IllegalArgumentException that
   * dismissDialog throws for a dialog never shown through showDialog is ignored.
   */
  public void reportException(Exception ex) {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        dismissDialog(PROGRESS_DIALOG_ID);
      }
    } catch (IllegalArgumentException e) {}
  }

  /**
   * ユーザのタッチイベントを検知した際に呼び出される。
   * 
   * @param event
   *          イベント
   * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Each touch goes first to the view tree and then to onTouchEvent, so drags on the MapView
    // still reach the drag-reload logic. The value returned is onTouchEvent's.
    super.dispatchTouchEvent(event);
    return onTouchEvent(event);
  }

  /**
   * タッチ時に呼び出される。
   * 
   * @param event
   *          イベント
   * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        // ユーザが地図を移動中
        if (mapType == MAP_TYPE_FROM_DETAIL) {
          // 詳細から来た場合は何もしない
        } else {
          // Marks a drag and cancels any pending reload timer, so only the last lift of the finger
          // schedules a reload.
          moveStatus = true;
          deleteTask();
        }
        break;
      case MotionEvent.ACTION_UP:
        if (mapType == MAP_TYPE_FROM_DETAIL) {
          // 詳細から来た場合は何もしない
        } else {
          if (NetworkUtil.isConnectNetWork(getApplicationContext())) {
            // On lift, the new centre becomes the search position and is compared with the last
            // first-page centre (mPastPosLat, mPastPosLon) using radius. Only a move beyond the
            // radius schedules a reload.
            pos = mapView.getMapCenter();
            mPosLat = pos.getLatitudeE6() / 1E6;
            mPosLng = pos.getLongitudeE6() / 1E6;
            Double dis = Double.parseDouble(radius);
            boolean status = Distance.isOverDistance(dis, mPosLat, mPosLng, mPastPosLat, mPastPosLon);
            if (status) {
              // After 1500 ms the handler posts the work to the main thread, where it searches
              // only if a move was seen. runOnUiThread runs the inner block at once, because the
              // handler is already on the main thread.
              mTimer = new Timer(false);
              mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      // スクロール操作中の場合のみだけ、処理実行する
                      if (moveStatus) {
                        runOnUiThread(new Runnable() {
                          public void run() {
                            // These flags make setAreaCenerPosition leave the map where it was
                            // dragged.
                            isNoMoveCenter = true;
                            mScrollAddPinFlg = true;
                            pos = mapView.getMapCenter();
                            mPosLat = pos.getLatitudeE6() / 1E6;
                            mPosLng = pos.getLongitudeE6() / 1E6;
                            if (mTask != null)
                              mTask.cancel(true);
                            connectAPIFirst(Map.this.genreType, mPosLat, mPosLng);
                          }
                        });
                      }
                      // Cleared whether or not the reload ran, so a later lift needs a new move.
                      moveStatus = false;
                    }
                  });
                }
              }, 1500);
            }
          } else
            showDialog(NOT_CONNECT_NETWORK_ID);
        }
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * ダイアログ作成時に呼び出される。
   * 
   * @param id
   *          ダイアログID
   * @return ダイアログ
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    // showDialog calls this once per id and then reuses the cached dialog. The AlertDialog cases
    // store their result in the dialog field, and the progress case returns its own object.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    switch (id) {
      case PROGRESS_DIALOG_ID:
        // Kept in progressDialog so that other methods can check isShowing before calling
        // dismissDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.connecting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
      case NO_LOCATION_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (!isFinishing()) {
              defaultMapPosition();
            }
          }
        });
        builder.setMessage(R.string.alert_no_location);
        dialog = builder.create();
        break;
      case NO_GPS_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (!isFinishing()) {
              // Set before leaving, so onResume repeats the mode's first load when the user
              // returns.
              isMoveToSetting = true;
              Intent callGPSSettingIntent =
                  new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
              startActivityForResult(callGPSSettingIntent, 0);
            }
          }
        });
        builder.setMessage(R.string.alert_no_gps);
        dialog = builder.create();
        break;
      case NO_GPS_NETWORK_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (!isFinishing()) {
              // Chains on to the network notice dialog.
              showDialog(NETWORK_DIALOG_ID);
            }
          }
        });
        builder.setMessage(R.string.alert_no_gps);
        dialog = builder.create();
        break;
      case NO_GPS_NO_LOCATION_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Opens settings without setting isMoveToSetting, so nothing reloads on return. The
            // spinner is closed either way.
            if (!isFinishing()) {
              Intent callGPSSettingIntent =
                  new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
              startActivity(callGPSSettingIntent);
            }
            try {
              if (progressDialog != null && progressDialog.isShowing()) {
                dismissDialog(PROGRESS_DIALOG_ID);
              }
            } catch (IllegalArgumentException e) {}
          }
        });
        builder.setMessage(R.string.alert_no_gps);
        dialog = builder.create();
        break;
      case NETWORK_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), null);
        builder.setMessage(R.string.alert_network);
        dialog = builder.create();
        break;
      case NO_DATA_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            try {
              // OK also closes a spinner that is still showing.
              if (progressDialog != null && progressDialog.isShowing()) {
                dismissDialog(PROGRESS_DIALOG_ID);
              }
            } catch (IllegalArgumentException e) {}
          }
        });
        builder.setMessage(R.string.alert_no_data);
        dialog = builder.create();
        break;
      case BOOKMARK_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), null);
        builder.setMessage(R.string.alert_bookmark);
        dialog = builder.create();
        break;
      case OVER_BOOKMARK_DIALOG_ID:
        builder.setPositiveButton(getString(R.string.dialog_ok), null);
        builder.setMessage(R.string.alert_over_bookmark);
        dialog = builder.create();
        break;
      case ZOOM_ERROR_DIALOG:
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // A zoom failure closes the screen.
            Map.this.finish();
          }
        });
        builder.setMessage(R.string.alert_zoom_error);
        dialog = builder.create();
        break;
      case NOT_CONNECT_NETWORK_ID:
        // Built from NetworkUtil's dialog builder.
        dialog = NetworkUtil.showNoNetworkDialog(this).create();
        break;
    }
    return dialog;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A drag-reload still waiting would otherwise start a search for the closed screen.
    if (mTimer != null)
      mTimer.cancel();
    // Stops the bubble's image loads for this screen.
    if (imageLoadTask != null) {
      imageLoadTask.cancel();
      imageLoadTask = null;
    }
  }

  /**
   * KEYボタンを押した場合に呼び出される。
   * 
   * @param keyCode
   *          キーコード
   * @param event
   *          イベント
   * @return boolean 処理済=true, 未処理=false
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only Back is handled: finish() runs first, then the default Back handling. Any other key
    // returns false without calling super.
    boolean ret = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        finish();
        ret = super.onKeyDown(keyCode, event);
        break;
    }
    return ret;
  }

  /**
   * Takes over the zoom buttons. Each press zooms one step through the controller, with garbage
   * collection requested before and after.
   */
  class onZoomListener implements ZoomButtonsController.OnZoomListener {
    @Override
    public void onVisibilityChanged(boolean visible) {
      // ズームコントローラの表示・非表示切り替わり時に呼び出される。
    }

    @Override
    public void onZoom(boolean zoomIn) {
      // ズームイン・アウト時に呼び出される。
      try {
        System.gc();
        if (zoomIn) {
          mapView.getController().zoomIn();
        } else {
          mapView.getController().zoomOut();
        }
        System.gc();
      } catch (OutOfMemoryError e) {
        try {
          // On OutOfMemoryError the zoom error dialog is shown, and its OK finishes the screen. If
          // showing the dialog throws, the screen finishes directly.
          if (!isFinishing()) {
            showDialog(ZOOM_ERROR_DIALOG);
          }
        } catch (Exception ex) {
          finish();
        }
      }
    }
  };

  /**
   * 吹き出しを表示するクラス
   */
  public class MapHukidashi {

    private String TAG;
    private String CLASSNAME;

    /**
     * The bubble is inflated at construction, so it must be created after mapView is bound, which
     * onCreate does.
     */
    public MapHukidashi(String TAG, String CLASSNAME) {
      this.TAG = TAG;
      this.CLASSNAME = CLASSNAME;
      setup();
    }

    /** 吹き出し表示領域 */
    private View hukidashi;
    /** 吹き出し全体のレイアウト */
    private LinearLayout llHukidashi;
    /** 吹き出しの内部全体のレイアウト */
    private LinearLayout llHukidashiBox;
    /** 吹き出しの▲イメージ上部 */
    private ImageView imgHukidashiTailUpper;
    /** 吹き出しの▲イメージ下部 */
    private ImageView imgHukidashiTailUnder;
    /** 吹き出しのNOW LOADINGイメージ */
    private ImageView imgHukidashi;
    /** 吹き出しの上のエリア(イメージ領域) */
    private Button btnHukidashi;
    /** 吹き出し　タイトル */
    private TextView txtTitle;
    /** 吹き出し　コンテント */
    private TextView txtContent;
    /** 吹き出し　右下▶イメージ　*/
    private ImageView imgEnter;

    /**
     * 初期化を行う。
     */
    public void setup() {
      // Inflated without a parent and added to mapView, so it moves with the map once show gives
      // it MapView.LayoutParams.
      hukidashi = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hukidashi, null);
      mapView.addView(hukidashi);
      llHukidashi = (LinearLayout) hukidashi.findViewById(R.id.ll_hukidashi);
      llHukidashiBox = (LinearLayout) hukidashi.findViewById(R.id.ll_hukidashi_box);
      imgHukidashiTailUpper = (ImageView) hukidashi.findViewById(R.id.img_hukidasi_tail_upper);
      imgHukidashiTailUnder = (ImageView) hukidashi.findViewById(R.id.img_hukidasi_tail_under);
      imgHukidashi = (ImageView) hukidashi.findViewById(R.id.img_hukidashi);
      btnHukidashi = (Button) hukidashi.findViewById(R.id.btn_hukidashi);
      txtTitle = (TextView) hukidashi.findViewById(R.id.txt_hukidashi_title);
      txtContent = (TextView) hukidashi.findViewById(R.id.txt_hukidashi_content);
      imgEnter = (ImageView) hukidashi.findViewById(R.id.img_hukidashi_enter);
      // The inner layout starts invisible with only the lower tail shown; hidden() returns it to
      // this state. Paddings are given in dp and converted to pixels for the screen density.
      llHukidashi.setVisibility(View.INVISIBLE);
      llHukidashi.setPadding(0, 0, 0, Common.convertDipToPix(Map.this, 30));
      llHukidashiBox.setPadding(Common.convertDipToPix(Map.this, 20), Common.convertDipToPix(Map.this, 20), 0, 0);
      imgHukidashiTailUpper.setVisibility(View.GONE);
      imgHukidashiTailUnder.setVisibility(View.VISIBLE);
      imgHukidashiTailUnder.setBackgroundResource(R.drawable.bg_hukidasi_tail);
      btnHukidashi.setBackgroundResource(R.drawable.bg_hukidasi_box);
    }

    /**
     * 吹き出しを表示する(エンター非表示)
     * 
     * @param item
     *          SpotItem
     */
    public void showWithOutEnterButton(RurubuSpotItem item) {
      // show() runs first with the arrow as it is, so it may wire the detail click; the arrow is
      // then hidden.
      show(item);
      imgEnter.setVisibility(View.GONE);
    }

    /**
     * 吹き出しを表示する(エンター表示)
     * 
     * @param item
     *          SpotItem
     */
    public void show(final RurubuSpotItem item) {
      // The title is shortened by StringUtil.convertOmissionMark with a limit of 9, and the kana
      // line with a limit of 13.
      txtTitle.setText(StringUtil.convertOmissionMark(item.getTitle(), 9));
      txtContent.setText(StringUtil.convertOmissionMark(item.getTitleKana(), 13));
      String imgUrl = item.getImageUrl();
      // Cached photo bytes are decoded at once. With a URL but no bytes, a loading image is shown
      // and ImageLoadTaskManager fetches into the view unless it reports a memory shortage. With
      // no URL, the no-image picture is shown.
      if (imgUrl != null && imgUrl.length() > 0) {
        final byte[] bImage = item.getPhotoByte();
        if (bImage != null) {
          // byte配列からBitmapのデコード
          BitmapFactory.Options options = new BitmapFactory.Options();
          Bitmap image = BitmapFactory.decodeByteArray(bImage, 0, bImage.length, options);
          imgHukidashi.setImageBitmap(image);
        } else {
          imgHukidashi.setImageResource(R.drawable.img_nowloadingimage);
          if (imageLoadTask == null || !imageLoadTask.isMemoryShortage()) {
            if (imageLoadTask == null) {
              imageLoadTask = new ImageLoadTaskManager();
            }
            imageLoadTask.execute(false, new PhotoLoadParam(imgHukidashi, imgUrl));
          }
        }
      } else {
        imgHukidashi.setImageResource(R.drawable.img_noimage);
      }
      final GeoPoint gpSpot = item.getGeoPoint();
      // Anchored at the spot's point with bottom and centre-horizontal gravity in MODE_MAP, so the
      // bubble's bottom sits on the pin and moves with the map.
      final MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, gpSpot, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
      params.mode = MapView.LayoutParams.MODE_MAP;
      hukidashi.setLayoutParams(params);
      hukidashi.setVisibility(View.VISIBLE);

      // ピンが押された場合は、画面中央にタップした位置を移動する
      // ２０dip分、タップした位置より上を画面の中央へ移動
      Projection projection = mapView.getProjection();
      Point point = new Point();
      // Example: if the pin is at pixel (240, 400) and 20 dp comes to 30 px, the map animates to
      // the point under (240, 370).
      projection.toPixels(gpSpot, point);
      GeoPoint gp = projection.fromPixels(point.x, point.y - Common.convertDipToPix(Map.this, 20));
      controller.animateTo(gp);
      // The detail link is bound to this item on each show, replacing the previous item's
      // listener.
      if (imgEnter.getVisibility() != View.GONE)
        setBtnEnterClick(item);
    }

    /**
     * 吹き出しボタンクリック詳細Activityへ
     * 
     * @param item
     *          SpotItem
     */
    private void setBtnEnterClick(final RurubuSpotItem item) {
      imgEnter.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The detail screen receives the spot serialized, plus separate spotId and GenreType
          // extras.
          Intent intent = new Intent(getApplicationContext(), SpotDetail.class);
          SerializableSpotItem sItem = new SerializableSpotItem(item);
          intent.putExtra("SerializableSpotItem", sItem);
          // 詳細画面へはスポットIDを引き継ぐ
          intent.putExtra("spotId", sItem.getSpotId());
          // 詳細へスポットのジャンルを渡す。
          intent.putExtra("GenreType", sItem.getGenreTypeName());
          try {
            startActivity(intent);
          } catch (Exception e) {
            // If starting the detail screen fails, a short toast appears and the map stays open.
            Toast.makeText(Map.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
          }
        }
      });
    }

    /**
     * 吹き出しボタンを非表示にする。
     */
    public void hidden() {
      // Hides only the inner layout; the bubble view stays inside mapView.
      llHukidashi.setVisibility(View.INVISIBLE);
    }

  }

}
