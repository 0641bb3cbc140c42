/*
 * Builds RadioProgram objects for one station. Each is seeded with the id, name, live URL and
 * cover URL fixed at construction, and its program fields are then read from JSON.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.RadioProgram;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioProgramBuilder implements JSONBuilder<RadioProgram>{

	private int id;
	private String name;
	private String liveUrl;
	private String coverUrl;

	public RadioProgramBuilder(int id,String name,String liveUrl,String coverUrl){
		this.id = id;
		this.name = name;
		this.liveUrl = liveUrl;
		this.coverUrl = coverUrl;
	}

	@Override
	public RadioProgram build(JSONObject jsonObject) throws JSONException {
		RadioProgram radioProgram = new RadioProgram(id,name,liveUrl,coverUrl);
		radioProgram.setName(jsonObject.getString("name"));
		// The time key becomes the start time only. The end time is left to the caller, as
		// RadioBuilder sets it from the next entry.
		radioProgram.setStartTime(jsonObject.getString("time"));
		radioProgram.setHost(jsonObject.getString("hoster"));
		return radioProgram;
	}

}
