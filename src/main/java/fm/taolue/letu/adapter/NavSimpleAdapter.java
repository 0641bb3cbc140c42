/*
 * A SimpleAdapter that shows one text field per row and marks one chosen row with a color and an
 * optional background. The constructor keeps only the first "from" key and the first "to" view id.
 * Callers set the chosen position and background with the setters, and getView reads them each
 * time it builds a row.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/*
 * 自定义simpleadapter
 */

public class NavSimpleAdapter extends SimpleAdapter {
	
	private Context context;	//上下文
	private int resource;		//item布局
	private int textViewValue;	//显示内容
	private String fromValue;	//数据
	private List<? extends Map<String, ?>> data;//数据集合
	/**
	 * -1 matches no position, so no row is marked until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;			//选中位置
	private int backgroundValue;				//背景
	private int colorValue;						//字体颜色
	
	public NavSimpleAdapter(Context context,   
            List<? extends Map<String, ?>> data,   
            int resource, String[] from, int[] to ,int color) {   
        super(context, data, resource, from, to);
        this.context = context;
        this.data = data;
        this.resource = resource;
        this.fromValue = from[0];
        this.textViewValue = to[0];
        this.colorValue = color;
    }
	
	 /** 
     * 当选择项发生改变时将记录改变项的位置 
     */  
    public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }  
      
    /** 
     * 设置行背景 
     */  
    public void setBackgroundValue(int backgroundValue) {
        this.backgroundValue = backgroundValue;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is ignored, so no reused row can
		// carry over an earlier mark.
		convertView = View.inflate(context, resource, null);
		TextView textView = (TextView) convertView.findViewById(textViewValue);
        // A map without the fromValue key yields null here, and toString then throws.
        textView.setText(data.get(position).get(fromValue).toString());
 
        if (position == selectedPosition) {  
            // colorValue is a color resource id, resolved through the resources rather than used
            // as a raw color.
            textView.setTextColor(context.getResources().getColor(colorValue));  
            // A background of 0 (the default until setBackgroundValue is called) leaves the marked
            // row's background unchanged.
            if (backgroundValue != 0) {
                convertView.setBackgroundResource(backgroundValue);  
            }
        } else {
        	// Rows that are not chosen get half-transparent black text (alpha 0x7f), and passing 0
        	// clears their background.
        	textView.setTextColor(Color.parseColor("#7f000000"));
        	convertView.setBackgroundResource(0);
        }
		 
		return convertView;
	}
}
