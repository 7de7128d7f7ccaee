package com.belvenor.rurubu.presentation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvenor.data.SerializableConditionItem;
import com.belvenor.rurubu.domain.AreaInfo;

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

public class ConditionChangeArea extends OptionMenuWithListActivity {

	/** ログ出力用：プロジェクト名 */
	private String TAG = "rurubu.presentation";
	
	/** ログ出力用：クラス名 */
	private String CLASSNAME = "ConditionChangeArea: ";
	
	/** 地域エリア取得スレッド */
	GetAreaListThread getAreaListThread = null;
	
	/** ハンドラ */
	private Handler handler = new Handler();
	
	/**
	 * The condition object from the caller, passed on unchanged to the detail screen.
	 */
	private SerializableConditionItem sItem;
	
	/**
	 * 遷移先　　：ConditionChangeAreaDetail
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_change_area);

        Intent intent = getIntent();
        String todohukenCode = (String)intent.getCharSequenceExtra("TodohukenCode");  
		sItem = (SerializableConditionItem)intent.getSerializableExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME);
        startProgress();
		// Type "ken" makes the thread send the code as the ken parameter and collect SubArea
		// elements.
		getAreaListThread = new GetAreaListThread(todohukenCode, "ken");
		getAreaListThread.start();
	}
	
	/** 地域エリア取得用プログレスバー */
	ProgressDialog progressDialog = null;
	
	/** プログレスバー表示*/
	private void startProgress(){
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(R.string.connecting));
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Cancelling the spinner goes through stopApi, the only place in this class that sets the
	    // thread's cancel flag.
	    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				stopApi();
			}
		});
	    progressDialog.show();
	}
	
	/**プログレスバー停止 */
	private void stopProgress(){
	    // The null check and reset make a second call a no-op.
	    if(progressDialog!=null){
	        progressDialog.dismiss();
	        progressDialog = null;
	    }
	}

	/**通信停止時の処理*/
	private void stopApi(){
		try
		{
			// This does not stop the thread; the flag only makes it skip posting its result once
			// its network and parse work ends.
			getAreaListThread.setCancel();
			finish();
		}
		catch(Exception e)
		{
			//中断時に例外発生。ここでは何もしない。
		}
	}

	/**
	 * 地域エリア取得スレッドクラス
	 */
	class GetAreaListThread extends Thread{
		/**
		 * volatile so that the flag written on the UI thread by setCancel is seen by the worker
		 * when it checks the flag after parsing.
		 */
		private volatile boolean isCancel = false;
		/**
		 * Filled on the worker thread and read on the UI thread only through the Runnable posted
		 * after all entries are added.
		 */
		List<AreaInfo> list = new ArrayList<AreaInfo>();
		private String areaCode;
		private String type;
		private String targetTag;

		/**
		 * type chooses both the query parameter name and the element to collect: "ken" collects
		 * SubArea and "subarea" collects Mesh; any other type leaves targetTag null, so no entry
		 * is ever added.
		 */
		public GetAreaListThread(String areaCode , String type){
			this.areaCode = areaCode;
			this.type = type;
			if(type.equals("ken")){
				targetTag ="SubArea";
			}
			else if(type.equals("subarea")){
				targetTag ="Mesh";
			}
		}

		public void setCancel(){
			this.isCancel = true;
		}

		public void run(){
			try {
				XmlPullParser parser = Xml.newPullParser();
				// The type and code are added as one query parameter, so type "ken" and code "13"
				// end the URL with "&ken=13".
				URL url = new URL("http://api.travelguide.example/api/area.ashx?appId=YOUR_APP_ID&mode=nochild&" + type + "=" + areaCode);
				URLConnection connect = url.openConnection();
				InputStream in = connect.getInputStream();
				// The body is decoded as Shift_JIS and joined into one string; readLine drops the
				// line breaks.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"SJIS"));
				StringBuffer buf = new StringBuffer();
				String str;
				while((str = reader.readLine()) != null){
					buf.append(str);
				}
				reader.close();
				parser.setInput(new StringReader(buf.toString()));

				// code and name are not cleared between entries, so each AreaInfo takes the latest
				// Code and Name text seen.
				String code = "";
				String name = "";
				boolean fCheck	 = false;
				// checkTag is 0 after a Code start tag, 1 after a Name start tag, and -1 after any
				// other start tag or once text has been taken, so only the first text event inside
				// Code or Name is kept.
				int checkTag = 0;
				int eventType = parser.next();
				while(eventType != XmlPullParser.END_DOCUMENT){
					if(eventType == XmlPullParser.START_TAG){
						if(parser.getName().equals(targetTag)){
							fCheck = true;
						}
						else if(fCheck && parser.getName().equals("Code")){
							checkTag = 0;
						}
						else if(fCheck && parser.getName().equals("Name")){
							checkTag = 1;
						}
						else{
							checkTag = -1;
						}
					}
					else if(eventType == XmlPullParser.END_TAG){
						// Closing the target element adds one entry:
						// <SubArea><Code>01</Code><Name>A</Name></SubArea> adds AreaInfo("A",
						// "01"), with the name as the first constructor argument.
						if(parser.getName().equals(targetTag)){
							fCheck = false;
							list.add(new AreaInfo( name ,code ));
						}
					}
					else if(eventType == XmlPullParser.TEXT){
						if(fCheck && (checkTag >= 0)){
							if(checkTag == 0){
								code = parser.getText();
								checkTag = -1;
							}
							else{
								name = parser.getText();
								checkTag = -1;
							}
						}
					}
					eventType = parser.next();
				}
			} catch (MalformedURLException e) {

			}

			catch (XmlPullParserException e) {

			}catch (IOException e) {

			}

			// Any of the three caught exceptions ends parsing early and arrives here with the
			// entries added so far; an empty list shows the notice instead of a list.
			final int listCount = list.size();
			// Once cancelled, the activity is already finishing, so nothing is posted to it.
			if(!isCancel){
				handler.post(new Runnable() {
					public void run(){
						stopProgress();
						if(listCount > 0){
							ListAdapter adapter = new ListAdapter(getApplicationContext() , list);
							setListAdapter(adapter);
						}
						//取得できたエリアがない場合
						else
						{
							//通知
							AlertDialog.Builder ad = new AlertDialog.Builder(ConditionChangeArea.this);
							ad.setTitle("通知");
							ad.setMessage("取得できませんでした。");
							ad.setPositiveButton("OK",null);
							ad.show();
						}
					}
				});
			}
		}
	}

	/**
	 * 地域エリア一覧表示用のアダプタ
	 */
	class ListAdapter extends ArrayAdapter<AreaInfo>{
		private LayoutInflater mInflater;
		private TextView txtArea;

        public ListAdapter(Context context, List<AreaInfo> objects) {
            // Layout resource 0 is passed because getView inflates list_row_condition_area itself.
            super(context, 0, objects);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // 行のビューがなければ生成
        	if(convertView == null){
        		// Recycled rows skip inflation, so the text and the click listener below are set
        		// again on every bind to match the current item.
        		convertView = mInflater.inflate(R.layout.list_row_condition_area , null);
        	}

            // positionにあるデータを取得
            final AreaInfo info = this.getItem( position );
            if(info !=null ){
            	txtArea = (TextView)convertView.findViewById(R.id.txt_conditon_area_item);
            	txtArea.setText(info.getAreaName());

            	//クリックイベント
            	convertView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
				        // 遷移先のインテント生成
				        Intent intent = new Intent(ConditionChangeArea.this, ConditionChangeAreaDetail.class);
				        //パラメータセット
				        intent.putExtra("areaCode", info.getAreaCode());		
				        intent.putExtra("areaName", info.getAreaName());
				        intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME, sItem);
				        // アクティビティの起動
				        startActivity(intent);				
						// finish removes this list from the back stack, so leaving the detail
						// screen does not return here.
						finish();
					}
				});
            }
            return convertView;
        }
    }
	

}
