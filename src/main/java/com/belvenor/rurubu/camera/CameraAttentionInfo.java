/*
 * Shows the camera notice page in a WebView and lets the user toggle a "don't show again" row. On
 * the take button it writes that choice and the notice's modified date into the stored setting,
 * then starts CameraTake and finishes itself.
 */
package com.belvenor.rurubu.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.belvenor.data.SettingTblData;
import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.presentation.R;

/**
 * カメラ検索の注意事項画面
 * 「次回から表示しない」の選択と注意事項の更新日を設定に保存し、撮影へ進む
 */
public class CameraAttentionInfo extends Activity {

	/** 次回から表示しない */
	private boolean isCheckUnDisp = false;
	private View imgCheckOff;
	private View imgCheckOn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_attention_info);

		WebView wvAboutCamera = (WebView) findViewById(R.id.wv_about_camera);
		wvAboutCamera.loadUrl(getString(R.string.url_camera_take_attention));

		imgCheckOff = findViewById(R.id.img_camera_attension_check_off);
		imgCheckOn = findViewById(R.id.img_camera_attension_check_on);

		findViewById(R.id.row_camera_attention_check_box).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the flag and shows exactly one of the two check images to match it.
				isCheckUnDisp = !isCheckUnDisp;
				imgCheckOn.setVisibility(isCheckUnDisp ? View.VISIBLE : View.GONE);
				imgCheckOff.setVisibility(isCheckUnDisp ? View.GONE : View.VISIBLE);
			}
		});

		findViewById(R.id.btn_attention_camera_take).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the existing setting row and changes only two of its fields, so the saved
				// prefecture code survives; a setting row must exist, because none gives null.
				SettingTblData sd = SettingTbl.getSetteingDataMap(getApplicationContext());
				sd.setShowNoticeFlg(isCheckUnDisp ? SettingTbl.SETTING_UN_DISP_SHOW_NOTICE : SettingTbl.SETTING_DISP_SHOW_NOTICE);
				// Taken from the starting intent's lastModifyDate extra; if that extra is absent,
				// null is saved.
				sd.setLastModified(getIntent().getStringExtra("lastModifyDate"));
				SettingTbl.updateSetting(getApplicationContext(), sd);

				startActivity(new Intent(CameraAttentionInfo.this, CameraTake.class));
				// Finishing keeps the notice screen out of the back stack behind the camera
				// screen.
				finish();
			}
		});
	}
}
