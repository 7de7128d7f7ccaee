/*
 * Lists the sub-areas of a prefecture fetched from an area web API and lets the user pick one.
 * onCreate reads the code and display name from the intent and, when online, shows a cancellable
 * spinner and starts GetAreaListThread; offline it shows the no-network dialog. The thread
 * downloads and parses the XML off the UI thread, then posts back through handler to close the
 * spinner and either install ListAdapter or show a failure notice. Tapping a row opens
 * ConditionChangeAreaDetail with that area's code and name plus the carried condition item, and
 * closes this screen.
 */
package com.belvenor.rurubu.presentation.top;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.belvenor.rurubu.presentation.ConditionChangeAreaDetail;
import com.belvenor.rurubu.presentation.OptionMenuWithListActivity;
import com.belvenor.rurubu.presentation.R;
import com.belvenor.util.NetworkUtil;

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

	/**
	 * Search condition passed in by the caller and forwarded unchanged to the detail screen.
	 */
	private SerializableConditionItem sItem;
	
	private final static int NO_NETWORK = 0;
	
	//TAG
	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "ConditionChangeArea: ";
	
	//Thread
	GetAreaListThread getAreaListThread = null;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the worker run there.
	 */
	private Handler handler = new Handler();
	ProgressDialog progressDialog = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_change_area);
        
        Intent intent = getIntent();
        String todohukenCode =(String)intent.getCharSequenceExtra("TodohukenCode");
        String area2Name =(String)intent.getCharSequenceExtra("area2name");
        
        //Title
        TextView title = (TextView)findViewById(R.id.condition_change_area_detail_title);
        title.setText(area2Name);
        
        //Intentを取得
        sItem = (SerializableConditionItem)intent.getSerializableExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME);
        
        //通信
        if(NetworkUtil.isConnectNetWork(this)) {
        	
            startProgress();
			// Type "ken" makes the thread collect SubArea elements for this prefecture code.
			getAreaListThread = new GetAreaListThread(todohukenCode, "ken");
	        getAreaListThread.start();
        	
        }else {
        	showDialog(NO_NETWORK);
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		
		AlertDialog dialog = null;
		
		switch(dialogId) {
		
			// ネットワーク未接続時
			case NO_NETWORK:
				dialog = NetworkUtil.showNoNetworkDialog(this).create();
				break;
		}
		// Null for any id other than NO_NETWORK.
		return dialog;
	}
	
	private void startProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.connecting));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//戻るキーを押したときに、プログレスダイアログを消す
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// 自分自身のスレッドを終了
				stopApi();
			}
		});
		progressDialog.show();
	}
		
	private void stopProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void stopApi() {
		try {
			// The flag only suppresses the result callback; a download in progress runs to its
			// end. If this throws, finish is skipped and the exception is ignored.
			getAreaListThread.setCancel();
			finish();
		}catch(Exception e) {
		}
		
	}
	
	
	class GetAreaListThread extends Thread {
		
		//エリアコード
		private String areaCode;
		//タイプ
		//ken or subarea
		private String type;
		//取得するタグタイプ
		//SubArea or Mesh
		private String targetTag;
		
		List<AreaInfo> list = new ArrayList<AreaInfo>();
		/**
		 * volatile so the UI thread's write is seen by the worker when it checks before posting.
		 */
		private volatile boolean isCancel = false;
		
		/**
		 * エリアのコードと、都道府県かサブエリアかをセットする
		 * @param areaCode
		 * @param type
		 */
		public GetAreaListThread(String areaCode, String type) {
			this.areaCode = areaCode;
			this.type = type;
			
			// Any other type leaves targetTag null, so no tag name matches and the list stays
			// empty.
			if(type.equals("ken")) {
				targetTag = "SubArea";
			}else if(type.equals("subarea")){
				targetTag = "Mesh";
			}
		}
		//cancel
		public void setCancel() {
			isCancel = true;
		}
		
		public void run() {
			
			try {
				
				XmlPullParser parser = Xml.newPullParser();	//XmlPullParserのインスタンス生成

	    		// The local int type declared below shadows the field only from its declaration
	    		// on, so this URL still uses the String field.
	    		URL url = new URL("http://www.guidebook.example/api/area.ashx?appId=YOUR_APP_ID&mode=nochild&"+ type + "=" + areaCode);
	    		URLConnection connect = url.openConnection();	//URLConnectionのインスタンス生成
	    		InputStream in = connect.getInputStream();	//InputStreamの取得
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(in,"SJIS"));
	    		StringBuffer buf = new StringBuffer();
	    		
	    		// Lines are joined without their line breaks; the parser needs only the tags and
	    		// text.
	    		while (true) {
	                String str = reader.readLine();
	                if (str == null) {
	                    break;
	                }
	                buf.append(str);
	            }
	    		reader.close();
	    		
	    		parser.setInput(new StringReader(buf.toString()));
	    		
	    		int eventType;
	    		boolean startTarget = false;
	    		// 0 means the next text is a Code, 1 a Name, -1 ignore; each consumed text resets
	    		// it to -1, so whitespace between tags is not taken.
	    		int type = 0;
	    		String name = "";
	    		String key = "";
	    		
	    		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
	    			switch(eventType) {
		    			case XmlPullParser.START_TAG:
		    				// startTarget stays true from a target start tag to its end tag,
		    				// limiting Code and Name capture to inside target elements.
		    				if(parser.getName().equals(targetTag)) {
		    					startTarget = true;
		    				}else if(startTarget && parser.getName().equals("Code")) {
		    					type = 0;
		    				}else if(startTarget && parser.getName().equals("Name")) {
		    					type = 1;
		    				}else {
		    					type = -1;
		    				}
		    				break;
		    			case XmlPullParser.TEXT:
		    				if(startTarget && type >= 0) {
		    		    		if(type == 0) {
		    		    			key = parser.getText();
		    		    			type = -1;
		    		    		}else {
		    		    			name = parser.getText(); 
		    		    			type = -1;
		    		    		}
		    		    	}
		    				break;
		    			case XmlPullParser.END_TAG:
		    				if(parser.getName().equals(targetTag)) {	    					
		    					startTarget = false;
		    					// e.g. <SubArea><Code>c1</Code><Name>n1</Name></SubArea> adds
		    					// AreaInfo("n1", "c1"), name first; name and key are not cleared
		    					// between elements.
		    					list.add(new AreaInfo(name, key));
		    				}
		    				break;
	    		   }//end of switch
	    		}//end of while
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			}
			
			// Network and parse failures are swallowed above, so the list may be partial or empty;
			// empty shows a notice instead of a list.
			final int listCount = list.size();
			
			// After a cancel the activity is already finishing, so nothing is posted.
			if(!isCancel) {
				handler.post(new Runnable() {
					public void run() {
						
						stopProgress();
												
						if(listCount > 0) {
							ListAdapter adapter = new ListAdapter(getApplicationContext(), list);
							setListAdapter(adapter);
						}else {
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
	
    class ListAdapter extends ArrayAdapter<AreaInfo> {

        private LayoutInflater mInflater;
        private TextView txtArea;

        public ListAdapter(Context context, List<AreaInfo> objects) {
            // Resource id 0 goes unused because getView inflates its own row layout.
            super(context, 0, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// Recycled rows are reused; only a new row is inflated.
        	if(convertView == null) {
        		convertView = mInflater.inflate(R.layout.list_row_condition_area, null);
        	}
        		
        	final AreaInfo info = getItem(position);
            
            if (info != null) {
            	//エリア名
                txtArea = (TextView)convertView.findViewById(R.id.txt_conditon_area_item);
                txtArea.setText(info.getAreaName());
                
                // The listener is replaced on each bind, so a recycled row opens the area now at
                // its position.
                convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
	    				Intent intent = new Intent(ConditionChangeArea.this, ConditionChangeAreaDetail.class);
	    				intent.putExtra("areaCode", info.getAreaCode());
	    				intent.putExtra("areaName", info.getAreaName());
	    				intent.putExtra(SerializableConditionItem.SERIALIZABLE_CONDITION_NAME, sItem);
	    				startActivity(intent);
	    				// Finishing removes this list from the back stack, so going back from the
	    				// detail screen skips it.
	    				finish();
					}
				});
                
            }
            
            return convertView;
        }
    }

}
