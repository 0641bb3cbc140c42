/*
 * Serializable holder for three authentication strings (car model, license and certify), which
 * AuthenBuilder fills from JSON.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 认证内容
 */
public class AuthenObject implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable across compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -3379553150825213151L;
	private String carmodel;
	private String license;
	private String certify;

	public String getCarmodel() {
		return carmodel;
	}

	public void setCarmodel(String carmodel) {
		this.carmodel = carmodel;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getCertify() {
		return certify;
	}

	public void setCertify(String certify) {
		this.certify = certify;
	}
}
