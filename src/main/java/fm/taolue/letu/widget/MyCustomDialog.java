/*
 * Builds a two-button dialog from a fixed layout: init inflates it and wires both buttons, setText
 * fills the title, message and button labels, and setClickListener supplies the handler that
 * onClick reports to.
 */
package fm.taolue.letu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fm.taolue.letu.R;

public class MyCustomDialog extends Dialog implements View.OnClickListener{

	private ClickListener clickListener;
	private TextView title, msg, leftBt, rightBt;
	
	public MyCustomDialog(Context context) {
		super(context);
		init(context);
	}
	
	public MyCustomDialog(Context context, int theme ) {  
        super(context, theme);
        init(context);
    }
	
	
	/**
	 * Both constructors run this, so the views exist before setText is called.
	 */
	private void init(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.mycustom_dialog, null);
		
		title = (TextView)view.findViewById(R.id.title);
		msg = (TextView)view.findViewById(R.id.msg);
		leftBt = (TextView)view.findViewById(R.id.leftBt);
		rightBt = (TextView)view.findViewById(R.id.rightBt);
		
		leftBt.setOnClickListener(this);
		rightBt.setOnClickListener(this);
		
		setContentView(view);
	}
	
	public void setText(String titleStr,String msgStr,String leftStr,String rightStr){
		title.setText(titleStr);
		msg.setText(msgStr);
		leftBt.setText(leftStr);
		rightBt.setText(rightStr);
	}
	
	public void setClickListener(ClickListener listener){
		this.clickListener = listener;
	}
	
    public interface ClickListener { 
        void onClickLeft();
        void onClickRight();
    }

	@Override
	public void onClick(View v) {
		
		// A button tap calls the matching listener method and then cancels the dialog; with no
		// listener set, taps do nothing and the dialog stays open.
		switch (v.getId()) {
		case R.id.leftBt:
			if(clickListener != null){
				clickListener.onClickLeft();
				cancel();
			}
			break;
		case R.id.rightBt:
			if(clickListener != null){
				clickListener.onClickRight();
				cancel();
			}
			break;
		default:
			break;
		}
	}
}
