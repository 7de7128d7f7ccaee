/*
 * Wraps one inflated table row holding a genre label and a check image, and keeps a checked flag
 * in step with the image's visibility. Tapping the row toggles the flag, while setChecked sets it
 * directly. The sub-genre code rides along for the caller to read back.
 */
package com.belvenor.rurubu.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class DetailGenreRow {


	private Context context;
	private String TAG = "rurubu.presentation";
	private String CLASSNAME = "DetailGenreView: ";

	private TableRow row;
	private TextView txtGenre;
	private ImageView imgCheck;
	
	private boolean isChecked;
	private String subGenreCode;
	
	   public DetailGenreRow(Context context) {
		   this.isChecked = false;
		   this.context = context;
		   init();

		   
	   }
	 private void init() {
      final LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      	// Inflated without a parent; the caller adds it to its table through getTableRow.
      	row = (TableRow) inflater.inflate(R.layout.list_row_genre, null);
      	row.setVisibility(View.VISIBLE);
      	row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				setRowChecked();
				
			}
		});
      	
      	txtGenre = (TextView)row.findViewById(R.id.txt_genre_item);
      	imgCheck = (ImageView)row.findViewById(R.id.img_check);
      	
	}
	 
	 /**
	  * INVISIBLE rather than GONE keeps the row layout steady when it is unchecked.
	  */
	 private void setRowChecked(){
		 if (isChecked) {
			 imgCheck.setVisibility(View.INVISIBLE);
			 isChecked = false;
		 }else{
			 imgCheck.setVisibility(View.VISIBLE);
			 isChecked = true;
		 }
		 
	 }
	 
	 public TableRow getTableRow() {
		 return row;
	 }
	 
	 public void setText(String str) {
		 txtGenre.setText(str);
	 }
	 public void setChecked(boolean isCheckd) {
		 
		 if (isCheckd) {
			 imgCheck.setVisibility(View.VISIBLE);
			 this.isChecked = true;
		 }else {
			 imgCheck.setVisibility(View.INVISIBLE);
			 this.isChecked = false;
		 }
	 }
	 public boolean getIsCheckd() {
		 return isChecked;
	 }
	 
	 public void setSubGenreCode(String str) {
		 subGenreCode = str;
	 }
	 public String getSubGenreCode() {
		 return subGenreCode;
	 }
	 
	 /**
	  * Returns the displayed label, which ConditionChangeGenre stores as the map value for the
	  * code.
	  */
	 public String getText() {
		 return txtGenre.getText().toString();
	 }
}
