/*
 * Entry screen of the map search. Six buttons each carry a fixed area code and a localized label,
 * and a tap opens MapSearchList with that code and name at AreaType 0, the top level of the
 * drill-down.
 */
package com.belvenor.rurubu.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MapSearchTop extends OptionMenuActivity {

	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "MapSearchTop: ";

	/**
	 * Always opens the list at AreaType 0, so MapSearchList makes an "area" request for the chosen
	 * code.
	 */
	private void moveMapSearchList(String areaCode, String areaName) {
		Intent intent = new Intent(this, MapSearchList.class);

		intent.putExtra("AreaCode", areaCode);
		intent.putExtra("AreaName", areaName);
		intent.putExtra("AreaType", 0);

		// A failed start shows a short toast instead of letting the exception leave the click
		// handler.
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsearchtop);

		TextView title = (TextView) findViewById(R.id.mapsearch_title);
		title.setText(getString(R.string.map_search_top_title));

		Button btnHokkaido = (Button) findViewById(R.id.btn_hokkaido_tohoku);
		// Each button pairs a fixed two-digit area code with the string used as its label; the
		// code becomes AreaCode and the label becomes AreaName on the list screen.
		btnHokkaido.setOnClickListener(new onClickListener("01", getString(R.string.map_hokkaido)));
		btnHokkaido.setText(getString(R.string.map_hokkaido));

		Button btnKanto = (Button) findViewById(R.id.btn_kanto);
		btnKanto.setOnClickListener(new onClickListener("02", getString(R.string.map_kanto)));
		btnKanto.setText(getString(R.string.map_kanto));

		Button btnChubu = (Button) findViewById(R.id.btn_chubu);
		btnChubu.setOnClickListener(new onClickListener("03", getString(R.string.map_chubu)));
		btnChubu.setText(getString(R.string.map_chubu));

		Button btnKinki = (Button) findViewById(R.id.btn_kinki);
		btnKinki.setOnClickListener(new onClickListener("04", getString(R.string.map_kinki)));
		btnKinki.setText(getString(R.string.map_kinki));

		Button btnChugokuShikoku = (Button) findViewById(R.id.btn_chugoku_shikoku);
		btnChugokuShikoku.setOnClickListener(new onClickListener("05", getString(R.string.map_chugoku)));
		btnChugokuShikoku.setText(getString(R.string.map_chugoku));

		Button btnKyushuOkinawa = (Button) findViewById(R.id.btn_kyushu_okinawa);
		btnKyushuOkinawa.setOnClickListener(new onClickListener("06", getString(R.string.map_kyusyu)));
		btnKyushuOkinawa.setText(getString(R.string.map_kyusyu));
	}

	/**
	 * Stores one code and name per instance, so a single listener class serves all six buttons;
	 * each tap forwards the pair to moveMapSearchList.
	 */
	class onClickListener implements View.OnClickListener {

		String moveAreaCode = null;
		String moveAreaName = null;

		public onClickListener(String areaCode, String areaName) {
			moveAreaCode = areaCode;
			moveAreaName = areaName;
		}

		@Override
		public void onClick(View view) {
			moveMapSearchList(moveAreaCode, moveAreaName);
		}
	}
}
