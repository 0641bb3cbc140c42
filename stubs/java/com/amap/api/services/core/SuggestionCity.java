// Stand-in for the AMap SDK class: a city suggested when a search finds nothing. The stand-in
// search suggests none; the type is here for PoiResult.getSearchSuggestionCitys().
package com.amap.api.services.core;

public class SuggestionCity {
}
