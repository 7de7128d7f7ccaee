/*
 * Callbacks that ask for deletion of a spot or an area.
 */
package com.belvenor.rurubu.domain;

public interface DeleteCallBack {
    void showDeleteSpotDialog(String spotId);
    void showDeleteArea2Dialog(String areaCode);
}
