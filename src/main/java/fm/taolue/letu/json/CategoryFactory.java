/*
 * Builds a map from each type name in the list array to the categories in that type's programa
 * array, built by CategoryBuilder. It returns null for empty input or any JSONException.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFactory {
	public static Map<String, List<Category>> getCategoryList(String jsonStr) {
		Map<String, List<Category>> map = null;
		if (TextUtils.isEmpty(jsonStr))
			return map;

		List<String> typeNameList = new ArrayList<String>();
		// A HashMap keeps no order of types. If two types share a name, the later list replaces
		// the earlier one.
		map = new HashMap<String, List<Category>>();

		try {
			JSONArray jsonArrayTypes = new JSONObject(jsonStr)
					.getJSONArray("list");

			CategoryBuilder categoryBuilder = new CategoryBuilder();
			for (int n = jsonArrayTypes.length(), i = 0; i < n; i++) {
				JSONObject jsonType = jsonArrayTypes.getJSONObject(i);
				String typeName = jsonType.getString("name");
				JSONArray jsonArrayCategorys = jsonType
						.getJSONArray("programa");
				typeNameList.add(typeName);
				List<Category> list = new ArrayList<Category>();
				for (int m = jsonArrayCategorys.length(), j = 0; j < m; j++) {
					list.add(categoryBuilder.build(jsonArrayCategorys
							.getJSONObject(j)));
				}
				map.put(typeName, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}

		return map;
	}
}
