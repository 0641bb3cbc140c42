/*
 * Turns one JSON element of an activity list into a RadioActivity, requiring activeid and
 * activename and copying radioname and logo only when present.
 */
package fm.taolue.letu.voicematcher;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivityBuilder implements JSONBuilder<RadioActivity> {

	@Override
	public RadioActivity build(JSONObject json) throws JSONException {
    	RadioActivity activity=new RadioActivity();
    	

        // Id
        int id = Integer.parseInt(json.getString("activeid"));
        String fdName = json.getString("activename");

        // Absent optional keys leave the RadioActivity's own values for these fields untouched.
        if (json.has("radioname")) {
        	String radioName = json.getString("radioname");
        	activity.setRadioName(radioName);
        }
        
        if (json.has("logo")) {
        	String logo = json.getString("logo");
        	activity.setLogo(logo);
        }
        
        
        activity.setId(id);
        activity.setActivityName(fdName);
        
        return activity;
	}

}
