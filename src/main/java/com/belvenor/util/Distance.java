/*
 * Computes great-circle distance between two latitude/longitude points in degrees with the
 * spherical law of cosines, returned in miles, yards or kilometres, and tests that distance
 * against a limit.
 */
package com.belvenor.util;

public class Distance {

    public enum UNIT { MILE, YARD, KILO };
    
    // 2点間の距離（km）が境界値を超えるかどうか
        public	static boolean isOverDistance(double borderVal,double lat1,double lon1,double lat2,double lon2) {
            // The comparison is strict, so a distance exactly equal to borderVal returns false.
            // The distance is always measured in kilometres.
            boolean isOverFlg = false;
            // 規定値（オーバーフラグ）をセット
            double value = get(lat1,lon1,lat2,lon2,UNIT.KILO);
            if ( value > borderVal) {
                    isOverFlg = true;
            }
            return isOverFlg;
        }


    public static double get(double lat1, double lon1, double lat2, double lon2) {
        return get(lat1, lon1, lat2, lon2, UNIT.KILO);
    }

    /**
     * Both points are in degrees. theta is the longitude difference, and the acos of the
     * cosine-law sum gives the central angle in radians.
     */
    public static double get(double lat1, double lon1, double lat2, double lon2, UNIT unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        // Rounding can push the value a little past 1 for equal points, so it is kept at 1 for acos.
        dist = Math.acos(Math.min(dist, 1d));
        dist = rad2deg(dist);
        // The angle in degrees times 60 gives nautical miles, and times 1.1515 gives statute
        // miles. One degree is 60 × 1.1515 ≈ 69.09 miles, which is about 111.19 km.
        dist = dist * 60d * 1.1515d;

        switch (unit) {
            case MILE  : return dist;
            case YARD  : return dist * 1760d;
            case KILO  : return dist * 1.609344;
            default   : return dist;
        }
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0d);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0d / Math.PI);
    }
}
