/*
 * Runs one API request and its XML parsing off the UI thread and hands the result back to a
 * ParseResultReceiver on the UI thread. Subclasses supply getXml, which fetches the response using
 * paramList, and parseXml, which turns it into a RurubuSpotParseResult. doInBackground wraps that
 * result in a one-element list; any failure is stored and reported through reportException in
 * place of a result. Static helpers convert coordinates between decimal degrees, packed
 * degree-minute-second parts and GeoPoint microdegrees.
 */
package com.belvenor.rurubu.domain;

import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.belvenor.lib.RurubuApiType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlParserTask extends AsyncTask<String, Integer, List<RurubuSpotParseResult>> {
	
	RurubuApiType apiType;
	/**
	 * Replaced as a whole by setParams and read only in doInBackground, so it must be set before
	 * execute.
	 */
	Hashtable<String, String> paramList;
	private final ParseResultReceiver receiver;
	/**
	 * Written on the background thread and read in onPostExecute to choose which receiver callback
	 * runs.
	 */
	private Exception raisedException;

	public static interface ParseResultReceiver {
		public void setParseResult(List<RurubuSpotParseResult> result);
		public void reportException(Exception e);
	}
	
	public XmlParserTask(ParseResultReceiver pr) {
		this.receiver = pr;
		this.paramList = new Hashtable<String, String>();
	}

	public void setParams(Hashtable<String, String> maps){
		this.paramList = maps;
	}
	

	public void setRurubuApiType(RurubuApiType type) {
		this.apiType = type;
	}
	
	@Override
	protected void onPreExecute() {}

	@Override
	protected List<RurubuSpotParseResult> doInBackground(String... params) {
		// Left null when getXml or parsing throws; the exception is kept for onPostExecute.
		List<RurubuSpotParseResult> rs = null;
		try {
			rs = createSpotResult(getXml(this.paramList));
		} catch (Exception e) {
			raisedException = e;
		}
		return rs;
	}

	@Override
	protected void onPostExecute(List<RurubuSpotParseResult> result) {
		// Exactly one callback runs: the one-element result list on success, otherwise the stored
		// exception.
		if (raisedException == null) {
			receiver.setParseResult(result);
		} else {
			receiver.reportException(raisedException);
		}
	}
	
	public List<RurubuSpotParseResult> createSpotResult(final String xml) throws XmlPullParserException, IOException {
		List<RurubuSpotParseResult> results = new ArrayList<RurubuSpotParseResult>();

		// A null response throws here, and doInBackground reports it through reportException.
		if (xml == null)
			throw new NullPointerException();
		
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes("utf-8"));
			RurubuSpotParseResult parseResult = parseXml(is);
			results.add(parseResult);
		} catch (XmlPullParserException e) {
			logReponse(xml);
			// Parse failures are rethrown as an UnknownHostException carrying the parser error as
			// its cause.
			UnknownHostException ex = new UnknownHostException("Receive invalid response.");
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			logReponse(xml);
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// do nothing.
				}
			}
		}
		return results;
	}
	
	private static void logReponse(String response) {
		assert(response != null);
		if (response.length() > 0) {
			String delimit = "\n";
			if (response.contains(">")) {
				delimit = ">";
			}
			String[] lineSet = response.split(delimit);
			for (String line: lineSet) {
			}
		}
	}
	
	/**
	 * ワールド緯度→ジャパン緯度
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	protected static String[] convertLatitudeWtoJbase(double latitude, double longitude) {

		// Linear shift of latitude using both inputs before it is split into parts.
		double latitudeJ = latitude + latitude*0.00010696   - longitude*0.000017467 - 0.004602;
		
		// Integer casts truncate: 35.5020 degrees gives 35 degrees, 0.5020 × 60 = 30.12 gives 30
		// minutes, and 0.12 × 60 = 7.2 seconds.
		int latD1 = (int) latitudeJ;
		int latD2 = (int) ((latitudeJ-latD1)*60);
		double latD3 = ((latitudeJ-latD1)*60 - latD2)*60;
		// Locale.US guarantees a '.' separator; %f gives six decimals, e.g. "7.200000" splits into
		// "7" and "200000".
		String latParts[] = String.format(Locale.US, "%f", latD3).split("\\.");
		String latSec = "00";
		String latSecFraction = "00";
		if(latParts.length>0){
			// One-digit seconds are padded, so "7" becomes "07".
			if(latParts[0].length()==1){
				latSec = String.format("0%s", latParts[0]);
			}else{
				latSec = latParts[0];
			}
		}
		
		if(latParts.length>1){
			String tmp1 = latParts[1];
			// Keeps the first two fraction digits, truncating rather than rounding: "200000" gives
			// "20".
			if(tmp1.length()>1){
				latSecFraction = tmp1.substring(0, 2);
			}else if(tmp1.length()>3){
				latSecFraction = String.format("%s0", tmp1);
			}
		}
		

		String ret[] = {String.valueOf(latD1), String.valueOf(latD2), latSec,latSecFraction};
			
		return ret;
	}

	protected static String[] convertLongitudeWtoJbase(double latitude, double longitude) {
		double longitudeJ = longitude + longitude*0.000083049   + latitude*   0.000046047 - 0.010041;
		
		int logD1 = (int) longitudeJ;
		int logD2 = (int) ((longitudeJ-logD1)*60);
		double logD3 = ((longitudeJ-logD1)*60 - logD2)*60;
		String logParts[] = String.format(Locale.US, "%f", logD3).split("\\.");
		String logSec = "00";
		String logSecFraction = "00";
		if(logParts.length>0){
			if(logParts[0].length()==1){
				logSec = String.format("0%s", logParts[0]);
			}else{
				logSec = logParts[0];
			}
		}
		
		if(logParts.length>1){
			String tmp2 = logParts[1];
			if(tmp2.length()>1){
				logSecFraction = tmp2.substring(0, 2);
			}else if(tmp2.length()>3){
				logSecFraction = String.format("%s0", tmp2);
			}
		}
		
		String ret[] = {String.valueOf(logD1), String.valueOf(logD2), logSec,logSecFraction};
		
		return ret;
	}
	
	protected static GeoPoint getGeoPoint(double lat, double lon) {
		// Rounds half-up to six decimals, then scales to integer microdegrees: 35.6625334 becomes
		// 35.662533 and then 35662533.
		BigDecimal lat_deg_p = new BigDecimal(String.valueOf(lat));
		BigDecimal lon_deg_p = new BigDecimal(String.valueOf(lon));
		lat_deg_p = lat_deg_p.setScale(6, BigDecimal.ROUND_HALF_UP);
		lon_deg_p = lon_deg_p.setScale(6, BigDecimal.ROUND_HALF_UP);
		lat_deg_p = lat_deg_p.multiply(BigDecimal.valueOf(1000000));
		lon_deg_p = lon_deg_p.multiply(BigDecimal.valueOf(1000000));
		GeoPoint gp = new GeoPoint(lat_deg_p.intValue(), lon_deg_p.intValue());
		return gp;
	}
	
	protected abstract String getXml(Hashtable<String, String> paramList) throws Exception;
	
	protected abstract RurubuSpotParseResult parseXml(InputStream is) throws XmlPullParserException, IOException;
}
