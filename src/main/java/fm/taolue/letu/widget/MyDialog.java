/*
 * Builds a confirm/cancel dialog lazily: setMsg and setButtonClickListener only store values, and
 * showDialog later inflates the given layout, applies the message, wires both buttons to the
 * listener, positions the window and shows it. Both setters therefore have to be called before
 * showDialog.
 */
package fm.taolue.letu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.listener.DialogButtonClickListener;

public class MyDialog extends Dialog {

	private Window window = null;
	private LayoutInflater inflater;
	private TextView msgView;
	private Button confirmBt,cancelBt;
	private String msg;
	
	private DialogButtonClickListener listener;
	
	public MyDialog(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
	}
	
	public void setMsg(String msg){
		this.msg = msg;
	}
	
	public void setButtonClickListener(DialogButtonClickListener listener){
		this.listener = listener;
	}
    
	/**
	 * The layout passed in must contain msgView, confirmBt and cancelBt, since each is looked up
	 * by id; a null msg leaves the layout's own text in place.
	 */
	public void showDialog(int layoutResID, int x, int y) {
		View view = inflater.inflate(layoutResID, null);
		
		msgView = (TextView)view.findViewById(R.id.msgView);
		if(msg != null){
			msgView.setText(msg);
		}
		confirmBt = (Button) view.findViewById(R.id.confirmBt);
		cancelBt = (Button) view.findViewById(R.id.cancelBt);
		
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
		// Taps outside the dialog don't cancel it; the buttons cancel it after notifying the
		// listener.
		setCanceledOnTouchOutside(false);
		show();
	}
	
	/**
	 * x and y go into the window's layout params as offsets from the window's gravity position.
	 */
	public void windowDeploy(int x, int y) {
		window = getWindow();					// 得到对话框  
		window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画  
		window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景  
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.x = x;								// x小于0左移，大于0右移  
		wl.y = y;								// y小于0上移，大于0下移  
		window.setAttributes(wl);  
		
	}

}
