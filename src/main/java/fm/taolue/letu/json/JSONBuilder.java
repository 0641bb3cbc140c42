/*
 * Contract for turning one parsed JSONObject into a typed model object.
 */
package fm.taolue.letu.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONBuilder<T> {
	public T build(JSONObject jsonObject) throws JSONException;
}
