/*
 * Shows the saved bookmarks as a table and deletes them on request: all of them, one spot, or
 * everything under a two-digit area code, each after a confirm dialog. onResume reloads the rows
 * from BookMarkTbl into itemList, converts each to a RurubuSpotItem and hands the list, together
 * with this activity, to BookMarkHistoryUtil.addTextList for drawing. The spot and area deletes
 * first store their key in a field and then open a managed dialog whose OK handler reads that
 * field. Every OK handler deletes, then finishes and restarts this activity with its own intent,
 * so the next onResume redraws from the database.
 */
package com.belvenor.rurubu.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvenor.data.BookMarkTblData;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.database.BookMarkTbl;
import com.belvenor.rurubu.domain.DeleteCallBack;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.util.BookMarkHistoryUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkList extends OptionMenuActivity implements DeleteCallBack {
	
    /** 表示するアイテムリスト */
	private List<RurubuSpotItem> itemList;
	
	/** ログ出力用：プロジェクト名 */
	private final String TAG = "rurubu.presentation";
	
	/** ログ出力用：クラス名 */
	private final String CLASSNAME = "BookmarkList: ";
	
	/** スポットID */
	private String spotId;
    
    /** エリアコード2けた */
	private String Area2Code;
    
    /** 画面横幅を入れるための変数 */
    private Display display = null;

	/** 「全削除」ボタン */
    private Button btnAllClear;
    
    /** テーブルレイアウト */
    private TableLayout tblTextList;
    
    /** ブックマークを表示するエリアレイアウト */
    private LinearLayout textlist;
    
    /** データ０件のレイアウト */
	private LinearLayout llNone;
	
	/** データ０件のメッセージを表示するテキストビュー */
	private TextView textNoData;
	
    /** DialogID 全削除**/
	private static final int ALL_DELETE_DIALOG_ID = 0;

	/** DialogID 個別削除**/
    private static final int DELETE_SPOT_DIALOG_ID = 1;
    
    /** DialogID エリア2より先削除**/
	private static final int DELETE_AREA2_DIALOG_ID = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarklist);

        btnAllClear = (Button) findViewById(R.id.btn_trash);
        textlist = (LinearLayout) findViewById(R.id.layout_textlist);
        tblTextList = (TableLayout) findViewById(R.id.tbl_bookmark_textlist);
        // The default display is used only as an argument to addTextList in onResume.
        display = getWindowManager().getDefaultDisplay();
        
        llNone = (LinearLayout) findViewById(R.id.layout_regist_no_data);
        textNoData = (TextView) findViewById(R.id.text_no_data);
        
        //タイトル
    	TextView title = (TextView)findViewById(R.id.bookmark_title);
    	title.setText(getString(R.string.bookmark_list_title));
    	
    	//全削除ボタン
        btnAllClear.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// showDialog is skipped once the activity is finishing, for example after an OK
				// handler has already called finish.
				if (!isFinishing()){
		        	showDialog(ALL_DELETE_DIALOG_ID);
		        }
			}
		});
	}
	
	@Override
	protected void onResume() {
    	// This runs on every return to the screen, including the restart after a delete, so the
    	// table is emptied before rows are added again; without that, each resume would append a
    	// second copy of every bookmark.
    	super.onResume();

    	//既読のリストをクリア
        tblTextList.removeAllViews();
    	
    	//ブックマークリストを取得
    	getBookmarkListFromDb();
    	
    	//データなしの場合
		if(itemList.isEmpty()) {
			//データなしのラベルを表示
			btnAllClear.setVisibility(Button.GONE);
			// GONE, rather than INVISIBLE, takes the list area out of the layout so the no-data
			// message can take its place.
			textlist.setVisibility(LinearLayout.GONE);
			llNone.setVisibility(LinearLayout.VISIBLE);
			textNoData.setVisibility(TextView.VISIBLE);
			textNoData.setText(getString(R.string.bookmark_no_data));
		} else {
			// The button and list area are shown again, as a list that was empty may have gained
			// bookmarks on another screen.
			btnAllClear.setVisibility(Button.VISIBLE);
			textlist.setVisibility(LinearLayout.VISIBLE);
			llNone.setVisibility(LinearLayout.GONE);
	    }

    	
        //リスト表示処理
    	BookMarkHistoryUtil.addTextList(TAG, CLASSNAME, this, tblTextList, itemList, display, this);
	}

	/**
	 * Each call replaces itemList with a fresh list, so the rows match only what BookMarkTbl
	 * returns now; an empty table gives an empty list, which onResume turns into the no-data view.
	 */
	private void getBookmarkListFromDb() {
		//ブックマークリスト
		itemList = new ArrayList<RurubuSpotItem>();
		
		List<BookMarkTblData> DbList = BookMarkTbl.getBookMarkList(getApplicationContext());
		for (BookMarkTblData data : DbList) {
			
			//データBeanを表示用Beanオブジェクトへ変換
			RurubuSpotItem convertdata = new RurubuSpotItem();

			convertdata.setSpotId(data.getSpotId());						//スポットID
			convertdata.setTitle(data.getSpotName());						//タイトル
			// The area code is zero-padded to two digits, so 5 becomes "05" and 12 stays "12";
			// clearBookmarkArea2Code strips this padding again before it deletes.
			convertdata.setArea2Code(String.format("%02d", Integer.valueOf(data.getArea2Code())));	//エリアコード２けた
			convertdata.setChikuName(data.getAreaName());					//エリア名
			convertdata.setPhotoByte(data.getBlob());						//写真
			convertdata.setReviewAverage(data.getReview());					//口コミ平均点
			convertdata.setAttributeName(data.getAttributeName());			//属性名
			convertdata.setGenreType(GenreType.codeOf(data.getLargeAssortID()));		//アイコンのタイプ
			
			itemList.add(convertdata);
			
		}
	}

	
	/**
	 * The ID is stored in spotId before showDialog because the OK handler built in onCreateDialog
	 * reads the field when it is clicked, not when it is built. showDialog reuses the first dialog
	 * created for an ID, so this field is the only way a later call can change which spot gets
	 * deleted.
	 */
	public void showDeleteSpotDialog(String spotId) {

		this.spotId = spotId;
		if (!isFinishing()){
        	showDialog(DELETE_SPOT_DIALOG_ID);
        }
	}
	
	/**
	 * This uses the same pattern as showDeleteSpotDialog, with Area2Code as the shared field that
	 * the OK handler reads.
	 */
	public void showDeleteArea2Dialog(String area2code) {
		
		this.Area2Code = area2code;
		if (!isFinishing()){
			showDialog(DELETE_AREA2_DIALOG_ID);
		}
	}
	
	/**
	 * ブックマーク_全削除処理
	 */
	private void clearAllBookmark(){
		
		//ブックマークリスト
		itemList = new ArrayList<RurubuSpotItem>();
		
		// If deleteAll throws, the method returns before the table is cleared; the OK handler
		// restarts the activity either way, so the redraw shows whatever rows remain.
		try{	
			BookMarkTbl.deleteAll(getApplicationContext());
		} catch (Exception e) {
			return;
		}
		
		//既読のリストをクリア
        tblTextList.removeAllViews();
		
		return;
	}
	
	/**
	 * ブックマーク_個別削除処理
	 * @param 削除対象のスポットID
	 * @return ブックマーク個別削除の成否
	 */
	private boolean clearBookmarkSpotID(String mSpotID){
		
		//ブックマークリスト
		itemList = new ArrayList<RurubuSpotItem>();
		
		// Returns false when deleteOnlyOne throws, leaving the table as it is, and true only after
		// the delete call completes.
		try{		
			BookMarkTbl.deleteOnlyOne(getApplicationContext(), mSpotID);	
		}
		catch (Exception e) {
			return false;
		}
		
		//既読のリストをクリア
        tblTextList.removeAllViews();
		
		return true;
	}
	
	/**
	 * ブックマーク_エリア2コードより先以下を削除処理
	 * @param エリア2コード
	 * @return 成否
	 */
	private boolean clearBookmarkArea2Code(String area2Code){
		
		 // Parsing and reprinting removes the zero padding added in getBookmarkListFromDb: "05"
		 // becomes 5 and then "5", so deleteArea2Code gets the code without a leading zero. A
		 // non-numeric code throws NumberFormatException here, outside the try.
		 int area2 = Integer.parseInt(area2Code);
		 String strInput = Integer.toString(area2);
    	try{		
			BookMarkTbl.deleteArea2Code(getApplicationContext(), strInput);	
		}
		catch (Exception e) {
			return false;
		}
		
		//既読のリストをクリア
        tblTextList.removeAllViews();
		
		return true;
	}
	
	/**
	 * ダイアログ作成
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		
        // Android calls this only the first time each ID is shown, then keeps the returned dialog
        // and shows that same dialog on later calls.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        switch (id) {
        case ALL_DELETE_DIALOG_ID:
        	//全削除
        	builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                // On OK this deletes everything, then finishes and restarts the same screen with
                // its original intent so that onResume reloads from the database.
                public void onClick(DialogInterface dialog, int which) { 
    				clearAllBookmark();
					finish();
					startActivity(getIntent());
    		}
		})
		.setNegativeButton(getString(R.string.dialog_cancel), null)
		.setMessage(R.string.alert_allclear_bookmark);
        	return builder.create();
        case DELETE_SPOT_DIALOG_ID:
        	//個別削除
        	builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
    				// Reads spotId as set by the most recent showDeleteSpotDialog call.
    				clearBookmarkSpotID(spotId);
					finish();
					startActivity(getIntent());	
    		}
		})
		.setNegativeButton(R.string.dialog_cancel, null)
		.setMessage(R.string.alert_clear_bookmark);
        	return builder.create();
        case DELETE_AREA2_DIALOG_ID:
        	//エリア2コードより先削除
        	builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

    			// Reads Area2Code as set by the most recent showDeleteArea2Dialog call.
    			clearBookmarkArea2Code(Area2Code);
    			finish();
    			startActivity(getIntent());
					
    		}
		});
        	builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        	builder.setMessage(R.string.alert_clear_area2_bookmark);
        	return builder.create();
        }
        
        // Any other ID returns null, so showDialog with that ID shows nothing.
        return null;
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
