/*
 * Runs the camera flow. It builds a timestamped JPEG path under external storage, saves it to
 * preferences and launches the system camera to write there. On success it shrinks the photo to
 * 250 pixels wide and hands it to CameraResultGetTask. Any other result passes the photo directory
 * to CameraUtil.deleteFile and returns to MainActivity. Pausing cancels the running task, and the
 * retake button starts the flow again.
 */
package com.belvenor.rurubu.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;

import com.belvenor.rurubu.presentation.R;
import com.belvenor.rurubu.presentation.top.MainActivity;
import com.belvenor.util.CameraUtil;

import java.io.File;

public class CameraTake extends Activity{

	String mPhotoFilePath;
	static final int REQUEST_CAPTURE_IMAGE = 100;
	private String photoDir;
	private String photoPath;
	private SharedPreferences sp;
	private CameraResultGetTask mTask;
	private Button mBtnRetake;
	
	private final String TAG = "rurubu.presentation";
	private final String CLASSNAME = "CameraTake: ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.camera_take_result_list);
		
		mBtnRetake = (Button)findViewById(R.id.btn_reuslut_list_retake); 
		
		// 再生成時はカメラを起動し直さない(写真のパスはonActivityResultでプリファレンスから戻す)
		if (savedInstanceState == null) {
			// Runs only on a fresh start; after recreation the camera is not relaunched, and
			// onActivityResult restores the paths instead.
			cameraTakeStart();
		}
		
		mBtnRetake.setOnClickListener(new onClickRetake());
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Cancelling makes the task's onCancelled dismiss the spinner and run its cleanup.
		if(mTask != null) {
			if(!mTask.isCancelled()) {
				mTask.cancel(true); 
			}
		}
	}
	
	private void cameraTakeStart() {
		
		long dateTaken = System.currentTimeMillis();
		
		// 保存用ファイル名のStringを作成
		String fileNameStr = new StringBuilder().append(DateFormat.format("yyyy-MM-dd_kk_mm_ss", dateTaken).toString()).append(".jpg").toString();

		// Gives <external storage>/RuRuBu/Camera/<yyyy-MM-dd_kk_mm_ss>.jpg, creating the directory
		// if needed.
		photoDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("RuRuBu").append("/").append("Camera").toString();
		
		photoPath = new StringBuilder().append(photoDir).append("/").append(fileNameStr).toString();
		File dir = new File(photoDir);
		
		// ディレクトリが無かったら作成
		if (dir.exists() == false) {
			dir.mkdirs();
		}
		// 内容格納
		if(sp == null)
			sp = getPreferences(MODE_PRIVATE);
		
		// The paths are persisted because the activity may be recreated while the camera app runs,
		// leaving these fields null; onActivityResult reads the "phothoPath" and "photoDir" keys
		// back.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("pictureUri", photoPath);
		editor.putString("photoDir", photoDir);
		editor.putString("phothoPath", photoPath);
		editor.putString("fileNameStr", fileNameStr);
		editor.commit();
		
		// カメラを起動
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the image to photoPath, so the returned Intent's
		// data is not used.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (REQUEST_CAPTURE_IMAGE == requestCode && resultCode == RESULT_OK) {
			
			// The fields are refilled from preferences only when they are null and sp has not yet
			// been obtained in this instance.
			if (photoPath == null){
				if(sp == null) {
					sp = getPreferences(MODE_PRIVATE);
					photoPath = sp.getString("phothoPath", "");
				}
			}
			if (photoDir == null) {
				if(sp == null) {
					sp = getPreferences(MODE_PRIVATE);
					photoDir = sp.getString("photoDir", "");
				}
			}
			
			File file = new File(photoPath);
			
			try {
				// 画像パス取得
				Uri uri = Uri.fromFile(file);
				
				// 画像のリサイズ
				Bitmap resizedBitmap = getResize(uri.getPath());
				// 検索処理開始　非同期処理として呼び出す。
				mTask = new CameraResultGetTask(this, photoDir, photoPath);
				mTask.execute(resizedBitmap);
				
			} catch (Exception e) {
				// An exception while resizing, such as decodeFile returning null for a missing
				// image, cleans up and shows the file-not-found alert.
				CameraUtil.deleteFile(photoDir, this);
				e.printStackTrace();
				new AlertDialog.Builder(this).setTitle(R.string.alert_title_not_file_foud)
						.setMessage(R.string.alert_not_file_found).setPositiveButton("OK", null).show();
			}
		
		} else {
			// Any other result, such as backing out of the camera, cleans up and returns to
			// MainActivity, clearing the activities above it.
			try {
				CameraUtil.deleteFile(photoDir, this);
			} catch (Exception e) {
			}
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Two-pass decode: the first pass reads only the dimensions, the second subsamples by
	 * width/250, then a matrix scales to 250 wide and rotates landscape images 90 degrees. For
	 * example, 1000×750 samples by 4 to about 250×187, scales by 1.0 and rotates to about 187×250.
	 */
	public static Bitmap getResize(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		
		// Below 250 pixels wide this is 0, which the decoder treats as 1; the matrix then scales
		// the image up.
		int scaleW = opt.outWidth/250;
		int rotate = 0;
		
		if (opt.outWidth > opt.outHeight) {
			rotate = 90;
		}
		
		opt.inSampleSize = scaleW;
		opt.inJustDecodeBounds = false;
		
		Bitmap bmp = BitmapFactory.decodeFile(path, opt);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		float scale = 250f/ (float)w;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotate);
		
		bmp = Bitmap.createBitmap(bmp,0,0,w,h,matrix,true);
		
		w = bmp.getWidth();
		h = bmp.getHeight();
		
		return bmp;
	}
	
	@Override
	protected void onDestroy() {

		// Invokes the task's cleanup directly: it dismisses the spinner, disconnects and makes the
		// CameraUtil.deleteFile call.
		if(mTask != null)
			mTask.onCancelled();
		
		super.onDestroy();
	}
	
	/**
	 * Retake reruns the whole flow with a new timestamped path.
	 */
	class onClickRetake implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			cameraTakeStart();
		}
		
	}
}
