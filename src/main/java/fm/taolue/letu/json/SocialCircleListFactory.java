/*
 * Parses a feed response string into a list of PostObjects: the text is first unescaped with Java
 * escape rules, then each element of its "list" array goes through SocialCircleListBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.social.PostObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialCircleListFactory {
	
	public static List<PostObject> getCircleList(String result) {
		List<PostObject> postList = null;
		
		// A null or empty string gives null, and so does any JSONException, which discards items
		// already built; an empty "list" array gives an empty list.
		if(TextUtils.isEmpty(result)) {
			postList = null;
		} else {
			postList = new ArrayList<PostObject>();
			
			try {
				JSONObject jsonObject = new JSONObject(StringEscapeUtils.unescapeJava(result));
				 
				JSONArray list = jsonObject.getJSONArray("list");
				SocialCircleListBuilder builder = new SocialCircleListBuilder();
				
				for(int i = 0; i < list.length(); i++) {
					PostObject postObject = builder.build(list.getJSONObject(i));
					postList.add(postObject);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				postList = null;
			}
		}
		
		return postList;
	}

}
