/*
 * Drives the top screen and the notice screen together. While the setting still shows the notice,
 * the camera button opens CameraAttentionInfo. Ticking the row and pressing take must save the
 * hidden flag and the intent's date, keep the prefecture, start CameraTake and finish the notice,
 * after which the same button skips the notice.
 */
package com.belvenor.rurubu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.belvenor.data.SettingTblData;
import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.presentation.R;
import com.belvenor.rurubu.presentation.top.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ContentServer;

/**
 * The camera notice: "don't show this next time" is saved with the notice's date, and the next
 * camera tap on the top screen goes straight to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAttentionInfoTest {

	@BeforeClass
	public static void server() throws Exception {
		// Starts the ContentServer once, before any screen in the class is built.
		ContentServer.start();
	}

	@Test
	public void tickedNoticeIsSkippedOnTheNextCameraTap() {
		Context context = RuntimeEnvironment.getApplication();
		// The starting point is a setting row with prefecture 26, the notice shown and no date.
		SettingTbl.insertSetting(context, "26", SettingTbl.SETTING_DISPLAY_TYPE_LIST, SettingTbl.SETTING_DISP_SHOW_NOTICE, null);

		MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();
		top.findViewById(R.id.btn_top_camera_search).performClick();
		Intent notice = shadowOf(top).getNextStartedActivity();
		assertEquals(CameraAttentionInfo.class.getName(), notice.getComponent().getClassName());

		CameraAttentionInfo info = Robolectric.buildActivity(CameraAttentionInfo.class, notice).setup().get();
		// One click ticks the box from its unticked state.
		info.findViewById(R.id.row_camera_attention_check_box).performClick();
		info.findViewById(R.id.btn_attention_camera_take).performClick();
		SettingTblData saved = SettingTbl.getSetteingDataMap(context);
		assertEquals(SettingTbl.SETTING_UN_DISP_SHOW_NOTICE, saved.getShowNoticeFlg());
		assertEquals(notice.getStringExtra("lastModifyDate"), saved.getLastModified());
		// The prefecture stays unchanged because the notice screen edits the row it read.
		assertEquals("26", saved.getArea2Code());
		assertEquals(CameraTake.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());

		top.findViewById(R.id.btn_top_camera_search).performClick();
		// The same top screen now opens CameraTake directly.
		assertEquals(CameraTake.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
	}
}
