// Stand-in for the AMap SDK class: a POI search server over a small list of places read from
// stubs/data/pois.tsv (relative to the working directory; the system property "amap.pois" may
// name another file). A place matches when its title, type or address contains the query's
// keyword, or the keyword contains one of its type's words; when its type contains one of the
// query's '|'-separated types; when its city is the query's (a trailing 市 is ignored; an empty
// city means all); and, with a SearchBound, when it lies within the radius (sorted by distance if
// asked). Pages are numbered from 0. searchPOIAsyn answers onPoiSearched on the main looper with
// 1000 for success, or 1900 when the place list cannot be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NO_DATA = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 10;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = distanceSort;
        }
    }

    /** One line of the place list. */
    private static final class Place {
        String id, title, type, city, address, tel;
        double lat, lon;
        double distance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The place file is read and matched on the caller's thread, and read again on every call;
     * only the callback is posted. The SDK instead runs the search on a worker thread.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        List<Place> places;
        try {
            places = load();
        } catch (IOException e) {
            Log.w("PoiSearch", "cannot read the place list: " + e);
            handler.post(() -> {
                if (l != null) {
                    l.onPoiSearched(null, CODE_NO_DATA);
                }
            });
            return;
        }
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            if (matches(p)) {
                found.add(p);
            }
        }
        // Without a distance sort, matches keep the line order of the file rather than a server
        // ranking.
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, Comparator.comparingDouble((Place p) -> p.distance));
        }
        int size = Math.max(1, query.pageSize);
        int from = Math.max(0, query.pageNum) * size;
        List<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            Place p = found.get(i);
            page.add(new PoiItem(p.id, new LatLonPoint(p.lat, p.lon), p.title, p.address, p.tel));
        }
        final PoiResult result = new PoiResult(query, page, (found.size() + size - 1) / size);
        handler.post(() -> {
            if (l != null) {
                l.onPoiSearched(result, CODE_SUCCESS);
            }
        });
    }

    /**
     * Matching is plain substring tests. For example, type "food;cafe" with keyword "best cafe"
     * matches through the type word "cafe". Type words shorter than two characters never count.
     */
    private boolean matches(Place p) {
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        if (!keyword.isEmpty() && !p.title.contains(keyword) && !p.type.contains(keyword)
                && !p.address.contains(keyword)) {
            boolean typeWord = false;
            for (String word : p.type.split(";")) {
                if (word.length() >= 2 && keyword.contains(word)) {
                    typeWord = true;
                }
            }
            if (!typeWord) {
                return false;
            }
        }
        if (query.category != null && !query.category.trim().isEmpty()) {
            boolean inCategory = false;
            for (String type : query.category.split("\\|")) {
                if (!type.trim().isEmpty() && p.type.contains(type.trim())) {
                    inCategory = true;
                }
            }
            if (!inCategory) {
                return false;
            }
        }
        if (query.city != null && !query.city.trim().isEmpty()
                && !cityName(query.city).equals(cityName(p.city))) {
            return false;
        }
        // A place's distance is only computed when a bound with a centre is set. It is written
        // into the Place itself, and load() makes new Places on every search.
        if (bound != null && bound.center != null) {
            p.distance = distance(bound.center.getLatitude(), bound.center.getLongitude(), p.lat, p.lon);
            return p.distance <= bound.radiusInMeters;
        }
        return true;
    }

    private static String cityName(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /** Great-circle metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Columns, tab-separated: id, title, type, city, address, latitude, longitude, tel. '#' starts a comment line. */
    private static List<Place> load() throws IOException {
        String path = System.getProperty("amap.pois", "stubs/data/pois.tsv");
        List<Place> places = new ArrayList<Place>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f.length < 7) {
                throw new IOException("bad line in " + path + ": " + line);
            }
            Place p = new Place();
            p.id = f[0];
            p.title = f[1];
            p.type = f[2];
            p.city = f[3];
            p.address = f[4];
            try {
                p.lat = Double.parseDouble(f[5]);
                p.lon = Double.parseDouble(f[6]);
            } catch (NumberFormatException e) {
                throw new IOException("bad position in " + path + ": " + line);
            }
            p.tel = f.length > 7 ? f[7] : "";
            places.add(p);
        }
        return places;
    }
}
