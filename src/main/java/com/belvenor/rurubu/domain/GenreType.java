/*
 * Lists the spot genres, each with a one-digit string code, and looks a constant up from its code
 * through a map filled once when the class initializes.
 */
package com.belvenor.rurubu.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * GenreTypeの列挙型クラス
 */
public enum GenreType {
    /**
     * 見る
     */
    see("0"),
    /**
     * 食べる
     */
    eat("1"),
    /**
     * 遊ぶ
     */
    play("2"),
    /**
     * 買う
     */
    buy("3"),
    /**
     * 立ち寄り湯
     */
    spa("4"),
    /**
     * 宿泊
     */
    stay("5"),
    /**
     * 非対応ジャンル
     */
    none("6");

    private final String code;

    GenreType(String code) {
        this.code = code;
    }

    /**
     * 列挙型のコードを返す
     *
     * @return コード
     */
    public String getCode() {
        return code;
    }

    /**
     * コードからGenreTypeを返す Attention: コードに一致するGenreTypeが無い場合はNull
     *
     * @param code コード
     * @return GenreType
     */
    public static GenreType codeOf(String code) {
        // Returns null for any code outside "0" to "6", including null.
        return codeToEnum.get(code);
    }

    /**
     * コードからEnumを取得するために事前に生成しておくStaticマップ
     */
    private static final Map<String, GenreType> codeToEnum = new HashMap<String, GenreType>() {
		private static final long serialVersionUID = -35431229580252153L;

		{
            for (GenreType status : GenreType.values()) {
                put(status.getCode(), status);
            }
        }
    };
}
