/*
 * Assembles the car keeper screen data from three sections, in order: fList entries via
 * FlistBuilder, the article block with its name, moreUrl and recommended list via
 * RecommendArticalBuilder, and focusPhoto ads via AdBuilder. Each ad's non-empty target URL gets
 * the user id, source and token appended. A JSONException stops parsing at that point, leaving
 * later sections unset. The object is still returned, never null, and setDataUpdated is called on
 * it either way.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.carkeeper.CarKeeperObject;
import fm.taolue.letu.carkeeper.flist;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.ArticalData;
import fm.taolue.letu.object.ArticialObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarKeeperFactory {

	public static CarKeeperObject getData(String jsonStr, String userId,
			String token) {
		// Created outside the try block so that a partly filled object survives a parse failure.
		CarKeeperObject carKeeperObject = new CarKeeperObject();

		try {
			List<flist> flists = new ArrayList<flist>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray fListArray = jsonObject.getJSONArray("fList");
			FlistBuilder flistBuilder = new FlistBuilder();
			for (int i = 0; i < fListArray.length(); i++) {
				flist flist = flistBuilder.build(fListArray.getJSONObject(i));
				flists.add(flist);
			}
			carKeeperObject.setFList(flists);

			JSONObject articalJson = jsonObject.getJSONObject("article");
			ArticalData articalData = new ArticalData();
			articalData.setArticalTypeName(articalJson.getString("name"));
			articalData.setMoreUrl(articalJson.getString("moreUrl"));
			List<ArticialObject> articals = new ArrayList<ArticialObject>();
			JSONArray articalArray = articalJson.getJSONArray("list");
			RecommendArticalBuilder articalBuilder = new RecommendArticalBuilder();
			for (int i = 0; i < articalArray.length(); i++) {
				ArticialObject articialObject = articalBuilder.build(articalArray
						.getJSONObject(i));
				articals.add(articialObject);
			}
			articalData.setList(articals);
			carKeeperObject.setArticle(articalData);
			
			List<AdDomain> adList = new ArrayList<AdDomain>();
            // The ad loop runs last, so a malformed ad drops only the focus photos and keeps the
            // fList and article sections already set.
            JSONArray jsonArrayList = jsonObject.getJSONArray("focusPhoto");
            AdDomain ad = null;
            AdBuilder adBuilder = new AdBuilder();
            for(int i = 0, n = jsonArrayList.length(); i < n; i++) {
                ad = adBuilder.build(jsonArrayList.getJSONObject(i));
                if(ad != null) {
                	if(!TextUtils.isEmpty(ad.getTargetUrl())) {
                		ad.setTargetUrl(ad.getTargetUrl() + "&user=" + userId + "&source=Android" + "&token=" + token);
                	}
                    adList.add(ad);
                }
                
            }
            carKeeperObject.setFocusPhotos(adList);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after both success and failure, so callers cannot tell a partial result from a full
		// one by this call alone.
		carKeeperObject.setDataUpdated();
		return carKeeperObject;
	}
}
