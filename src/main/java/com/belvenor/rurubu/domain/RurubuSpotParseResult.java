/*
 * Carries one page of parsed spot results: the spot list, the page number and total read from the
 * response, and whether it is the last page.
 */
package com.belvenor.rurubu.domain;

import com.belvenor.data.RurubuSpotItem;

import java.util.Collections;
import java.util.List;

public class RurubuSpotParseResult {

	private boolean isLastLoad;

	private List<RurubuSpotItem> spotList;

	private int pageTotal;

	private int pageNo;

	public RurubuSpotParseResult() {

	}

	/**
	 * 最終ページのデータかのフラグ
	 * @param islast
	 */
	public void setLastFlag(boolean islast) {
		this.isLastLoad = islast;
	}
	public boolean isLastPage() {
		return isLastLoad;
	}

	/**
	 * スポットリストの格納
	 * @param newSpotList
	 */
	public void setSpotList(List<RurubuSpotItem> newSpotList) {
		// null is rejected; the list itself is stored, not copied.
		if (newSpotList == null) throw new NullPointerException();
		spotList = newSpotList;
	}
	public List<RurubuSpotItem> getSpotList() {
		// Read-only view over the stored list, so changes made through the list passed to
		// setSpotList still show here.
		return Collections.unmodifiableList(spotList);
	}
	public RurubuSpotItem getItem(int index) {
		// An out-of-range index throws IllegalArgumentException rather than an index exception.
		if (index < 0 || index >= this.spotList.size()) throw new IllegalArgumentException();
		return this.spotList.get(index);
	}
	public int getPageTotal() {
		return this.pageTotal;
	}
	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}
	public int getPageNo() {
		return this.pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
