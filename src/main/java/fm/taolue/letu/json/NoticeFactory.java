/*
 * Parses the notice array of a JSON string into a NoticeData holding one AdDomain per entry,
 * appending user, source and token query parameters to each non-empty target URL.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.NoticeData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFactory {
	/**
	 * Returns null for empty input or on any JSONException, such as a missing notice key. An empty
	 * array yields a NoticeData with an empty list.
	 */
	public static NoticeData getNoticeData(String json,String datasource,String token){
		NoticeData noticeData = null;
		if (TextUtils.isEmpty(json)){
			return null;
		}else {
			noticeData = new NoticeData();
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("notice");
				AdBuilder builder = new AdBuilder();
				List<AdDomain> listObject = new ArrayList<AdDomain>();
				int n = jsonArray.length();
				for (int i=0;i<n;i++){
					AdDomain adDomainObject = builder.build(jsonArray.getJSONObject(i));
					// The suffix begins with &, so it extends an existing query string, e.g.
					// a?id=1 becomes a?id=1&user=D&source=Android&token=T.
					if(adDomainObject!=null&&!TextUtils.isEmpty(adDomainObject.getTargetUrl())) {
						adDomainObject.setTargetUrl(adDomainObject.getTargetUrl()+"&user=" + datasource + "&source=Android&token=" + token);
					}
					//添加Url参数,统一规范
					listObject.add(adDomainObject);
				}
				noticeData.setList(listObject);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}
		return noticeData;
	}
}
