/*
 * Callback contract for an app version check: start, finish, failure, or a found or absent update.
 */
package fm.taolue.letu.version;

public interface CheckVersionListener {
	public void onStart();
	public void onFoundNewVersion(String versionDescription, String downloadUrl);
	public void onFinish();
	public void onFailure(String message);
	public void onNoNewVersion();
}
