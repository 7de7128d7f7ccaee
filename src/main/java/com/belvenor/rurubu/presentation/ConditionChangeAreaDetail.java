/*
 * Shows the Mesh entries under the code from the areaCode extra, with areaName as the title, and
 * marks the entry matching the sub-area already stored in the SerializableConditionItem. Loading
 * follows the same thread, spinner and handler path as ConditionChangeArea, with type "subarea"
 * and a base URL taken from the search_detail string resource. changeCheckImage and
 * clickViewHolder move a single check image from the previously selected row to the newly selected
 * one. Tapping a row marks it, waits 200 ms, writes the chosen code and name into the condition
 * item, opens ConditionChangeTop with it and closes this screen.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.data.SerializableConditionItem;
import com.belvenor.rurubu.domain.AreaInfo;
import com.belvenor.rurubu.presentation.top.ConditionChangeTop;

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

public class ConditionChangeAreaDetail extends OptionMenuWithListActivity {

	/** クリックされたポジションを保存するクラス */
	private clickViewHolder viewHolder;
	
	/** ログ出力用：プロジェクト名 */
	private String TAG = "rurubu.presentation";
	
	/** ログ出力用：クラス名 */
	private String CLASSNAME = "ConditionChangeAreaDetail: ";
	
	/** 地域エリア取得スレッド */
	GetAreaListThread getAreaListThread = null;
	
	/** ハンドラ */
	private Handler handler = new Handler();

	/**
	 * A row click changes this object in place before it is passed on.
	 */
	private SerializableConditionItem sItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_change_area_detail);

        Intent intent = getIntent();
        String areaCode = (String)intent.getCharSequenceExtra("areaCode");  
        String areaName = (String)intent.getCharSequenceExtra("areaName");
		sItem = (SerializableConditionItem)intent.getSerializableExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME);
		//タイトル
    	TextView title = (TextView)findViewById(R.id.condition_change_area_title);
    	title.setText(areaName);
        
        startProgress();
		// Type "subarea" makes the thread send the code as the subarea parameter and collect Mesh
		// elements.
		getAreaListThread = new GetAreaListThread(areaCode, "subarea");
		getAreaListThread.start();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// interrupt does not set isCancel, so a thread that finishes after this still posts its
		// result to the activity; only the cancel path through stopApi suppresses that.
		if(getAreaListThread != null){
			getAreaListThread.interrupt();
		}
	}

	/** 地域エリア取得用プログレスバー */
	ProgressDialog progressDialog = null;
	
	/**
	 * クリックされたポジションを保存
	 * 画像に「チェック」を表示
	 * @param position
	 * @param convertView
	 */
	  private void changeCheckImage(int position,  View convertView){

		  //最初の選択された場合
		  if(viewHolder == null){
			  //選択された投稿を保存
			  viewHolder =  new clickViewHolder();
		  }else{
			  //チェックを非表示
		      ImageView imageSelected = (ImageView) viewHolder.v.findViewById(R.id.img_check_area);
		      // The earlier row's check is hidden before the new view is saved, so a new selection
		      // clears the previous one.
		      imageSelected.setVisibility(ImageView.INVISIBLE);
		  }
		  //保存
		  viewHolder.position = position;
		  viewHolder.v = convertView;

		  //チェックを表示
	      ImageView imageSelected = (ImageView) viewHolder.v.findViewById(R.id.img_check_area);
	      // viewHolder is created and given its view before this line on the first call, so
	      // viewHolder.v is never read while null.
	      imageSelected.setVisibility(ImageView.VISIBLE);
	  }
	
	/** プログレスバー表示*/
	private void startProgress(){
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(R.string.connecting));
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // As in the area list, cancelling the spinner is the only path that sets the thread's
	    // cancel flag and closes the screen.
	    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				stopApi();
			}
		});
	    progressDialog.show();
	}
	
	/**プログレスバー停止 */
	private void stopProgress(){
	    if(progressDialog!=null){
	        progressDialog.dismiss();
	        progressDialog = null;
	    }
	}

	/**通信停止時の処理*/
	private void stopApi(){
		try
		{
			// The thread keeps running; the flag only stops it from posting its result.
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
		 * volatile so that the worker sees the flag set on the UI thread.
		 */
		private volatile boolean isCancel = false;
		List<AreaInfo> list = new ArrayList<AreaInfo>();
		private String areaCode;
		private String type;
		private String targetTag;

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
				// The base URL comes from the search_detail string resource; with type "subarea"
				// and code "0101" the query ends with "&mode=nochild&subarea=0101".
				URL url = new URL(getString(R.string.search_detail) + "&mode=nochild&" + type + "=" + areaCode);
				URLConnection connect = url.openConnection();
				InputStream in = connect.getInputStream();
				// The Shift_JIS body is joined into one string before parsing; readLine drops the
				// line breaks.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"SJIS"));
				StringBuffer buf = new StringBuffer();
				String str;
				while((str = reader.readLine()) != null){
					buf.append(str);
				}
				reader.close();
				parser.setInput(new StringReader(buf.toString()));

				String code = "";
				String name = "";
				boolean fCheck	 = false;
				// checkTag is 0 after Code, 1 after Name and -1 otherwise, so only the first text
				// inside each Code or Name element is kept.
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
						// Each closing Mesh tag adds one AreaInfo built from the latest Name and
						// Code text, because name and code are not reset between entries.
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
			}catch (MalformedURLException e) {

			}

			catch (XmlPullParserException e) {

			}catch (IOException e) {

			}

			// After a caught exception the entries parsed so far are still shown; an empty list
			// shows the notice dialog instead.
			final int listCount = list.size();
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
							AlertDialog.Builder ad = new AlertDialog.Builder(ConditionChangeAreaDetail.this);
							ad.setTitle(getString(R.string.alert_title_notification));
							ad.setMessage(getString(R.string.alert_not_get));
							ad.setPositiveButton(getString(R.string.dialog_ok),null);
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

        public ListAdapter(Context context, List<AreaInfo> objects) {
            // Layout resource 0 is passed because getView inflates list_row_condition_area_detail
            // itself.
            super(context, 0, objects);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            // 行のビューがなければ生成
        	if(convertView == null){
        		convertView = mInflater.inflate(R.layout.list_row_condition_area_detail , null);
        	}

            // positionにあるデータを取得
            final AreaInfo info = this.getItem( position );
            if(info !=null ){
            	//テキストを設定
            	TextView txtArea = (TextView)convertView.findViewById(R.id.txt_conditon_area_detail_item);
            	txtArea.setText(info.getAreaName());
            	
            	//前回選択のエリアと同じもの場合
            	if(sItem.getSubAreaCode()!=null && sItem.getSubAreaCode().equals(info.getAreaCode())){
            		//選択のポジションを保存
            		changeCheckImage(position,convertView);
            	}else{
            		// A recycled row may still show the check from an earlier item, so rows that
            		// do not match the stored sub-area hide it explicitly.
            		convertView.findViewById(R.id.img_check_area).setVisibility(ImageView.INVISIBLE);
            	}

            	//クリックイベント
            	convertView.setOnClickListener(new View.OnClickListener() {
					
					// v is the tapped row, which becomes the newly checked view.
					public void onClick(View v) {
						
						//選択状態を表示
						changeCheckImage(position, v);
						
						//0.2秒待機
						try {
							// This pause runs on the UI thread, 200 ms before the next screen
							// starts.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
				        // 遷移先のインテント生成
				        Intent intent = new Intent(ConditionChangeAreaDetail.this, ConditionChangeTop.class);
				        //パラメータセット
				        intent.putExtra("areaCode", info.getAreaCode());		
				        intent.putExtra("areaName", info.getAreaName());
				        // These write into sItem, the same object put in the intent below, so
				        // ConditionChangeTop gets the new sub-area in both the separate extras and
				        // the condition item.
				        sItem.setSubAreaCode(info.getAreaCode());
				        sItem.setSubAreaName(info.getAreaName());
				        intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME, sItem);      
				        intent.putExtra("IsFisrstChange", false);
				        // アクティビティの起動
				        startActivity(intent);				
						// The area list screen already finished when it opened this one, so after
						// this finish neither list screen remains behind ConditionChangeTop.
						finish();
					}
				});
            }
            return convertView;
        }
    }
	
	/**
	 *クリックポジション
	 */
	class clickViewHolder{
	    /**
	     * position and v record the row that changeCheckImage marked last; v is the view whose
	     * check is hidden on the next selection.
	     */
	    int position;
	    View v;
	}

}
