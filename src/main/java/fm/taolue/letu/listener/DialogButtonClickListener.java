/*
 * Callbacks for the confirm and cancel buttons of a dialog.
 */
package fm.taolue.letu.listener;

public interface DialogButtonClickListener {
	void onConfirmBtClick();
	void onCancelBtClick();
}
