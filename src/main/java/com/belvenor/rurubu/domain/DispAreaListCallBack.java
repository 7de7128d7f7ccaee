/*
 * Receives fetched area names and matching AreaInfo objects at the same indexes.
 */
package com.belvenor.rurubu.domain;

import java.util.List;

public interface DispAreaListCallBack {
    void dispAreaList(String[] nameList, List<AreaInfo> areaList);
}
