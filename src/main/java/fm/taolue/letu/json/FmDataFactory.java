/*
 * Assembles the home radio screen's FmData from one response: ads and a banner parsed by their own
 * factories from the same text, a hot recommendation list, and one Track2CategorysData per
 * columnList entry. The stored user's token, or an empty string when there is no user, and the
 * device IMEI are passed to both ad factories. A null from either ad factory just leaves that part
 * unset, but a missing hot or columnList key, or a missing name or moreUrl in any column, makes
 * the whole result null.
 */
package fm.taolue.letu.json;

import android.content.Context;
import android.text.TextUtils;

import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.home.FmData;
import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CategorysListData;
import fm.taolue.letu.object.Track2Category;
import fm.taolue.letu.object.Track2CategorysData;
import fm.taolue.letu.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.device.Device;

public class FmDataFactory {
	/**
	 * 解析json数据
	 * 
	 * @param jsonText
	 * @param context
	 * @return 返回一个电台数据对象
	 */
	static public FmData getData(String jsonText, Context context) {
		FmData fmData = null;

		if (TextUtils.isEmpty(jsonText)) {

		} else {

			fmData = new FmData();

			CategorysListData categorysListData = new CategorysListData();
			// Stays empty when there is no user, so the ad URLs then carry an empty token value.
			String token = "";
			User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
			if(user != null){
				token = user.getToken();
			}
			try {
				JSONObject jsonObject = new JSONObject(jsonText);

                //广告
                AdData adData = AdNewFactory.getAdData(jsonText, Device.getIMEI(context), token);
                if (adData != null){
                    fmData.setAdData(adData);
                }

                //横幅广告
                AdDomain adDomain = FmBannerFactory.getAdData(jsonText, Device.getIMEI(context), token);
                if(adDomain != null){
                    fmData.setBannerData(adDomain);
                }

                /*热门推荐*/
                List<Track2Category> trackCategoryList = Track2CategoryFactory.getTrackCategoryList(jsonObject.getString("hot"));
                if (trackCategoryList != null && trackCategoryList.size() > 0){
                    fmData.setRecommendCategory(trackCategoryList);
                }
				/*节目分类列表*/
				JSONArray categoryListArray = jsonObject.getJSONArray("columnList");
				List<Track2CategorysData> list = new ArrayList<Track2CategorysData>();
				for (int i = 0; i < categoryListArray.length(); i++) {
					Track2CategorysData cInfo = new Track2CategorysData();
					JSONObject item = categoryListArray.getJSONObject(i);
					cInfo.setTypeName(item.getString("name"));
					cInfo.setMoreUrl(item.getString("moreUrl"));

					// Each column item is serialised back to text because Track2CategoryFactory
					// takes a JSON string, the same way the hot value is passed above.
					List<Track2Category> channel = Track2CategoryFactory.getTrackCategoryList(item.toString());
					cInfo.setList(channel);
					list.add(cInfo);
				}
				categorysListData.setList(list);
				fmData.setCategorysListData(categorysListData);
			} catch (JSONException e) {
				e.printStackTrace();
				// Discards the ads and banner already set, so callers get nothing rather than a
				// partial screen.
				fmData = null;
			}
		}
		return fmData;
	}
}
