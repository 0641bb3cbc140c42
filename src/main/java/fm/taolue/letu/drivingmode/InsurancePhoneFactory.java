/*
 * Parses JSON text whose list array holds insurance phone entries, building each entry with
 * InsurancePhoneBuilder.
 */
package fm.taolue.letu.drivingmode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsurancePhoneFactory {
	public static List<InsurancePhoneObject> getInsurancePhoneObjects(String jsonStr){
		List<InsurancePhoneObject> insurancePhoneObjects  = new ArrayList<InsurancePhoneObject>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			InsurancePhoneBuilder builder = new InsurancePhoneBuilder();
			if(jsonArray!=null){
				for(int i=0;i<jsonArray.length();i++){	
					InsurancePhoneObject insurancePhoneObject = builder.build(jsonArray.getJSONObject(i));
					insurancePhoneObjects.add(insurancePhoneObject);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insurancePhoneObjects;
	}
}
