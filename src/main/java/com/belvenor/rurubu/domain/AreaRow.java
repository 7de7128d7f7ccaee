/*
 * Builds one table row that shows an area label; tapping the label or its more icon fetches that
 * area's child entries over HTTP on a worker thread. The caller sets the code with setAreaCode
 * before any tap. A tap shows a cancellable progress dialog and starts GetAreaListThread with type
 * subarea, which parses the reply into AreaInfo objects. The result returns through the Handler
 * created with this object: it closes the dialog and either passes names and infos to the
 * DispAreaListCallBack or shows a notice when nothing was parsed.
 */
package com.belvenor.rurubu.domain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvenor.rurubu.presentation.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Area選択画面のArea表示変更、Majarエリア選択ダイアログを表示する
 */
public class AreaRow {
	/** 選択画面での<>をクリックした場合に表示されるdialog*/
	ProgressDialog progressDialog = null;
	private Context context;
	private DispAreaListCallBack dcb;
	
	/**
	 * The progress dialog is built on this activity, while the empty-result alert uses context.
	 */
	private Activity activity;
	private TableRow row;
	private TextView txtArea;
	private ImageView imgMore;
	/**
	 * Read when a tap starts a fetch; if setAreaCode was never called it is null, and string
	 * concatenation then puts the text null into the query.
	 */
	private String areaCode;
	
	private void init()
	{
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the caller must add the row from getTableRow to a table
		// itself.
		row = (TableRow)layoutInflater.inflate(R.layout.list_row_area, null);
		row.setVisibility(View.VISIBLE);
		
		txtArea = (TextView)row.findViewById(R.id.txt_area);
		txtArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				showSubAreaSelectDialog();
			}
		});
		imgMore = (ImageView)row.findViewById(R.id.img_more);
		imgMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				showSubAreaSelectDialog();
			}
		});
	}

	private void showSubAreaSelectDialog(){
		initSubAreaListFromApi(areaCode);
	}

	/**
	 * Bound to the looper of the thread that constructs AreaRow, and the worker posts its result
	 * to that thread.
	 */
	private Handler handler = new Handler();
	
	public AreaRow(Context context, DispAreaListCallBack dcb, Activity activity)
	{
		this.context = context;
		this.dcb = dcb;
		this.activity = activity;
		// init reads context, so it must run after the fields are assigned.
		init();
	}
	
	public TableRow getTableRow()
	{
		return row;
	}
	
	public void setText(String str)
	{
		txtArea.setText(str);
	}
	
	public void setAreaCode(String areaCode)
	{
		this.areaCode = areaCode;
	}
	
	/**
	 * area 更新用
	 */
	GetAreaListThread getAreaListThread = null;

	class GetAreaListThread extends Thread {
		private String areaCode;
		private String type;
		private String targetTag;
		/**
		 * volatile so that a cancel set from the UI thread is seen by the worker thread.
		 */
		private volatile boolean isCancel = false;

		/**
		 * type chooses both the query parameter and the element whose children are collected: ken
		 * selects SubArea and subarea selects Mesh. Any other type leaves targetTag null, so no
		 * entry matches and the result is empty.
		 */
		public GetAreaListThread(String areaCode, String type) {
			this.areaCode = areaCode;
			this.type = type;

			if (type.equals("ken")) {
				targetTag = "SubArea";
			} else if (type.equals("subarea")) {
				targetTag = "Mesh";
			}
		}
		
		public void setCancel(){
			isCancel = true;
		}

		@Override
		public void run() {
			XmlPullParser parser;
			InputStream inputStream;
			StringBuffer buf;
			String str = "";
			String name = "";
			String key = "";
			/** 一覧をdispAreaListに渡す */
			List<AreaInfo> listInfo = new ArrayList<AreaInfo>();
			try {
				parser = Xml.newPullParser();// パーサーつくりかた
				URL url;
				// The query adds mode=nochild and then type=areaCode; for example, type subarea
				// and code 13 end in &subarea=13.
				url = new URL("http://www.travel-guide.example/api/area.ashx?appId=YOUR_APP_ID"
						+ "&mode=nochild&" + type + "=" + areaCode);
				// URLConnectionインスタンスを作成し、データ取得
				URLConnection connect = url.openConnection();
				inputStream = connect.getInputStream();
				// The body is decoded as Shift_JIS and read line by line, dropping line breaks,
				// and is then parsed from the in-memory string.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "SJIS"));

				buf = new StringBuffer();
				do {
					str = reader.readLine();
					if (str == null)
						break;
					buf.append(str);
				} while (str != null);
				reader.close();
				parser.setInput(new StringReader(buf.toString()));

				/** パースフラグ */
				int parseBit = -1;
				/** 対象タグフラグ */
				boolean flgTag = false;

				// flgTag is true between the start and end of targetTag. parseBit marks whether
				// the next text is Code (0) or Name (1), and it is reset after one text node so
				// that only the first text node is taken.
				int eventType = parser.next();
				while (eventType != XmlPullParser.END_DOCUMENT) {

					if (eventType == XmlPullParser.START_TAG) {
						// 対象タグが始まったか
						if (parser.getName().equals(targetTag)) {
							flgTag = true;
						} else {
							// AreaCodeが見つかるか
							if (flgTag && parser.getName().equals("Code")) {
								parseBit = 0;
							} else if (flgTag && parser.getName().equals("Name")) {
								parseBit = 1;
							} else {
								parseBit = -1;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// 対象タグが終わったか
						if (parser.getName().equals(targetTag)) {
							// name and key keep their last values across entries, so an entry
							// without its own Code or Name reuses the previous entry's value.
							flgTag = false;
							// リストに登録
							listInfo.add(new AreaInfo(name, key));
						}
					} else if (eventType == XmlPullParser.TEXT) {
						if (flgTag) {
							if (parseBit == 0) {
								key = parser.getText();
								parseBit = -1;
							} else if (parseBit == 1) {
								name = parser.getText();
								parseBit = -1;
							}
						}
					}
					eventType = parser.next();
				}
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			}

			/** 一覧からエリア名を抽出しdispAreaListに渡す */
			final int listCount = listInfo.size();
			// Network and parse exceptions are swallowed above, so the code reaches this point
			// with whatever was collected, possibly nothing, which leads to the notice below.
			final List<AreaInfo> areaList = listInfo;
			ArrayList<String> nlist = new ArrayList<String>();
			

			for (AreaInfo info : listInfo) {
				nlist.add(info.getAreaName());
			}
			
			// Names keep list order, so index i here matches index i in areaList.
			final String[] areaNameList = nlist.toArray(new String[0]);
			// progressを終了する
			if (!isCancel) {
				// Nothing is posted if the cancel came before this check, so neither the callback
				// nor the notice appears.
				handler.post(new Runnable() {
					@Override
					public void run() {
						stopProgress();
						if (listCount > 0) {
                            dcb.dispAreaList(areaNameList, areaList);
						} else {
							AlertDialog.Builder ad = new AlertDialog.Builder(context);
							ad.setTitle("通知");
							ad.setMessage("取得できませんでした。");
							ad.setPositiveButton("OK", null);
							ad.show();
						}
					}
				});
			}
		}
	}

	private void startProgress() {
		// Cancelling the dialog, for example with back, flags the running thread through stopApi.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("通信中…");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopApi();
			}
		});
		progressDialog.show();
	}

	private void stopProgress() {
		// The null check lets this run more than once without error.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void stopApi() {
		/** API停止処理 */
		try {
			// The catch also covers the case where no thread has been created yet.
			getAreaListThread.setCancel();
		} catch (Exception e) {
		}
	}
	
	/** サブエリア用Areaリストを取得する */
	private void initSubAreaListFromApi(String areaCode) {
		startProgress();
		// Each tap replaces the field, so only the newest thread can be cancelled through the
		// dialog.
		getAreaListThread = new GetAreaListThread(areaCode, "subarea");
		getAreaListThread.start();// スレッドスタートこれおわったらdispAreaListへ
	}
}
