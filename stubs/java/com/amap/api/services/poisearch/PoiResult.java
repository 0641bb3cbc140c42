// Stand-in for the AMap SDK class: one page of a PoiSearch answer, with the query it answers and
// the number of pages the whole answer has.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;
    private final int pageCount;

    PoiResult(PoiSearch.Query query, List<PoiItem> pois, int pageCount) {
        this.query = query;
        this.pois = new ArrayList<PoiItem>(pois);
        this.pageCount = pageCount;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /**
     * This is always a new empty list here; the SDK's result lists suggested cities when a keyword
     * finds nothing in the city.
     */
    public List<SuggestionCity> getSearchSuggestionCitys() {
        return new ArrayList<SuggestionCity>();
    }

    public int getPageCount() {
        return pageCount;
    }
}
