/*
 * Shows the detail screen for one spot passed in the launching Intent. It fills the text rows, a
 * map pin, a star rating and a photo downloaded on a background thread. It also lets the user
 * bookmark the spot, open a web page or dial the spot's number. Stays, and any spot opened from
 * bookmarks or history, first go through one API task (facility detail or sight) whose result
 * comes back through setParseResult; other spots are shown straight from the Intent data. The
 * flags isFirstSearchShisetsuDetail and isConnectApi, with tmpRurubuSpotItem, let getShisetu and
 * getApiDataByBookMarkAndHistory tell the call that starts a task from the call that displays its
 * result, and onPause and onResume cancel and restart that task.
 */
package com.belvenor.rurubu.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.belvenor.data.BookMarkTblData;
import com.belvenor.data.HistoryTblData;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SerializableSpotItem;
import com.belvenor.database.BookMarkTbl;
import com.belvenor.database.GenreTbl;
import com.belvenor.database.HistoryTbl;
import com.belvenor.lib.RurubuApiType;
import com.belvenor.rurubu.domain.Common;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.domain.RurubuSpotParseResult;
import com.belvenor.rurubu.domain.ShisetsuDetailApiLogic;
import com.belvenor.rurubu.domain.SightApiLogic;
import com.belvenor.rurubu.domain.XmlParserTask;
import com.belvenor.util.ConvertUtil;
import com.belvenor.util.NetworkUtil;
import com.belvenor.util.StartMarkUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * スポット詳細画面
 * 
 *
 */
public class SpotDetail extends OptionMenuWithMapActivity implements XmlParserTask.ParseResultReceiver {

	private final String TAG = "rurubu.presentation";
	private final String CLASSNAME = "PhotoSearchList: ";
	
	/**
	 * Dialog ids handed to showDialog and resolved in onCreateDialog; the framework builds each
	 * dialog once per id and reuses it on later showDialog calls.
	 */
	private static final int PROGRESS_DIALOG_ID = 0;
	private static final int BOOKMARK_DIALOG_ID = 1;
	private static final int OVER_BOOKMARK_DIALOG_ID = 2;
	private static final int CONFIRM_TEL = 3;
	private static final int NOT_CONNECT_NETWORK_ID = 4;
	/**
	 * Set by onCreateDialog when it builds the progress dialog, so reportException and setDispData
	 * can check isShowing before dismissing it; null until that dialog exists.
	 */
	private ProgressDialog progressDialog;
	private BookMarkTblData mDbRegistData;
	/**
	 * Holds the item between the call that starts an API task and the call that handles its
	 * result; onResume also reads its spot id to restart a cancelled task.
	 */
	private RurubuSpotItem tmpRurubuSpotItem;
	private boolean isSight = false;
	/**
	 * True only until getShisetu has started the facility detail request for a stay opened from a
	 * list; the next getShisetu call then takes the display branch.
	 */
	private boolean isFirstSearchShisetsuDetail;
	private String mSpotId;
	private TextView mTitle;
	private ImageView mTopPhotoView;
	private MapView mapView;
	private TextView mChikuName;
	private TextView mSpotName;
	private TextView mSpotNameKana;
	private TextView mSummary;
	private TextView mAddress;
	private TextView mTel;
	private TextView mPublicTrafic;
	private TextView mCaption;
	/**
	 * The item currently on screen, set at the start of setDispData and read by the photo thread,
	 * the bookmark button, history registration and the map touch handler.
	 */
	private RurubuSpotItem mRurubuSpotItem;
	private TextView mAttributeName;
	private Button mMoreDetail;
	/**
	 * Page opened by the more-detail button; null until setDispData has built it, and the button
	 * does nothing while it is null.
	 */
	private String mMoreDetailUrl;
	private ImageButton mBookMarkBtn;
	/**
	 * Mirrors which bookmark icon changeBookMarkDisp last set.
	 */
	private boolean isDispBookMark;
	/**
	 * Last non-null phone number shown by setDispData; the confirmation dialog reads it for its
	 * text and for the dial URI.
	 */
	private String mTelNum;
	private boolean isFromBookMarkHistory;
	/**
	 * Set in onCreate for spots opened from bookmarks or history, so that the first
	 * getApiDataByBookMarkAndHistory call starts an API task and clears it; the call made with the
	 * result then merges and displays.
	 */
	private boolean isConnectApi;
	/**
	 * Large genre code that decides the stay and non-stay paths; it is compared with the stay
	 * entry of Common.getGenreCodeTable() throughout.
	 */
	private String genreCode;
	private String genreTypeName;
	/**
	 * Map centre applied again on every onResume; it starts as the Intent item's point and is
	 * replaced when setSpotItemLocation shows a point.
	 */
	private GeoPoint itemPoint;
	/**
	 * The API task last started by connectSightApi or connectApiDetail; onPause cancels it, and
	 * onResume checks its class to restart the same kind.
	 */
	private AsyncTask mTask;
	private ImageView mBtnTel;
	private ImageView mBtnMap;
	private boolean isMoveMap = false;
	/**
	 * Builds the screen from the launching Intent, reading the extras spotId, GenreType,
	 * IsFromBookMarkHistory and SerializableSpotItem. GenreType must name a GenreType constant,
	 * because valueOf throws otherwise. It then takes one of three paths: direct display, the
	 * facility detail API first, or an API call for bookmark and history entries.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.spot_detail);
        
        //ネットワーク接続の確認
        boolean isNetwork = NetworkUtil.isConnectNetWork(getApplicationContext());
        // Without a network no views are bound and no data is requested, so later methods find
        // mapView and mSpotId null; only the error dialog is shown over the hidden content.
        if(!isNetwork){
			findViewById(R.id.scrollview_detail).setVisibility(View.INVISIBLE);
			showDialog(NOT_CONNECT_NETWORK_ID);
        }else{
        	// The progress dialog stays up until setDispData's finally block or reportException
        	// dismisses it.
        	if(!isFinishing()){
        		showDialog(PROGRESS_DIALOG_ID);
        	}
	        
	        // 各部Viewオブジェクトの設定
	        mTitle = (TextView) findViewById(R.id.textview_title);
	        mTopPhotoView = (ImageView) findViewById(R.id.img_top_photo);
	        mapView = (MapView)findViewById(R.id.map);
	        // Touching the embedded map opens the full map screen instead of panning it, through
	        // the same handler as the map button.
	        mapView.setOnTouchListener(new onTouchMap());
	        mChikuName = (TextView) findViewById(R.id.textview_chiku_name);
	        mSpotName = (TextView) findViewById(R.id.textview_spot_name);
	        mSpotNameKana = (TextView) findViewById(R.id.textview_spot_name_kana);
	        mSummary = (TextView) findViewById(R.id.textview_summary);
	        mAddress = (TextView) findViewById(R.id.textview_address);
	        mTel = (TextView) findViewById(R.id.textview_tel);
	        mPublicTrafic = (TextView) findViewById(R.id.textview_public_trafic);
	        mCaption = (TextView) findViewById(R.id.textview_caption);
	        mAttributeName = (TextView) findViewById(R.id.textview_attribute);
	        mMoreDetail = (Button) findViewById(R.id.btn_more_detail);
	        mMoreDetail.setOnClickListener(new onClickMoreDetail());
	        mBookMarkBtn = (ImageButton) findViewById(R.id.img_btn_bookmark);
	        mBookMarkBtn.setOnClickListener(new onClickBookMark());
	        mTopPhotoView.setImageResource(R.drawable.img_detail_now_loading);
	
	        mBtnTel = (ImageView) findViewById(R.id.btn_tel);
	        mBtnTel.setOnTouchListener(new onTouchTel());
	        
	        mBtnMap = (ImageView) findViewById(R.id.btn_map);
	        mBtnMap.setOnTouchListener(new onTouchMap());
		    
	        // リクエスト用パラメータ取得
	        Intent intent = getIntent();
	        mSpotId = intent.getStringExtra("spotId");
	        genreTypeName = (String)intent.getCharSequenceExtra("GenreType");
	        // First guess at the genre code from the GenreType extra; for list entries it is
	        // replaced below by the code derived from the item's attribute.
	        genreCode = Common.getGenreCodeTable().get(GenreType.valueOf(genreTypeName));
	        // Only stays get the stay-specific label on the more-detail button.
	        if(GenreType.valueOf(genreTypeName) != GenreType.stay){
	        	mMoreDetail.setText(R.string.btn_more_detail_others);
	        }else{
	        	mMoreDetail.setText(R.string.btn_more_detail_stay);
	        }
	        isFromBookMarkHistory = intent.getBooleanExtra("IsFromBookMarkHistory",false);
	        
	        SerializableSpotItem sItem = new SerializableSpotItem();
	        sItem = (SerializableSpotItem)intent.getSerializableExtra("SerializableSpotItem");
			// The item arrives as a SerializableSpotItem and is turned back into a RurubuSpotItem,
			// whose point seeds itemPoint before any API result arrives.
			RurubuSpotItem item = Common.deserializeSpotItem(sItem);
			itemPoint = item.getGeoPoint();
			if(!isFromBookMarkHistory){	
				String attributeId = item.getAttributeCode();
		        // A non-empty attribute code is mapped through GenreTbl to its large genre id; an
		        // item without one is treated as a stay.
		        if(attributeId != null && !attributeId.equals("")){
		        	String largeAttributeId =  GenreTbl.getLargeAssortID(getApplicationContext(), attributeId);
		        	genreCode = largeAttributeId;
		        }else{
		        	genreCode = Common.getGenreCodeTable().get(GenreType.stay);
		        }
		        
		        // ジャンルコードに一致するジャンル種別名を取得
				Hashtable<GenreType,String> genreHashtable = Common.getGenreCodeTable();
				Set keySet = genreHashtable.keySet();
				Iterator keySetiterator = keySet.iterator();
				while (keySetiterator.hasNext()) {
				  Object key = keySetiterator.next();
				  String value = genreHashtable.get(key);
				  if(value.equals(genreCode)){
					  genreTypeName = key.toString();
					  break;
				  }
				}
		        
		        // 宿の場合
		        if(genreCode.equals(Common.getGenreCodeTable().get(GenreType.stay))){
		        	isFirstSearchShisetsuDetail = true;
		        	getShisetu(item);
		        }else{
		        	// Other genres are shown straight from the Intent data without any API call.
		        	setDispData(item);
		        }
			}else{
				// Bookmark and history entries always refresh from an API; this flag makes the
				// first getApiDataByBookMarkAndHistory call start the request.
				isConnectApi = true;
				// 宿の場合
		        if(genreCode.equals(Common.getGenreCodeTable().get(GenreType.stay))){
		        	getApiDataByBookMarkAndHistory(item,true);
		        }else{
		        	getApiDataByBookMarkAndHistory(item,false);
		        }
			}
        }
        
    }
	
	/**
	 * Refreshes the bookmark icon, which picks up changes made while another screen was in front,
	 * and centres the map again. mSpotId and mapView are null when onCreate found no network, so
	 * those steps are skipped then.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//// ブックマーク登録済の場合は登録アイコンに変更
		if(mSpotId != null){
    	    boolean ret = BookMarkTbl.hasRegistData(getApplicationContext(),mSpotId);
    	    changeBookMarkDisp(ret);
		}

		if(mapView != null){
		    mapView.requestLayout();
		    mapView.getController().setCenter(itemPoint);
		}

		// Starts again the API task that onPause cancelled.
		if(mTask != null && mTask.isCancelled()){
			// The flags were cleared when the first task started, so the result of the restarted
			// task goes straight to the display branch of getShisetu or
			// getApiDataByBookMarkAndHistory.
			if(mTask instanceof SightApiLogic){
				connectSightApi(tmpRurubuSpotItem.getSpotId());
			}else{
				connectApiDetail(tmpRurubuSpotItem.getSpotId());
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Cancels a pending API task so its result does not arrive after the screen has left the
		// foreground; onResume starts it again.
		if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED){
			// After cancel, isCancelled reports true, which is the condition onResume checks.
			mTask.cancel(true);
		}
	}
	
	/**
	 * 観光スポット詳細APIの呼び出し
	 */
	private void connectSightApi(String spotId) {
		
		// Passes this activity, a ParseResultReceiver, to the task; mTask is set before execute so
		// that onPause can cancel it.
		SightApiLogic logic = new SightApiLogic(this);
		mTask = logic;	
		logic.setSpotDetail(spotId);
		logic.setContext(getApplicationContext());
		// Uses genreTypeName, which onCreate set either from the Intent or from the reverse
		// lookup.
		logic.setGenreType(GenreType.valueOf(genreTypeName));
		logic.execute();
		
	}
	
	/**
	 * 詳細APIコール 呼び出し(Rurubu施設詳細API:shisetsu_detail)
	 */
	private void connectApiDetail(String spotId) {
	
		ShisetsuDetailApiLogic logicDetail = new ShisetsuDetailApiLogic(this);
		// Kept in mTask so that onPause can cancel it and onResume can tell it apart from a sight
		// task.
		mTask = logicDetail;
		logicDetail.setMapSpotParams(spotId);
		logicDetail.setRurubuApiType(RurubuApiType.shisetsuDetail);
		logicDetail.execute();
		
	}
	
	/**
	 * Receives the parsed API result; only the first spot of the first result is used. Stays
	 * opened from a list go back to getShisetu; stays from bookmarks or history and every non-stay
	 * result go to getApiDataByBookMarkAndHistory. Both calls take their display branch because
	 * their flags were cleared when the request started. A null result is ignored and leaves the
	 * progress dialog showing.
	 */
	@Override
	public void setParseResult(List<RurubuSpotParseResult> result) {
		// 画面表示
		if(result != null){
			// 宿の場合
			if(genreCode.equals(Common.getGenreCodeTable().get(GenreType.stay))){
				RurubuSpotItem data = result.get(0).getSpotList().get(0);
				if(isFromBookMarkHistory){
					this.getApiDataByBookMarkAndHistory(data,true);
				}else{
					this.getShisetu(data);
				}
			}else{
				RurubuSpotItem data = result.get(0).getSpotList().get(0);
				this.getApiDataByBookMarkAndHistory(data,false);
			}
		}
	}
	
	/**
	 * Called when the API task fails: removes the progress dialog if it is up and shows the
	 * network error, skipping the dialog while the activity is finishing, as onCreate does.
	 */
	@Override
	public void reportException(Exception e) {
		// プログレス表示を消す
		if(progressDialog != null && progressDialog.isShowing()){
			dismissDialog(PROGRESS_DIALOG_ID);
		}
		if(!isFinishing()){
			showDialog(NOT_CONNECT_NETWORK_ID);
		}
	}
	
	/**
	 * Two-step handler for stays opened from a list. The first call keeps the Intent item and
	 * requests its facility detail. The second takes only the address from the detail result,
	 * labels the kept item with the stay attribute name and shows it, so every other field comes
	 * from the Intent item.
	 */
	private void getShisetu(RurubuSpotItem data){
		// 1回目
		if(isFirstSearchShisetsuDetail){
			tmpRurubuSpotItem = data;
			connectApiDetail(tmpRurubuSpotItem.getSpotId());
			isFirstSearchShisetsuDetail = false;
		}
		// 2回目
		else{
			tmpRurubuSpotItem.setAddress(data.getAddress());
			tmpRurubuSpotItem.setAttributeName(getString(R.string.genre_type_stay_name));
			setDispData(tmpRurubuSpotItem);
		}
	}
	
	/**
	 * Two-step handler for entries from bookmarks or history. The first call keeps the stored item
	 * and starts the facility detail task for stays or the sight task otherwise. The second
	 * receives the fresh API item and copies the stored photo bytes, review average and area code
	 * onto it when they are non-null, so those values come from the stored item whenever it has
	 * them. It then displays the fresh item.
	 */
	private void getApiDataByBookMarkAndHistory(RurubuSpotItem data,boolean isStay){
		if(isConnectApi){
			tmpRurubuSpotItem = data;
			if(isStay){
				connectApiDetail(tmpRurubuSpotItem.getSpotId());
			}else{
				tmpRurubuSpotItem.setAttributeName(getString(R.string.genre_type_stay_name));
				connectSightApi(tmpRurubuSpotItem.getSpotId());
			}
			isConnectApi = false;
		}else{
			if(tmpRurubuSpotItem.getPhotoByte() != null){
				data.setPhotoByte(tmpRurubuSpotItem.getPhotoByte());
			}
			if(tmpRurubuSpotItem.getReviewAverage() != null){
				data.setReviewAverage(tmpRurubuSpotItem.getReviewAverage());
			}
			if(tmpRurubuSpotItem.getArea2Code() != null){
				data.setArea2Code(tmpRurubuSpotItem.getArea2Code());
			}
			if(isStay){
				data.setAttributeName(getString(R.string.genre_type_stay_name));
			}
			setDispData(data);
		}
	}
	
	/**
	 * Fills every view from one item and finishes the load: it starts the photo download, sets the
	 * text rows and map, builds the more-detail URL, refreshes the bookmark icon and writes the
	 * history entry. Any exception stops the remaining steps silently, and the finally block
	 * always removes the progress dialog. A null item does nothing and leaves the dialog up.
	 */
	public void setDispData(RurubuSpotItem result){
		if(result != null){
	        try{
				// スポットID,ジャンルコードでViewオブジェクトの設定
				mRurubuSpotItem = result;
				// タイトル
				mTitle.setText(mRurubuSpotItem.getTitle());
				
		        // 詳細写真の取得
				if(isFromBookMarkHistory){
					mTopPhotoView.setImageResource(R.drawable.img_detail_now_loading);
			        // Created on the UI thread, so the posted runnables update mTopPhotoView on
			        // that thread while the download runs on the new one.
			        final Handler handler = new Handler();
			        // httpでの通信なのでスレッド処理で処理する
					new Thread(new Runnable(){
							public void run(){
								// 画像が取得できなかった場合は他取得処理はしない
								if((mRurubuSpotItem.getImageUrl() == null || mRurubuSpotItem.getImageUrl().equals(""))){
									handler.post(new Runnable(){
										public void run(){
											mTopPhotoView.setImageResource(R.drawable.img_detail_no_image);
										}
									});
								}else{
									// 写真のBitmap情報
									final Drawable imgDrawable = getDrawable(mRurubuSpotItem.getImageUrl());
									if(imgDrawable != null){
										// Drawable→Bitmap→byte変換
										Bitmap bitmap = ((BitmapDrawable)imgDrawable).getBitmap();
										ByteArrayOutputStream os=new ByteArrayOutputStream();
										//圧縮率100で常に圧縮しない
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
										//バイト配列を取得
										byte[] bitmapdata = os.toByteArray();
										mRurubuSpotItem.setPhotoByte(bitmapdata);
									}
									handler.post(new Runnable() {
										public void run() {
											// 画像が取得できた場合
											if(imgDrawable != null){
												mTopPhotoView.setImageDrawable(imgDrawable);
											}
											// 画像が取得できなかった場合
											if((mRurubuSpotItem.getImageUrl() == null ||
													(mRurubuSpotItem.getImageUrl() != null && mRurubuSpotItem.getImageUrl().equals("")))
													|| imgDrawable == null){
												// A null drawable means the download or decoding
												// failed, so the loading placeholder is replaced by
												// the no-image picture.
												mTopPhotoView.setImageResource(R.drawable.img_detail_no_image);
											}
										}
									});								
									
								}
							}
					}).start();
				}else{
					// Same download as the branch above.
					mTopPhotoView.setImageResource(R.drawable.img_detail_now_loading);
			        final Handler handler = new Handler();
			        // httpでの通信なのでスレッド処理で処理する
					new Thread(new Runnable(){
						public void run(){
							// 画像が取得できなかった場合は他取得処理はしない
							if((mRurubuSpotItem.getImageUrl() == null || mRurubuSpotItem.getImageUrl().equals(""))){
								handler.post(new Runnable(){
									public void run(){
										mTopPhotoView.setImageResource(R.drawable.img_detail_no_image);
									}
								});
							}else{
								// 写真のBitmap情報
								final Drawable imgDrawable = getDrawable(mRurubuSpotItem.getImageUrl());
								if(imgDrawable != null){
									// Drawable→Bitmap→byte変換
									Bitmap bitmap = ((BitmapDrawable)imgDrawable).getBitmap();
									ByteArrayOutputStream os=new ByteArrayOutputStream();
									//圧縮率100で常に圧縮しない
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
									//バイト配列を取得
									byte[] bitmapdata = os.toByteArray();
									mRurubuSpotItem.setPhotoByte(bitmapdata);
								}
								
								handler.post(new Runnable() {
									public void run() {
										// 画像が取得できた場合
										if(imgDrawable != null){
											mTopPhotoView.setImageDrawable(imgDrawable);
										}
										// 画像が取得できなかった場合
										if((mRurubuSpotItem.getImageUrl() == null ||
												(mRurubuSpotItem.getImageUrl() != null && mRurubuSpotItem.getImageUrl().equals("")))
												|| imgDrawable == null){
											mTopPhotoView.setImageResource(R.drawable.img_detail_no_image);
										}
									}
								});
								
							}
						}
					}).start();
				}
				
				// 概要
				if(mRurubuSpotItem.getCaption() != null && !mRurubuSpotItem.getCaption().equals("")){
					mCaption.setText(mRurubuSpotItem.getCaption());
				}else{
					// An empty caption hides its view instead of leaving a blank gap.
					mCaption.setVisibility(View.GONE);
				}
				
				// Recomputed from genreCode; it hides the phone row, renames the traffic title and
				// switches the more-detail URL format.
				boolean isStay = false;
				if(genreCode.equals(Common.getGenreCodeTable().get(GenreType.stay))){
					isStay = true;
				}
				
				// スター
				LinearLayout starLayout = (LinearLayout)findViewById(R.id.liner_start);
				StartMarkUtil.setStarMark(getApplicationContext(),mRurubuSpotItem.getReviewAverage(),starLayout,mRurubuSpotItem.getGenreType());
				
				// 地図情報
				setSpotItemLocation(mRurubuSpotItem);
		
				// 地区名
				mChikuName.setText(mRurubuSpotItem.getChikuName());
				
				// スポット名
				mSpotName.setText(mRurubuSpotItem.getTitle());
				
				// スポット名カナ
				mSpotNameKana.setText(mRurubuSpotItem.getTitleKana());
				
				// 属性名
				mAttributeName.setText(mRurubuSpotItem.getAttributeName());
				
				// 概要
				mSummary.setText(mRurubuSpotItem.getSummary());
				
				// 住所
				mAddress.setText(mRurubuSpotItem.getAddress());
				
				// 電話
				if(isStay){
					// Stays never show a phone row, and mTelNum is not set for them here.
					RelativeLayout relativeTel = (RelativeLayout)findViewById(R.id.row_tel);
					relativeTel.setVisibility(View.GONE);
					// セパレータ
					View lineTel = findViewById(R.id.line_tel);
					lineTel.setVisibility(View.GONE);
				}else{
					// Joins the inquiry name, number and note, skipping any that are null, and
					// ends each with a line break. For example, a name and a number with no note
					// give two lines, each ending in a break; the last break is cut off below.
					StringBuffer str = new StringBuffer();
					// nullの場合空白の行が表示されるため回避
					String inquiryName = mRurubuSpotItem.getInquiryName();
					String tel = mRurubuSpotItem.getTel();
					String telAnnotation = mRurubuSpotItem.getTelAnnotation();
					if(inquiryName != null){
						str.append(inquiryName + "\n");
					}
					if(tel != null){
						str.append(tel + "\n");
						mTelNum = tel;
					}
					if(telAnnotation != null){
						str.append(telAnnotation + "\n");
					}
					String strTel = str.toString();
					 
					// The row is shown only for a non-empty number. Cutting the last character is
					// sound because a non-null tel makes the buffer end with a line break.
					if(tel != null && tel.toString()!= null && !tel.toString().equals("")){
						mTel.setText(strTel.substring(0,strTel.length() - 1));
					}else{
						RelativeLayout rowTel = (RelativeLayout)findViewById(R.id.row_tel);
						rowTel.setVisibility(View.GONE);
						// セパレータ
						View lineTel = findViewById(R.id.line_tel);
						lineTel.setVisibility(View.GONE);
					}
				}
		
				// 交通
				if(mRurubuSpotItem.getTraffic1() != null){
					// For stays, the title of the traffic row is replaced with the
					// detail_title_trafic string.
					if(isStay){
						TextView traficTitle = (TextView)findViewById(R.id.textview_title_public_transport);
						traficTitle.setText(getString(R.string.detail_title_trafic));
					}
					mPublicTrafic.setText(mRurubuSpotItem.getTraffic1());
				}else{
					RelativeLayout rowPublicTrafic = (RelativeLayout)findViewById(R.id.row_public_transport);
					rowPublicTrafic.setVisibility(View.GONE);
					// セパレータ
					View linePublicTransPort = findViewById(R.id.line_public_transport);
					linePublicTransPort.setVisibility(View.GONE);
				}
				
				// もっと詳しい
				String moreUrl;
				// Stay pages are built from the hotel base URL: the first four characters of the
				// spot id, a percent-encoded vertical bar (%7c), the rest of the id, and the area
				// code as ken. For example, id "12345678" with area code "13" appends
				// "1234%7c5678&ken=13". An id shorter than four characters makes substring throw,
				// and the catch then skips the remaining steps.
				if(isStay){
					String shisetsuId = mRurubuSpotItem.getSpotId();
					String kenCD = mRurubuSpotItem.getArea2Code();
					StringBuffer moreUrlBuffer = new StringBuffer();
					String hotelUrl =  getString(R.string.url_hotel);
					moreUrlBuffer.append(hotelUrl);
					moreUrlBuffer.append(shisetsuId.substring(0,4));
					moreUrlBuffer.append("%7c");
					moreUrlBuffer.append(shisetsuId.substring(4));
					moreUrlBuffer.append("&ken=");
					moreUrlBuffer.append(kenCD);
					moreUrl = moreUrlBuffer.toString();
				}else{
					moreUrl = mRurubuSpotItem.getRurubuUrl();
				}
				mMoreDetailUrl = moreUrl;
				
				//// ブックマーク登録済の場合は登録アイコンに変更
			    boolean ret = BookMarkTbl.hasRegistData(getApplicationContext(),mSpotId);
			    changeBookMarkDisp(ret);
			    
			    // 履歴登録
			    registHistory();
			    
		        }catch(Exception e){
		    	// 何もしない
			}
			finally{
				// プログレス表示を消す
				if(progressDialog != null && progressDialog.isShowing()){
					dismissDialog(PROGRESS_DIALOG_ID);
				}
			}
		}
	}
	
	/**
	 * Toggles the bookmark for mSpotId. Removing it switches the icon off unless the delete
	 * throws. Adding it is refused with the over-limit dialog when the table already holds the
	 * maximum from bookmark_max_regist_count, or when the insert reports failure. Any other
	 * exception is swallowed and leaves the icon unchanged.
	 */
	class onClickBookMark implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			try{
				boolean hasData = BookMarkTbl.hasRegistData(getApplicationContext(),mSpotId);
				// 登録されているならブックマーク解除
				if(hasData){
					try {
						BookMarkTbl.deleteOnlyOne(getApplicationContext(),mSpotId);
					} catch (Exception e) {
						return;
					}
					changeBookMarkDisp(false);
				}// 登録されていないならブックマーク登録
				else{
					
					// ブックマークの登録数をオーバーしている場合
					int count = BookMarkTbl.getRegistCount(getApplicationContext());
					int maxCount = Integer.parseInt(getString(R.string.bookmark_max_regist_count));
					// For example, with a maximum of 50 and 50 rows saved, count >= maxCount
					// blocks the insert before anything is built.
					if(count >= maxCount){
						if(!isFinishing()){
							showDialog(OVER_BOOKMARK_DIALOG_ID);
						}
						return;
					}
					
					// Each optional field is copied only when non-null; the area code is stored as
					// an int, so a non-numeric code throws and the outer catch drops the bookmark.
					mDbRegistData = new BookMarkTblData();
					mDbRegistData.setSpotId(mSpotId);
					if(mRurubuSpotItem.getTitle() != null){
						mDbRegistData.setSpotName(mRurubuSpotItem.getTitle());
					}
					if(mRurubuSpotItem.getChikuName() != null){
						mDbRegistData.setAreaName(mRurubuSpotItem.getChikuName());
					}
					if(mRurubuSpotItem.getArea2Code() != null){
						mDbRegistData.setArea2Code(Integer.parseInt(mRurubuSpotItem.getArea2Code()));
					}
					if(mRurubuSpotItem.getReviewAverage() != null){
						mDbRegistData.setReview(mRurubuSpotItem.getReviewAverage());
					}
					if(mRurubuSpotItem.getImageUrl() != null){
						// The image bytes are fetched again from the item's URL through
						// ConvertUtil.loadByte instead of being taken from the displayed photo.
						byte[] byteImage = ConvertUtil.loadByte(mRurubuSpotItem.getImageUrl());
						mDbRegistData.setBlob(byteImage);						
					}
					if(mRurubuSpotItem.getGenreType() != null){
						mDbRegistData.setLargeAssortID(mRurubuSpotItem.getGenreType().getCode());	
					}
					if(mRurubuSpotItem.getAttributeName() != null){
						mDbRegistData.setAttributeName(mRurubuSpotItem.getAttributeName());
					}

					// 登録したとき現在日時
					Date date = new Date();
					// Registration time as local time text in year/month/day hour:minute:second
					// form, using a 24-hour clock.
					SimpleDateFormat sdf = 
					    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String registDate = sdf.format(date); //取得した日付を指定したフォーマットに変更
					
					mDbRegistData.setRegistDate(registDate);
					
					// 更新処理
					boolean ret = BookMarkTbl.insertBookMark(getApplicationContext(),mDbRegistData);
					if(ret){
						changeBookMarkDisp(true);
					}else{
						showDialog(OVER_BOOKMARK_DIALOG_ID);
					}
				}
			}catch(Exception e){}
		}
	}
	/**
	 * Opens mMoreDetailUrl with ACTION_VIEW, which hands it to whatever app handles the URL; it
	 * does nothing before setDispData has built the URL.
	 */
	class onClickMoreDetail implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(mMoreDetailUrl != null){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMoreDetailUrl));
				startActivity(intent);
			}
		}
	}
	
	/**
	 * ブックマーク画像の切り替え
	 * @param isDisp
	 */
	private void changeBookMarkDisp(boolean isDisp){
		if(isDisp){
			mBookMarkBtn.setImageResource(R.drawable.img_detail_bookmark_on);
    		isDispBookMark = true;
		}else{
			mBookMarkBtn.setImageResource(R.drawable.img_detail_bookmark_off);
			isDispBookMark = false;
		}
	}
	
	
	/**
	 * 画像取得
	 * @param url
	 * @return
	 */
	private Drawable getDrawable(String url)
	{
	
	    // HttpGetを使用します
	    HttpGet httpRequest = new HttpGet(url);
	    // DefaultHttpClientを使用します
	    HttpClient httpclient = new DefaultHttpClient();
	    // Downloads the image at url and decodes it to a Drawable; it is called only from the
	    // photo threads in setDispData. Returns null when the request, buffering or decoding
	    // throws, or when the data cannot be decoded as an image.
	    Drawable drawImage = null;    
	    try 
	    { 
	    
	        // リクエストを実行します
	        HttpResponse response = httpclient.execute(httpRequest); 
	        // httpEntityを取得します
	        HttpEntity entity = response.getEntity();
	        // BufferedHttpEntityクラスでラップします
	        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	        // BufferedHttpEntityのgetContentメソッドでストリームを取得します
	        InputStream instream = bufHttpEntity.getContent();
	        //Drawable型に変換します。
	        drawImage=Drawable.createFromStream(instream, "src");
	        // inputストリームを解放します 
	        instream.close();
	    
	    } catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
		// Placed after the catch, so the client's connections are shut down on both the success
		// and the failure path.
		httpclient.getConnectionManager().shutdown();
		return drawImage;
	
	}
	
	
	/**
	 * ダイアログの生成
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each dialog the first time its id is shown; the framework keeps it for later
		// showDialog calls, so the phone dialog keeps the number it had when it was first built.
		Dialog dialog = null;
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case NOT_CONNECT_NETWORK_ID:
			builder.setPositiveButton(getString(R.string.dialog_ok), null);
			builder.setMessage(R.string.alert_not_connect_network);
			dialog = builder.create();
			break;	
		case BOOKMARK_DIALOG_ID:
		{
			builder.setPositiveButton(getString(R.string.dialog_ok), null);
			builder.setMessage(R.string.alert_bookmark);
			dialog = builder.create();
		}
			break;
		case OVER_BOOKMARK_DIALOG_ID:
		{
			builder.setPositiveButton(getString(R.string.dialog_ok), null);
			builder.setTitle("ブックマークの保存に失敗しました。");
			builder.setMessage("ブックマーク可能な件数を超えているか、容量が不足しています。\n不要なブックマークを削除して再度保存してください。");
			dialog = builder.create();
		}
			break;			
		case PROGRESS_DIALOG_ID:
		{
			// プログレスダイアログなのでDismissを取得できるように
			// プロパティでProgressDialog型で保持する
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.connecting));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = progressDialog;
		}
			break;
		// 電話確認ダイアログ
		case CONFIRM_TEL:
			{
				// The message shows the number above the confirmation text.
				String confirmBodyText = mTelNum + "\n" + getString(R.string.detail_confirm_tel);
				builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						dialog.dismiss();
						if(mTelNum != null){
							// Hyphens are removed before the URI is built, so 03-1234-5678 becomes
							// tel:0312345678; ACTION_DIAL only opens the dialer with the number
							// filled in and does not place the call.
							String num = mTelNum.replace("-","");
							String telStr = "tel:" + num;
						    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telStr));
						    startActivity(intent);
						}
					}
				});
				builder.setNegativeButton(getString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}	
					});
				builder.setMessage(confirmBodyText);
				dialog = builder.create();
			}
			break;
		}
		
		return dialog;
	}
	
	/**
	 * 履歴登録
	 */
	private boolean registHistory(){
		// Writes the displayed spot to the history table and returns whether all steps completed;
		// any exception, such as a non-numeric area code, is swallowed and gives false. When the
		// table already holds history_regist_max_count rows, the oldest entry is deleted first:
		// with a limit of 30 and 30 rows, one is removed before the insert, keeping the count at
		// 30. An existing entry for mSpotId is updated with a fresh date; otherwise a new row is
		// inserted.
		boolean registered = false;
		try{
		// 履歴登録
	    int maxCnt = Integer.parseInt(getString(R.string.history_regist_max_count));
	    int registCount = HistoryTbl.getRegistCount(getApplicationContext());
	    
	    // 履歴登録数を超えている場合は
	    // 最古の履歴を削除
	    if(registCount >= maxCnt){
	    	String oldSpotID = HistoryTbl.getOldestHistorySpotID(getApplicationContext());
	    	HistoryTbl.deleteOnlyOne(getApplicationContext(),oldSpotID);
	    }
	    
	    boolean hasData = HistoryTbl.hasRegistData(getApplicationContext(),mSpotId);
	    
		HistoryTblData historyData = new HistoryTblData();
		historyData.setSpotId(mSpotId);
		if(mRurubuSpotItem.getTitle() != null){
			historyData.setSpotName(mRurubuSpotItem.getTitle());
		}
		if(mRurubuSpotItem.getChikuName() != null){
			historyData.setAreaName(mRurubuSpotItem.getChikuName());
		}
		if(mRurubuSpotItem.getArea2Code() != null){
			historyData.setArea2Code(Integer.parseInt(mRurubuSpotItem.getArea2Code()));
		}
		if(mRurubuSpotItem.getReviewAverage() != null){
			historyData.setReview(mRurubuSpotItem.getReviewAverage());
		}
		// Entries opened from a list fetch the image bytes from the item's URL; entries from
		// bookmarks or history reuse the photo bytes already on the item.
		if(!isFromBookMarkHistory){
			if(mRurubuSpotItem.getImageUrl() != null){
				byte[] byteImage = ConvertUtil.loadByte(mRurubuSpotItem.getImageUrl());
				historyData.setBlob(byteImage);						
			}
		}else{
			if(mRurubuSpotItem.getPhotoByte() != null){	
				historyData.setBlob(mRurubuSpotItem.getPhotoByte());
			}
		}
		if(mRurubuSpotItem.getGenreType() != null){
			historyData.setLargeAssortID(mRurubuSpotItem.getGenreType().getCode());	
		}
		if(mRurubuSpotItem.getAttributeName() != null){
			historyData.setAttributeName(mRurubuSpotItem.getAttributeName());
		}
		// 登録したとき現在日時
		Date date = new Date();
		SimpleDateFormat sdf = 
		    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String registDate = sdf.format(date); //取得した日付を指定したフォーマットに変更
		
		historyData.setRegistDate(registDate);
		
		// 更新処理
		if(hasData){
			HistoryTbl.update(getApplicationContext(),historyData);
		}else{
			HistoryTbl.insertHistory(getApplicationContext(),historyData);
		}
		registered = true;
		}catch(Exception e){}
		return registered;
	}
	
	/**
	 *  地図表示用処理
	 *  スポット地図情報を設定
	 * @param item
	 */
	private void setSpotItemLocation(RurubuSpotItem item){
		// Without a point, the map keeps its previous centre and shows no pin.
		if(item.getGeoPoint() != null){
			// 緯度経度情報がある場合は設定
			GeoPoint gp = item.getGeoPoint();
			// onResume centres the map on this point again.
			itemPoint = gp;
			
	        //MapControllerを取得
	        MapController controller = mapView.getController();
	        //緯度経度点をセット
			controller.setCenter(gp);
			// Zoom level 15 on the Google Maps scale, where larger numbers show a closer view.
			controller.setZoom(15);
			
			List<RurubuSpotItem> itemList = new ArrayList<RurubuSpotItem>();
			itemList.add(item);
			
			createPin(itemList,item.getGenreType());
		}
	}
	
	/**
	 * Replaces every overlay on the map with one pin overlay for the given items, using the
	 * genre's pin colour scaled to a 40 dp square. Items that share a GeoPoint are grouped under
	 * one GeoPointManager so they share one pin position, and an item without a genre takes the
	 * one passed in.
	 */
	private void createPin(List<RurubuSpotItem> items,GenreType genreType){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getPinImageId(genreType));
		// 40 dp converted to pixels, so the pin keeps the same physical size at any screen
		// density.
		int pinSize = Common.convertDipToPix(this, 40);
		bitmap = Bitmap.createScaledBitmap(bitmap, pinSize, pinSize, true);
		Drawable pin = new BitmapDrawable(bitmap);
		SpotItemizedOverlay pinOverlay = new SpotItemizedOverlay(this,pin,null,this);
		// すべてクリア
		mapView.getOverlays().clear();
		mapView.getOverlays().add(pinOverlay);
		
		for(int i=0;i<items.size();i++){
			if(items.get(i).getGenreType() == null)items.get(i).setGenreType(genreType);
			pinOverlay.addRurubuSpotItem(items.get(i));
			
			boolean isContaints = false;
			// Searches the overlay's managers for one with an equal point; each match gets the
			// item added.
			for(int y = 0; y < pinOverlay.getGeoPointManagerList().size();y++){
				if(pinOverlay.getGeoPointManagerList().get(y).getGeoPoint().equals(items.get(i).getGeoPoint())){
					isContaints = true;
					pinOverlay.addGPMRurubuSpotItem(y,items.get(i));
				}
			}
			
			// With no match, a new manager is appended and the item goes to the last index, which
			// is that new manager.
			if(!isContaints){
				pinOverlay.addGeoPointManager(new Common.GeoPointManager(items.get(i).getGeoPoint()));
				pinOverlay.addGPMRurubuSpotItem(pinOverlay.getGeoPointManagerList().size()-1,items.get(i));	
			}
		}
		
		// Redraws the map so the new overlay appears.
		mapView.invalidate();
	}
	
	// ピン画像
	private int getPinImageId(GenreType genreType){
		// Maps each genre to its pin drawable; green is also the fallback for a genre the switch
		// does not list.
		int id = R.drawable.icon_green;
		switch(genreType){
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
	 * 地図押下
	 *
	 */
	class onTouchMap implements View.OnTouchListener {

		/**
		 * Opens the Map screen for the displayed item on each touch event it receives. SINGLE_TOP
		 * stops a second Map from being created while one is already on top, and returning false
		 * lets the touched view handle the event too. Failures to start the activity are ignored.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isMoveMap = true;
			
			Intent intent = new Intent(getApplicationContext(), Map.class);
			intent.putExtra("MapType", Map.MAP_TYPE_FROM_DETAIL);
			SerializableSpotItem sItem = new SerializableSpotItem(mRurubuSpotItem);
			intent.putExtra("SerializableSpotItem", sItem);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			// 既に最前面にある場合は新たに生成しない
			try{
				startActivity(intent);
			}catch(Exception e){
				
			}
			return false;
		}
	}
	
	/**
	 * 電話押下
	 *
	 */
	class onTouchTel implements View.OnTouchListener {

		/**
		 * Each touch event on the phone button shows the confirmation dialog; returning false lets
		 * the button handle the event as well.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showDialog(CONFIRM_TEL);
			return false;
		}
	}
	
}
