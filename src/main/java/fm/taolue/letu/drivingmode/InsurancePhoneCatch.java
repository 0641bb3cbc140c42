/*
 * Wraps a list of insurance phone entries in a CacheData subclass so the list can be cached
 * together with whatever CacheData carries.
 */
package fm.taolue.letu.drivingmode;

import fm.taolue.letu.object.CacheData;

import java.util.List;

public class InsurancePhoneCatch extends CacheData {

	List<InsurancePhoneObject> insurancePhoneObjects;

	public List<InsurancePhoneObject> getInsurancePhoneObjects() {
		return insurancePhoneObjects;
	}

	public void setInsurancePhoneObjects(
			List<InsurancePhoneObject> insurancePhoneObjects) {
		this.insurancePhoneObjects = insurancePhoneObjects;
	}
	
	
}
