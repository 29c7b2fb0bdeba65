package toplogic;

/**
 * Great-circle distance between two points given in degrees.
 */
public class TLDistanceCalculator {

    /**
     * unit "K" gives kilometres, "N" nautical miles, anything else (such as "M") statute miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double miles = 3958.7613 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        if ("K".equals(unit))
            return miles * 1.609344;
        if ("N".equals(unit))
            return miles * 0.8684;
        return miles;
    }
}
