/*
 * Single operation to check the app version, reporting results to a CheckVersionListener.
 */
package fm.taolue.letu.version;

public interface VersionUtils {
	public void checkAppVersion(CheckVersionListener listener);
}
