package com.belvenor.lib;

/**
 * るるぶAPIの種別(施設一覧・施設キーワード検索は null のまま使う)
 */
public enum RurubuApiType {
	/** イベント */
	rurubuEvent,
	/** 施設詳細 */
	shisetsuDetail
}
