/*
 * Picks a banner ad out of the response's banner array, building each element with AdBuilder and
 * appending user, source and token parameters to its target URL. The AdDomain returned is the one
 * built from the last array element; null comes back for empty text, a missing banner key or a
 * parse failure.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.AdDomain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmBannerFactory {
    public static AdDomain getAdData(String jsonText,String deviceId,String token){
        AdDomain homePosterData = null;
        if (TextUtils.isEmpty(jsonText)){

        } else {
            // With an empty banner array the loop never runs and this fresh, unfilled AdDomain is
            // returned.
            homePosterData = new AdDomain();
            try {
                JSONObject jsonObject = new JSONObject(jsonText);
                if (!jsonObject.has("banner")){
                    homePosterData = null;
                } else {
                    JSONArray jsonList = jsonObject.getJSONArray("banner");
                    AdBuilder adBuilder = new AdBuilder();
                    int listSize = jsonList.length();
                    for (int i = 0; i < listSize; i++){
                        JSONObject itemObject = jsonList.getJSONObject(i);
                        AdDomain ad = adBuilder.build(itemObject);
                        if (ad != null && !TextUtils.isEmpty(ad.getTargetUrl())){
                            String jointeUrl = ad.getTargetUrl() + "&user=" + deviceId +
                                    "&source=Android" + "&token=" + token;
                            ad.setTargetUrl(jointeUrl);

                        }
                        // Each pass overwrites the result, so with three banners only the third is
                        // returned, and null if the builder gave null for it.
                        homePosterData = ad;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                homePosterData = null;
            }
        }
        return homePosterData;
    }
}
