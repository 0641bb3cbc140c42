/*
 * A confirmation dialog whose content is built in showDialog. That method inflates the layout,
 * sets the optional message, and wires the confirm and cancel buttons to a
 * DialogButtonClickListener; each button calls back and then cancels the dialog. When showCheck is
 * true, a checkbox saves its checked state as a boolean preference under checkParam; otherwise the
 * checkbox is INVISIBLE but keeps its space. setMsg and setButtonClickListener must be called
 * before showDialog, because the message is read only there and the buttons call the listener
 * directly.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.listener.DialogButtonClickListener;

/**
 * 退出编辑时使用的确认dialog
 */
public class QuitEditDialog extends Dialog {

	private DialogButtonClickListener listener;
	private String msg;
	private TextView msgView;
	private Button confirmBt, cancelBt;
	private Window window = null;
	private boolean showCheck=false;
	private CheckBox notRemindCB;
	private LayoutInflater inflater ;
	/**
	 * Preference key written by the checkbox; the two-argument constructor leaves it null.
	 */
	private String checkParam ;

	public QuitEditDialog(Context context,boolean showCheck,String checkParam) {
		super(context);
		 inflater= LayoutInflater.from(context);
		this.showCheck=showCheck;
		this.checkParam = checkParam;
	}
	
	public QuitEditDialog(Context context,boolean showCheck) {
		this(context,showCheck,null) ;
	}

	public void setButtonClickListener(DialogButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置提示信息
	 * 
	 * @param value
	 */
	public void setMsg(String value) {
		msg = value;
	}

	@SuppressLint("InflateParams")
	public void showDialog(int x, int y) {
		View view = inflater.inflate(R.layout.quit_edit_dialog,
				null);
		msgView = (TextView)view.findViewById(R.id.msgView);
		if (msg != null) {
			msgView.setText(msg);
		}
		confirmBt = (Button) view.findViewById(R.id.confirmBt);
		cancelBt = (Button) view.findViewById(R.id.cancelBt);
		notRemindCB = (CheckBox) view.findViewById(R.id.notRemindCB);
		if(showCheck){
			notRemindCB.setVisibility(View.VISIBLE);
			notRemindCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Saves true or false to match the box each time it is toggled.
					if(isChecked){
						PreferenceUtilsFactory.getPreferenceUtilsInstance(getContext()).saveBoolean(checkParam, true);	
					}else{
						PreferenceUtilsFactory.getPreferenceUtilsInstance(getContext()).saveBoolean(checkParam, false);
					}
				}
			});
		}else{
			notRemindCB.setVisibility(View.INVISIBLE);
		}
		confirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirmBtClick();
				cancel();
			}
		});

		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancelBtClick();
				cancel();
			}
		});
		setContentView(view);
		windowDeploy(x, y);
		setCanceledOnTouchOutside(false);
		show();
	}

	/* 设置窗口动画、背景和显示位置 */
	public void windowDeploy(int x, int y) {
		window = getWindow(); // 得到对话框窗口
		window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
		window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
		WindowManager.LayoutParams wl = window.getAttributes();
		// 根据x，y坐标设置窗口需要显示的位置
		wl.x = x; // x小于0左移，大于0右移
		wl.y = y; // y小于0上移，大于0下移
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

}
