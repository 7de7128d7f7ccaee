/*
 * Shows one level of an area hierarchy as a tappable list fetched from a web API. onCreate reads
 * AreaCode, AreaName and AreaType from the intent, then picks the request type and the level to
 * pass to the next screen. It shows a cancellable spinner and starts GetAreaListThread, which
 * downloads and parses the XML off the UI thread. The thread then posts back through handler to
 * hide the spinner and either set a ListAdapter or show a not-found or no-network dialog. Tapping
 * a row opens this same activity one level deeper, or Map at the last level; MapSearchTop enters
 * the chain with AreaType 0.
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
import android.widget.Toast;

import com.belvenor.rurubu.domain.AreaInfo;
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

public class MapSearchList extends OptionMenuWithListActivity {

	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "MapSearchList: ";

	private TextView titleTextView = null;
	private GetAreaListThread getAreaListThread = null;
	private Handler handler = new Handler();

	private Context context;
	private AlertDialog dialog;
	/**
	 * Created in startProgress and dismissed by stopProgress or onPause.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Level sent as AreaType to the next MapSearchList when a row is tapped; it is always one more
	 * than the incoming AreaType.
	 */
	private int curAreaType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsearchlist);

		Intent intent = getIntent();
		// getCharSequenceExtra returns null when an extra is absent, so both AreaCode and AreaName
		// must be supplied or toString throws.
		String areaCode = intent.getCharSequenceExtra("AreaCode").toString();
		String areaName = intent.getCharSequenceExtra("AreaName").toString();
		int areaType = intent.getIntExtra("AreaType", -1);

		titleTextView = (TextView) findViewById(R.id.mapsearch_list_title);
		titleTextView.setText(areaName);

		// Each incoming level maps to a request type and the next level: 0 fetches "area" and
		// passes 1 on, 1 fetches "ken" and passes 2, and 2 fetches "subarea" and passes 3. Any
		// other value, including the -1 default, starts no request, so the screen shows only its
		// title.
		switch (areaType) {
		case 0:
			curAreaType = 1;
			initArea2ListFromApi(areaCode);
			break;
		case 1:
			curAreaType = 2;
			initArea3ListFromApi(areaCode);
			break;
		case 2:
			curAreaType = 3;
			initArea4ListFromApi(areaCode);
			break;
		default:
			break;
		}

	}

	protected void onPause() {

		super.onPause();
		// Dismissing here keeps no dialog window attached to an activity that is leaving the
		// foreground.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	// 第2階層エリア一覧XML取得
	private void initArea2ListFromApi(String areaCode) {

		// context is used by the not-found AlertDialog that the worker thread posts back to the UI
		// thread.
		context = this;

		// ダイアログ表示
		startProgress();

		getAreaListThread = new GetAreaListThread(areaCode, "area");
		getAreaListThread.start();
	}

	// 第3階層エリア一覧XML取得
	private void initArea3ListFromApi(String areaCode) {

		context = this;

		// ダイアログ表示
		startProgress();

		getAreaListThread = new GetAreaListThread(areaCode, "ken");
		getAreaListThread.start();
	}

	// 第4階層エリア一覧XML取得
	private void initArea4ListFromApi(String areaCode) {
		context = this;

		// ダイアログ表示
		startProgress();

		getAreaListThread = new GetAreaListThread(areaCode, "subarea");
		getAreaListThread.start();
	}

	private void startProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.connecting));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Cancelling the spinner, for example with the back key, marks the thread cancelled and
		// closes this screen.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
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

	/**
	 * The flag is set before finish, so a thread that is still downloading skips its result post
	 * once it checks the flag.
	 */
	private void stopApi() {

		try {
			getAreaListThread.setCancel();
			finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Performs one area request on a background thread. Its result reaches the UI only through the
	 * Runnable posted to handler, and isCancel lets the UI side suppress the result post.
	 */
	class GetAreaListThread extends Thread {
		private volatile boolean isCancel = false;
		private String areaCode;
		private String type;
		private String targetTag;

		public GetAreaListThread(String areaCode, String type) {
			this.areaCode = areaCode;
			this.type = type;

			// The request type decides which XML element holds one entry: "area" reads Ken
			// elements, "ken" reads SubArea and "subarea" reads Mesh.
			if (type.equals("area")) {
				targetTag = "Ken";
			} else if (type.equals("ken")) {
				targetTag = "SubArea";
			} else if (type.equals("subarea")) {
				targetTag = "Mesh";
			}
		}

		public void setCancel() {
			isCancel = true;
		}

		@Override
		public void run() {

			// Without a network connection no request is made, and the no-network dialog is shown
			// instead.
			if (NetworkUtil.isConnectNetWork(getApplicationContext())) {

				List<AreaInfo> list = new ArrayList<AreaInfo>();

				try {
					try {
						XmlPullParser parser = Xml.newPullParser();

						// Example: type "ken" with area code "02" appends "&mode=nochild&ken=02"
						// to the url_area base string.
						URL url = new URL(getString(R.string.url_area) + "&mode=nochild&" + type + "=" + areaCode);
						URLConnection connect = url.openConnection();
						InputStream in = connect.getInputStream();

						// The response is decoded as Shift_JIS and joined into one string.
						// readLine drops line breaks, so the lines are concatenated directly
						// before parsing.
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "SJIS"));
						StringBuffer buf = new StringBuffer();
						String str;
						try {
							while ((str = reader.readLine()) != null) {
								buf.append(str);
							}
						} finally {
							reader.close();
						}

						parser.setInput(new StringReader(buf.toString()));
						boolean startTarget = false;
						String name = "";
						String key = "";

						// 0: Code, 1: Name, -1: none
						int type = 0;
						int eventType;

						// Inside a target element, a Code start tag makes the next text the key
						// and a Name start tag makes it the name. Any other start tag sets type to
						// -1, so its text is ignored. After a text is stored, type is reset to -1,
						// so later whitespace is not taken. Example:
						// <Ken><Code>A</Code><Name>B</Name></Ken> yields AreaInfo("B", "A") when
						// Ken closes.
						while (XmlPullParser.END_DOCUMENT != (eventType = parser.next())) {
							if (eventType == XmlPullParser.START_TAG) {
								if (parser.getName().equals(targetTag)) {
									startTarget = true;
									continue;
								}
								if (startTarget && parser.getName().equals("Code")) {
									type = 0;
									continue;
								}
								if (startTarget && parser.getName().equals("Name")) {
									type = 1;
									continue;
								}

								type = -1;

							} else if (eventType == XmlPullParser.END_TAG) {
								if (parser.getName().equals(targetTag)) {
									startTarget = false;
									list.add(new AreaInfo(name, key));
								}
								continue;
							}

							else if (eventType == XmlPullParser.TEXT) {
								if (startTarget && type >= 0) {
									if (type == 0) {
										key = parser.getText();
									} else {
										name = parser.getText();
									}
									type = -1;
								}
							}
						}
					} catch (MalformedURLException e) {
					} catch (XmlPullParserException e) {
					}
				} catch (IOException e) {
				}
				// Here type is the String request type again, because the int parse state declared
				// inside the try block is out of scope; only a "subarea" list opens Map on tap. A
				// URL, parse or I/O exception above keeps the entries collected before it, and the
				// flow still reaches this point.
				final ListAdapter listAdapter = new ListAdapter(getApplicationContext(), list, type.equals("subarea"));
				final int listCount = list.size();

				// isCancel is written from the UI thread and is volatile, so a cancel made before
				// this check is seen here.
				if (false == isCancel) {
					handler.post(new Runnable() {
						public void run() {
							stopProgress();

							// An empty result, including one cut short by an exception before any
							// entry was added, shows a not-found alert instead of an empty list.
							if (listCount > 0) {
								setListAdapter(listAdapter);
							} else {
								AlertDialog.Builder ad = new AlertDialog.Builder(context);
								ad.setTitle(getString(R.string.connecting));
								ad.setMessage(getString(R.string.api_get_not_found));
								ad.setPositiveButton("OK", null);
								ad.show();
							}
						}
					});
				}

			} else {
				handler.post(new Runnable() {
					public void run() {
						stopProgress();
						// The no-network dialog is kept in the dialog field so that onPause can
						// dismiss it.
						dialog = NetworkUtil.showNoNetworkDialog(MapSearchList.this).create();
						dialog.show();
					}
				});
			}
		}

	}

	/**
	 * Binds AreaInfo entries to the listview layout; both the title text and the more button of a
	 * row call setListEvent for that entry.
	 */
	class ListAdapter extends ArrayAdapter<AreaInfo> {
		private TextView txtArea;
		private ImageView imgMore;
		private LayoutInflater mInflater;
		private boolean isDispMap;

		private void setListEvent(String areaCode, String areaName) {

			// isDispMap is true only for a "subarea" result, the last level, which opens Map with
			// the code as AreaCode and the name as Area4Name. Other levels reopen this activity
			// with the tapped code, name and curAreaType.
			if (isDispMap) {
				Intent intent = new Intent(MapSearchList.this, Map.class);

				intent.putExtra("MapType", Map.MAP_TYPE_FROM_MAP_SEARCH);
				intent.putExtra("AreaCode", areaCode);
				intent.putExtra("Area4Name", areaName);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MapSearchList.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(MapSearchList.this, MapSearchList.class);

				intent.putExtra("AreaCode", areaCode);
				intent.putExtra("AreaName", areaName);
				intent.putExtra("AreaType", curAreaType);

				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MapSearchList.this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
				}
			}
		}

		public ListAdapter(Context context, List<AreaInfo> objects, boolean isDispMap) {
			// Resource id 0 is passed because getView inflates its own layout and does not use the
			// adapter's default view creation.
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.isDispMap = isDispMap;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused, and its two listeners are replaced on every bind
			// so that they act on the entry now shown.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.listview, null);
			}

			final AreaInfo info = getItem(position);
			if (null != info) {
				txtArea = (TextView) convertView.findViewById(R.id.txt_list_title);
				txtArea.setText(info.getAreaName());
				txtArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setListEvent(info.getAreaCode(), info.getAreaName());
					}
				});

				imgMore = (ImageView) convertView.findViewById(R.id.img_btn_more);
				imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setListEvent(info.getAreaCode(), info.getAreaName());
					}
				});
			}
			return convertView;
		}
	}
}
