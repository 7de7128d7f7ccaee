/*
 * Reads a tab-separated spot file from the app's private storage into OldRurubuSpotItem objects,
 * one per line that has exactly eight fields. Errors while reading are printed and swallowed, so
 * callers get the spots parsed before the failure.
 */
package com.belvenor.rurubu.presentation.old;

import android.content.Context;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OldCommon {
	
	public static final String BOOKMARK_FILENAME ="bookmark.txt";
	public static final String HISTORY_FILENAME ="history.txt";


	public enum webViewType {EVENT, SIGHT, HOTEL, APP_STORE};

	
	public static java.util.List<OldRurubuSpotItem> loadTSVFile(String TAG, String PAGENAME, Context con, String fileName) throws IOException{

		java.util.List<OldRurubuSpotItem> tmpItemlist = new ArrayList<OldRurubuSpotItem>();
		FileInputStream fis = null;
		try {
			// ファイルがあるかチェック
			fis = con.openFileInput(fileName);
			if ( fis != null ) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis,"utf-8") );
				String line;
				while (( line = reader.readLine() )!=null ) {
					
					// split drops trailing empty strings, so a line whose last column is empty
					// gives seven parts and is skipped.
					String MyArray[] =line.toString().split("\t");
					
					//8つ以外の際は無視
					if(MyArray.length!=8) 
						continue;
					
					OldRurubuSpotItem spotItem = new OldRurubuSpotItem();
					
					spotItem.setTitle(MyArray[0]);
					spotItem.setImageUrl(MyArray[1]);
					spotItem.setSummary(MyArray[2]);
					spotItem.setSpotId(MyArray[3]);
					
					// Columns at indexes 4 and 5 are integer microdegrees as GeoPoint expects; a
					// non-numeric value throws NumberFormatException, caught below, which ends
					// reading but keeps earlier lines.
					GeoPoint point = new GeoPoint(Integer.parseInt(MyArray[4]), Integer.parseInt(MyArray[5]));
					
					spotItem.setGeoPoint(point);
					// valueOf needs an exact, case-sensitive OldGenreType name such as "eat"; any
					// other text throws and also stops reading.
					spotItem.setGenreType(OldGenreType.valueOf((MyArray[6])));
					spotItem.setKenCD(MyArray[7]);

					tmpItemlist.add(spotItem);
					
					//文字列のキー
					//TITLE
					//URLS
					//SUMMARY
					//SpotID
					//LATITUDE
					//LONGITUDE	
					//GENRETYPE
					//KenCD
				}
			} else {
				tmpItemlist = null;
			}
		} catch (IOException e) {
			// A missing file makes openFileInput throw FileNotFoundException, which lands here, so
			// the method returns an empty list rather than null.
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// A failed read reaches here too, so the stream is closed either way.
			if ( fis != null ) {
				fis.close();
			}
		}
		return tmpItemlist;

	}
}
