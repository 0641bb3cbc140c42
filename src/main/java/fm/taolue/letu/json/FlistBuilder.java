/*
 * Copies nine required fields of one JSON item into a new flist; any absent key throws
 * JSONException and no object is returned.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.carkeeper.flist;

import org.json.JSONException;
import org.json.JSONObject;

public class FlistBuilder implements JSONBuilder<flist> {

	@Override
	public flist build(JSONObject jsonObject) throws JSONException {
		
		flist LoginfigerObject = new flist();
		
		LoginfigerObject.setFName(jsonObject.getString("fName"));
		LoginfigerObject.setIcon(jsonObject.getString("icon"));
		LoginfigerObject.setLink(jsonObject.getString("link"));
		// pFlag, mustLogin and positionFlag must hold values readable as booleans, otherwise
		// getBoolean throws.
		LoginfigerObject.setPFlag(jsonObject.getBoolean("pFlag"));
		LoginfigerObject.setRemind(jsonObject.getString("remind"));
		LoginfigerObject.setMustLogin(jsonObject.getBoolean("mustLogin"));
		LoginfigerObject.setfId(jsonObject.getString("fId"));
		LoginfigerObject.setPositionFlag(jsonObject.getBoolean("positionFlag"));
		LoginfigerObject.setPositionArgsDesc(jsonObject.getString("positionArgsDesc"));

		return LoginfigerObject;
	}

}
