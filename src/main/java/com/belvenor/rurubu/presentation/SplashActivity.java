/*
 * Shows the splash layout, then opens MainActivity and closes itself. When the "MIGRATION"
 * preference is not true, it runs MigrationTask first, and the task's finishMigration callback
 * schedules the switch after 200 ms; otherwise the switch is posted after 500 ms.
 */
package com.belvenor.rurubu.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.belvenor.rurubu.presentation.top.MainActivity;

/**
 * スプラッシュ画像表示処理(アプリ起動時のみ表示)
 */
public class SplashActivity extends Activity implements MigrationTask.IFinishMigration{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as false, so a fresh install takes the migration path.
		boolean isMigrationDone = pref.getBoolean("MIGRATION",false);
		// Run the migration first; it calls finishMigration() when done
		if (!isMigrationDone) {
			MigrationTask task = new MigrationTask(this,SplashActivity.this);
			task.execute(new Void[]{null});
		} else {
	        Handler hdl = new Handler();
			hdl.postDelayed(new splashHandler(), 500);
		}
	}

	@Override
	public void finishMigration() {
		Handler hdl = new Handler();
		hdl.postDelayed(new splashHandler(), 200);
	}

	class splashHandler implements Runnable {
	     @Override
	     public void run() {
	        Intent i = new Intent(getApplication(),MainActivity.class);
	        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
	        // Finishing removes the splash from the back stack, so Back from MainActivity does not
	        // return here.
	        finish();
	     }
	 }
}
