/*
 * Holds the shared match threshold and the endpoint strings used by the voice matcher; a match
 * score must exceed MATCH, and MATCH_URL can be overridden through the letu.match.url system
 * property.
 */
package fm.taolue.letu.voicematcher;

public class Constant {
	public static final int MATCH = 80; // 匹配度,超过此值才认为匹配

	public static final String JUMP_UNRECOGNIZE_URL = "http://static.radio.example/shake/";

	public static final String RADIO_ACTIVITY_URL = "http://api.radio.example/radioactive/activestatistics?";

	/**
	 * getRadio appends the station id straight onto the end of this prefix.
	 */
	public static final String GET_RADIO_ACTIVITY_LIST_URL = "http://api.radio.example/radioactive/getactive?partnerid=1&radioid=";

	public static final String RADIO_ACTIVITY_ALL_LIST = "http://api.radio.example/radioactive/getactivelist?partnerid=1";

	/**
	 * This is resolved once when the class initializes, so changing the system property later does
	 * not affect requests.
	 */
	public static final String MATCH_URL = System.getProperty("letu.match.url", "http://203.0.113.10:8081/letu/matcher");
}
