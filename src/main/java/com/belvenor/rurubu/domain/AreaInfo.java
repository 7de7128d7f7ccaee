/*
 * Holds one area's name and code as plain mutable strings, both starting empty; AreaRow's fetch
 * thread builds one of these for each parsed entry and passes the list on.
 */
package com.belvenor.rurubu.domain;

/**
 * エリアマスタ取得XMLを読み込むためのデータ格納クラス
 */
public class AreaInfo {
	
	private String areaName = "";
	private String areaCode = "";
	
	public AreaInfo(){}

	public AreaInfo(String areaName, String areaCode){
		this.areaName = areaName;
		this.areaCode = areaCode;
	}

	/** エリア名をセットする */
	public void setAreaName(String name){
		areaName = name;
	}

	/** エリア名を取得する */
	public String getAreaName(){
		return areaName;
	}

	/** エリアコードをセットする */
	public void setAreaCode(String code){
		areaCode = code;
	}

	/** エリアコードを取得する */
	public String getAreaCode(){
		return areaCode;
	}
}
