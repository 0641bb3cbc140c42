/*
 * The contract that the base screens implement so their subclasses share message, navigation and
 * loading calls. Each implementation decides how these calls look; this interface fixes only their
 * signatures.
 */
package fm.taolue.letu.util;

/**
 * What every base screen offers its subclasses: short messages, moving to another screen and a
 * loading view.
 */
public interface ActivityHelper {
	public void showMsg(String msg);

	/**
	 * Opens the screen; with finishFlag the current one is finished.
	 */
	public void gotoActivity(Class<?> activityClass, boolean finishFlag);

	/**
	 * Opens the screen for a result.
	 */
	public void gotoActivity(Class<?> activityClass, int requestCode);

	public void showLoading();

	public void showLoading(String tips);

	public void closeLoading();
}
