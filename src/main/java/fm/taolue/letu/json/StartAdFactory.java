/*
 * Builds the startup ad data from a response string. Each "list" element goes through AdBuilder,
 * and null results are skipped. Each non-empty target URL gets the device id, platform and token
 * appended as query parameters. Empty input or any JSONException yields null.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;
import android.util.Log;

import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartAdFactory {
	
	public static AdData getAdData(String result, String deviceId, String token) {
		AdData adData = null;
		if(TextUtils.isEmpty(result)) {
			adData = null;
		} else {
			adData = new AdData();
			
			List<AdDomain> openingList = new ArrayList<AdDomain>();
			try {
			    JSONObject jsonObject = new JSONObject(result);
			    
			    JSONArray jsonArrayList = jsonObject.getJSONArray("list");
			    AdBuilder adBuilder = new AdBuilder();
			    
			    int n = jsonArrayList.length(); 
			    for (int i = 0; i < n; i++) {
			    	AdDomain domain = adBuilder.build(jsonArrayList.getJSONObject(i));
			    	if(domain == null) {
			    		continue;
			    	}
			        // add more params on url
			    	if(!TextUtils.isEmpty(domain.getTargetUrl())) {
			    		// Parameters are joined with "&", so a target like ...?a=1 becomes
			    		// ...?a=1&user=D&source=Android&token=T. deviceId and token are inserted
			    		// without encoding, and a null one becomes the text "null".
			    		domain.setTargetUrl(domain.getTargetUrl() + "&user=" + deviceId + "&source=Android&token=" + token);
			    	}
			        openingList.add(domain);
			    }
			    adData.setOpeningList(openingList);
			} catch (JSONException e) {
			    Log.d("error", e.toString());
			    adData = null;
			}
		}
		
		return adData;
	}

}
