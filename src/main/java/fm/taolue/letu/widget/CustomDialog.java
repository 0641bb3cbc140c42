package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import fm.taolue.letu.R;

/**
 * 自定义对话框: a borderless dialog whose whole content is a layout the caller names. The caller
 * reaches the layout's views with findViewById, sets their texts and gives the buttons their
 * listeners, and dismisses the dialog itself.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * A new dialog holding the inflated layout, not yet shown.
		 */
		@SuppressLint("InflateParams")
		public CustomDialog create(int layoutResID) {
			CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
			View view = LayoutInflater.from(context).inflate(layoutResID, null);
			dialog.setContentView(view);
			return dialog;
		}
	}
}
