/*
 * Declares two String methods, a boolean method and a method that takes the KarteSdk.
 */
package io.karte.android.core.library;

import karte.KarteSdk;

/** KARTE SDKのモジュールが実装するインタフェース. */
public interface Library {
    String a();

    String e();

    boolean l();

    void h(KarteSdk app);
}
