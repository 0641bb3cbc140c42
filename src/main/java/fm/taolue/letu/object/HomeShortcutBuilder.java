/*
 * Maps one shortcut JSON object onto a HomeShortcutObject: five string keys plus one boolean.
 * HomeShortcutFactory calls it for each "fList" entry.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeShortcutBuilder implements JSONBuilder<HomeShortcutObject> {

	@Override
	public HomeShortcutObject build(JSONObject obj) throws JSONException {
		HomeShortcutObject homeShortcutObject = new HomeShortcutObject();

		homeShortcutObject.setfName(obj.getString("fName"));
		homeShortcutObject.setLink(obj.getString("link"));
		homeShortcutObject.setIcon(obj.getString("icon"));
		// getBoolean accepts a JSON boolean or the text "true" or "false"; any other value, or a
		// missing key, throws.
		homeShortcutObject.setPositionFlag(obj.getBoolean("positionFlag"));
		homeShortcutObject.setPositionParam(obj.getString("positionParam"));
		homeShortcutObject.setRemind(obj.getString("remind"));

		return homeShortcutObject;
	}

}
