/*
 * Uploads a captured photo's bitmap to a spot-search server as a multipart POST, parses the JSON
 * reply into a flat list of spot and link rows, and shows that list in the activity's result
 * ListView. onPreExecute shows a spinner. doInBackground does the network and parsing work and
 * reports failures as publishProgress codes. onProgressUpdate turns a code into an alert, and
 * onPostExecute binds dispList through ListAdapter. deleteTask runs after success, failure or
 * cancellation; it disconnects, recycles the bitmap and passes the photo directory to
 * CameraUtil.deleteFile.
 */
package com.belvenor.rurubu.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenor.rurubu.presentation.R;
import com.belvenor.util.CameraUtil;
import com.belvenor.util.ConvertUtil;
import com.belvenor.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraResultGetTask extends AsyncTask<Bitmap, Integer, Boolean> {

	/**
	 * One display row: a spot heading has only itemText, while a link row also carries itemUrl;
	 * ListAdapter tells the two apart by whether itemUrl is null.
	 */
	private class RowItemCameraResult {
		String itemText;
		String itemUrl;
	}

	/**
	 * Compared against HttpURLConnection.getResponseCode(); the ALERAT/ALEART constants below are
	 * the codes passed through publishProgress that pick an alert in showAlertDialog.
	 */
	private static final int RESPONSE_OK = 200;	//HttpURLConnectionによる
	private static final int ERR_FILE_NOT_FOUND = 404;	//HttpURLConnectionによる
	private static final int ALERAT_NOT_CONNECTING = 0;
	private static final int ALERAT_FILE_NOT_FOUND = 1;

	private static final int ALEART_SERVER_ERR = 2;
	private static final String BOUNDARY = "0xKhTmLbOuNdArY";
	private Dialog mdialog;
	private Activity uiActivity;
	private URLConnection conn;
	private ProgressDialog progressDialog;
	private String mPhotoDir;
	private String mPhotoFilePath;
	private Bitmap mResizeBitMap;

	/**
	 * Filled in doInBackground in reply order, each spot followed directly by its links, and read
	 * by onPostExecute on the UI thread once the background work has finished.
	 */
	List<RowItemCameraResult> dispList = new ArrayList<RowItemCameraResult>();

	/*
	 コンストラクタ
	 */
	public CameraResultGetTask(Activity ac, String pdir, String path) {
		uiActivity = ac;
		mPhotoDir = pdir;
		mPhotoFilePath = path;
	}

	/*
	 非同期処理を実行する部分の前準備
	 (doInBackgroundの直前に必ず呼ばれる)
	 */
	@Override
	protected void onPreExecute() {
		// Dismisses any spinner still showing from an earlier run before creating a new one, so
		// only one spinner stays on screen.
		if(progressDialog != null && progressDialog.isShowing()) 
			progressDialog.dismiss();
		
		progressDialog = new ProgressDialog(uiActivity);
		progressDialog.setMessage(uiActivity.getString(R.string.connecting));

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// プログレスダイアログを表示

		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Bitmap... params) {

		// Kept in a field so deleteTask can recycle it and the retry button can pass it to a fresh
		// task.
		mResizeBitMap = params[0];

		File file = new File(mPhotoFilePath);

		// Connecting is kept apart from the upload so that a connection failure returns false,
		// which skips the list in onPostExecute and offers a retry, while later failures fall
		// through to a server-error alert.
		conn = null;
		try {
			String postUrl = "http://photo-lookup.example/spots/search";
			conn = new URL(postUrl).openConnection();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			((HttpURLConnection) conn).setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.connect(); // ここでタイムアウトする可能性あり。その場合例外発生
		} catch (Exception e) {
			try {
				if(progressDialog != null && progressDialog.isShowing()) 
					progressDialog.dismiss();

				publishProgress(ALERAT_NOT_CONNECTING);
				return false;
			} catch (Exception e1) {
				progressDialog.dismiss();
				publishProgress(ALEART_SERVER_ERR);
				deleteTask();
				return true;
			}
		}

		// The body is a single multipart part: the header from createBoundaryMessage, the bitmap
		// bytes, then the closing line, which must use the same BOUNDARY as the Content-Type
		// header set above.
		try {
			OutputStream os = conn.getOutputStream();

			// 画像部分バイト列
			os.write( createBoundaryMessage(file.getName()).getBytes() );
			os.write( ConvertUtil.convBitmapToByte(params[0]) ); // ここでタイムアウトする可能性あり。
			os.write( ("\r\n--" + BOUNDARY + "--\r\n").getBytes() );
			os.close();

			// HTTPレスポンスコード
			final int status = ((HttpURLConnection) conn).getResponseCode();
			String json = "";
			if (status == RESPONSE_OK) {
				// 通信に成功した
				// テキストを取得する
				final InputStream in = conn.getInputStream();
				final BufferedReader reader;
			    final StringBuilder builder;
			    String line;

				reader = new BufferedReader(new InputStreamReader(in));
			    builder = new StringBuilder();

			    // A read error is only printed and the partial text is parsed anyway; if that text
			    // is not valid JSON, the outer catch reports a server error.
			    try{
					while ((line = reader.readLine()) != null) {
					    builder.append(line + "\n");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

				json = builder.toString();

				//JSONデコードをする
				JSONObject jsonRoot = new JSONObject(json);
				// Expected shape: a "spotlist" array of objects with "name" and a "linklist" of
				// objects with "caption" and "url"; name and caption arrive URL-encoded and are
				// decoded as UTF-8, e.g. "Tokyo%20Tower" becomes "Tokyo Tower".
				JSONArray jsonRslts = jsonRoot.getJSONArray("spotlist");

				for ( int i=0; i<jsonRslts.length(); i++) {
					JSONObject spotObject = (JSONObject) jsonRslts.get(i);
					RowItemCameraResult row = new RowItemCameraResult();

					String beforeDecodeStr = spotObject.getString("name");
					String spotName = java.net.URLDecoder.decode(beforeDecodeStr, "utf-8");
					row.itemText = spotName;

					dispList.add(row);

					JSONArray linkList = spotObject.getJSONArray("linklist");
					for ( int j=0; j < linkList.length(); j++) {

						JSONObject linkObject = (JSONObject) linkList.get(j);

						RowItemCameraResult linkRow = new RowItemCameraResult();

						beforeDecodeStr = linkObject.getString("caption");
						String linkStr = java.net.URLDecoder.decode(beforeDecodeStr, "utf-8");
						linkRow.itemText = linkStr;

						// A link row with an empty url is dropped, but its spot heading was
						// already added, so a spot whose links are all empty still shows as a
						// heading alone.
						linkRow.itemUrl = linkObject.getString("url");

						//空URLの場合はAddしない
						if(!linkRow.itemUrl.equals(""))
							dispList.add(linkRow);
					}
				}
				//画像ファイルの削除

				deleteTask();

			} else if (status == ERR_FILE_NOT_FOUND) {
				// Each failure branch dismisses the spinner, queues an alert code and cleans up,
				// yet the method still returns true, so onPostExecute binds whatever rows were
				// parsed before the failure.
				progressDialog.dismiss();
				publishProgress(ALERAT_FILE_NOT_FOUND);
				deleteTask();
			} else {
				progressDialog.dismiss();
				publishProgress(ALEART_SERVER_ERR);
				deleteTask();
			}
		} catch (Exception e) {
			progressDialog.dismiss();
			publishProgress(ALEART_SERVER_ERR);
			deleteTask();
		}

		return true;
	}

	/**
	 * Runs on the UI thread; the first code received builds mdialog, and any later call shows that
	 * same dialog again whatever its code.
	 */
	protected void onProgressUpdate(Integer... progress) {
		if(mdialog == null)
			showAlertDialog(progress[0]);

		mdialog.show();
	}

	protected void onPostExecute(Boolean ret) {

		if(progressDialog != null && progressDialog.isShowing()) 
			progressDialog.dismiss();

		// ret is false only after a connection failure, where the retry alert decides what happens
		// next.
		if(ret) {
			ListAdapter adapter = new ListAdapter(uiActivity.getApplicationContext(), dispList);
	        ListView listV = (ListView)uiActivity.findViewById(R.id.list_camera_result);
	        listV.setAdapter(adapter);
		}
	}

	/**
	 * A connection failure gets Cancel, which cleans up, and Retry, which starts a new task with
	 * the same paths and the kept bitmap; file-not-found and server errors get a plain OK.
	 */
	private void showAlertDialog(int id) {
		mdialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(uiActivity);
		switch (id) {
			case ALERAT_NOT_CONNECTING:
				builder.setTitle(uiActivity.getString(R.string.alert_title_not_connect_camera_server));
				builder.setNegativeButton(uiActivity.getString(R.string.alert_not_connect_camera_server_cancel),new DialogInterface.OnClickListener(){
					// ボタンクリック時の処理
					public void onClick(DialogInterface dialog, int id){
						dialog.dismiss();
						deleteTask();
					}
				});
				builder.setPositiveButton(uiActivity.getString(R.string.alert_not_connect_camera_server_retry),new DialogInterface.OnClickListener(){
					// ボタンクリック時の処理
					public void onClick(DialogInterface dialog, int id){
						(new CameraResultGetTask(uiActivity, mPhotoDir, mPhotoFilePath)).execute(mResizeBitMap);
					}
				});
				builder.setMessage(R.string.alert_not_connect_camera_server);
				mdialog = builder.create();
				break;
			case ALERAT_FILE_NOT_FOUND:
				builder.setTitle(uiActivity.getString(R.string.alert_title_not_file_foud));
				builder.setPositiveButton("OK",null);
				builder.setMessage(R.string.alert_not_file_found);
				mdialog = builder.create();
				break;
			case ALEART_SERVER_ERR:
				builder.setPositiveButton("OK",null);
				builder.setMessage(R.string.alert_server_err);
				mdialog = builder.create();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the part header; for "photo.jpg" it is "--" plus BOUNDARY, a Content-Disposition line
	 * with field name jpeg and filename photo.jpg, "Content-Type: image/jpg" and a blank line.
	 */
	private String createBoundaryMessage(String filename) {
		StringBuffer res = new StringBuffer("--").append(BOUNDARY).append("\r\n");
		String[] fileChunks = filename.split("\\.");
		// Takes the text after the last dot; a name with no dot gives the whole name, so "photo"
		// yields "image/photo".
		String fileType = "image/" + fileChunks[fileChunks.length - 1];
		res.append("Content-Disposition: form-data; name=\"").append("jpeg").append("\"; filename=\"").append(filename).append( "\"\r\n").append( "Content-Type: " ).append( fileType ).append( "\r\n").append( "\r\n");
		return res.toString();
	}

	/**
	 * Disconnecting and recycling happen only once a connection object exists; the photo directory
	 * is passed to CameraUtil.deleteFile in every case.
	 */
	private void deleteTask() {

		if(conn != null) {
			((HttpURLConnection) conn).disconnect();
			if(mResizeBitMap != null) {
				mResizeBitMap.recycle();
			}
		}

		CameraUtil.deleteFile(mPhotoDir, uiActivity);
	}

	/**
	 * Reached when the task is cancelled, as CameraTake.onPause does, so the spinner is closed and
	 * cleanup still runs.
	 */
	@Override
	protected void onCancelled() {
		if(progressDialog != null && progressDialog.isShowing()) 
			progressDialog.dismiss();
		deleteTask();
	}

	/**
	 * Only http or https links are opened from the list; other schemes, or a URL with no scheme,
	 * are ignored.
	 */
	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return scheme != null
				&& (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

	/**
	 * Inflates one layout for both row kinds and toggles which part is visible; the view fields
	 * are reassigned on every getView call.
	 */
	private class ListAdapter extends ArrayAdapter<RowItemCameraResult> {
		private LayoutInflater mInflater;
		private TextView txtSpot, txtSpotDetail;
		private LinearLayout layout;

		public ListAdapter(Context context, List<RowItemCameraResult> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row view may come back here, which is why both branches below set both
			// visibilities and the click listener explicitly.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_row_camera_result, null);
			}
			final RowItemCameraResult info = getItem(position);
			if (info != null) {
				txtSpot = (TextView) convertView.findViewById(R.id.txt_camera_result_spot);
				txtSpotDetail = (TextView) convertView.findViewById(R.id.txt_camera_result_spot_detail);
				layout = (LinearLayout) convertView.findViewById(R.id.layout_camera_result_spot_detail);

				if (info.itemUrl == null) {
					txtSpot.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);

					// StringUtil.convertOmissionMark shortens the text using a limit of 18.
					String str = StringUtil.convertOmissionMark(info.itemText, 18);
					txtSpot.setText(str);
					convertView.setOnClickListener(null);
				} else {
					txtSpot.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);

					String str = StringUtil.convertOmissionMark(info.itemText, 18);
					txtSpotDetail.setText(str);

					// Only link rows are clickable; they open itemUrl with an ACTION_VIEW intent.
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Uri uri = Uri.parse(info.itemUrl);
							if (!isWebUri(uri))
								return;
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							uiActivity.startActivity(intent);
						}
					});
				}
			}
			return convertView;
		}
	}
}
