/*
 * Moves old bookmark and browsing-history entries into database tables on a background thread
 * while a spinner dialog is shown. The entries come from two tab-separated files, "bookmark.txt"
 * and "history.txt". Each loaded item is converted field by field and inserted, and an item that
 * fails is skipped without stopping the rest. Once both lists are processed, both files are
 * deleted. Back on the UI thread, the task writes true under the MIGRATION key in the default
 * shared preferences and then calls the delegate, whether the background work returned true or
 * false.
 */
package com.belvenor.rurubu.presentation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.belvenor.data.BookMarkTblData;
import com.belvenor.data.HistoryTblData;
import com.belvenor.database.BookMarkTbl;
import com.belvenor.database.HistoryTbl;
import com.belvenor.rurubu.presentation.old.OldCommon;
import com.belvenor.rurubu.presentation.old.OldRurubuSpotItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 過去データをデータベースに移行するタスク
 *
 */
public class MigrationTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * Preference key that onPostExecute sets to true after every run, whether the migration
	 * succeeded or failed.
	 */
	public static final String PREFERENCES_MIGRATION = "MIGRATION";
	private Context context = null;
    private IFinishMigration delegate = null;
    private ProgressDialog progressDialog = null;
    
	private static final String OLD_TAG = "rurubu.presentation";
	private static final String OLD_PAGENAME = "BookmarkList: ";
	
	/**
	 * コールバックインターフェース
	 */
	public interface IFinishMigration {
		public void finishMigration();
	}
    
    public MigrationTask(Context context, IFinishMigration delegate) {
    	this.context = context;
    	this.delegate = delegate;
    }
    
	@Override
	protected void onPreExecute() {
		// The dialog is built from the Context passed to the constructor and closed in
		// onPostExecute.
		this.progressDialog = new ProgressDialog(this.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("初期化中");
		// Cancelling only closes the dialog: no cancel listener is set, so the background work
		// keeps running.
		progressDialog.setCancelable(true);
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// ブックマークのデータを変換
			List<OldRurubuSpotItem> itemList = OldCommon.loadTSVFile(OLD_TAG, OLD_PAGENAME, context, "bookmark.txt");
			// Each item has its own try, so one bad row is printed and skipped while the rest are
			// still inserted. For example, a non-numeric ken code throws NumberFormatException.
			for (OldRurubuSpotItem item : itemList) {
				try {
					BookMarkTblData data = new BookMarkTblData();
					this.convertBookmarkData(item, data);
					BookMarkTbl.insertBookMark(this.context, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 閲覧履歴のデータを変換
			itemList = new ArrayList<OldRurubuSpotItem>();
			itemList = OldCommon.loadTSVFile(OLD_TAG, OLD_PAGENAME, context, "history.txt");
			// History rows that fail to convert or insert are dropped without any output.
			for (OldRurubuSpotItem item : itemList) {
				try {
					HistoryTblData data = new HistoryTblData();
					this.convertHistoryDate(item, data);
					HistoryTbl.insertHistory(this.context, data);
				} catch (Exception e) {
				}
			}
			
			// 過去データの削除処理
			context.deleteFile("bookmark.txt");
			context.deleteFile("history.txt");
            // This line is reached only when both loads finish. If either load throws, a catch
            // below returns false, and both old files stay on disk.
            return true;
        } catch (IOException e1) {
			return false;
		} catch (Exception e2) {
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog may already be closed if the user cancelled it, so it is dismissed only while
		// it is still showing.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		// 移行作業終了を設定
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor edit = preference.edit();
		// The flag is written regardless of result, so a failed run is recorded as finished just
		// like a successful one.
		edit.putBoolean(PREFERENCES_MIGRATION, true);
		// commit writes synchronously, so the flag is stored before the delegate runs.
		edit.commit();
		
		if (this.delegate != null) {
			this.delegate.finishMigration();
		}
		super.onPostExecute(result);
	}
    
	/**
	 * ブックマークマイグレーション
	 * @param src
	 * @param dst
	 * @throws NumberFormatException
	 */
	private void convertBookmarkData(OldRurubuSpotItem src, BookMarkTblData dst) throws NumberFormatException {
		// The ken code string is parsed as an int, so "13" becomes 13. Genres see through stay map
		// to "0" through "5", and any other genre falls back to "0", the same as see.
		dst.setSpotId(src.getSpotId());
		dst.setSpotName(src.getTitle());
		dst.setArea2Code(Integer.valueOf(src.getKenCD()));
		// 登録日時生成
		Date time = new Date();
		// The registration date is the moment of migration, not any time carried in the old file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dst.setRegistDate(sdf.format(time));
		switch (src.getGenreType()) {
		case see:
			dst.setLargeAssortID("0");
			break;
		case eat:
			dst.setLargeAssortID("1");
			break;
		case play:
			dst.setLargeAssortID("2");
			break;
		case buy:
			dst.setLargeAssortID("3");
			break;
		case spa:
			dst.setLargeAssortID("4");
			break;
		case stay:
			dst.setLargeAssortID("5");
			break;
		default:
			dst.setLargeAssortID("0");
			break;
		}
		
	}

	
	
	/**
	 * 閲覧履歴マイグレーション
	 * 
	 * @param src
	 * @param dst
	 * @throws NumberFormatException
	 */
	private void convertHistoryDate(OldRurubuSpotItem src, HistoryTblData dst) throws NumberFormatException {
		// Uses the same mapping as convertBookmarkData. Each history row's date is also the
		// migration time, so all rows get nearly the same timestamp.
		dst.setSpotId(src.getSpotId());
		dst.setSpotName(src.getTitle());
		dst.setArea2Code(Integer.valueOf(src.getKenCD()));
		// 登録日時生成
		Date time = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dst.setRegistDate(sdf.format(time));
		switch (src.getGenreType()) {
		case see:
			dst.setLargeAssortID("0");
			break;
		case eat:
			dst.setLargeAssortID("1");
			break;
		case play:
			dst.setLargeAssortID("2");
			break;
		case buy:
			dst.setLargeAssortID("3");
			break;
		case spa:
			dst.setLargeAssortID("4");
			break;
		case stay:
			dst.setLargeAssortID("5");
			break;
		default:
			dst.setLargeAssortID("0");
			break;
		}
		
	}

}
