package com.belvenor.data;

/**
 * 閲覧履歴テーブルの1行(列はブックマークテーブルと同じ)
 */
public class HistoryTblData extends BookMarkTblData {
}
