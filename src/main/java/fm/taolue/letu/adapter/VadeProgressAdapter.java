/*
 * Lists the numbered steps of an accident claim process, such as having the insurer assess the
 * damage and submitting documents to get paid. The constructor picks one of eight fixed step
 * arrays from three static fields of AccidentType: accoutType, casualtyType and dutyType. It reads
 * them once, so the fields must be set before the adapter is created. getView then numbers each
 * step from 1 and shows its text.
 */
package fm.taolue.letu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;

public class VadeProgressAdapter extends BaseAdapter {
	private String[] strs0={"保险公司为车辆定损","修理己方车辆并获取相应单证","向保险公司提交相应单证后获得赔款"};
	private String[] strs1={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"};
	private String[] strs2={"保险公司为车辆定损、并参与人身伤害赔偿调解等全过程","修理己方车辆并获取相应单证；向受害人赔偿并后的相应单证","向保险公司提交相应单证后获得赔款"};
	private String[] strs3={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"};
	private String[] strs4={"请己方车辆投保的保险公司为双方车辆定损","修理己方车辆并获取相应单证"
			,"向对方支付相应修理费并同时获得相应单证","向保险公司提交相应单证后获得赔款"};
	private String[] strs5={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"};
	private String[] strs6={"请己方车辆投保的保险公司为双方车辆定损、并参与人身伤害赔偿调解等全过程","修理己方车辆并获取相应单证","赔偿对方一切合理损失，同时获得相应单证"};
	private String[] strs7={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"};
	/**
	 * The array chosen in the constructor; getCount and getView read only this one.
	 */
	private String[] strs;
	/**
	 * A field equal to 0 takes the first branch and any other value takes the else branch. For
	 * example, accoutType 0, casualtyType 1 and dutyType 0 lead to strs0, while accoutType 1 with
	 * the other two at 0 leads to strs6.
	 */
	public VadeProgressAdapter(){
		// 按事故类型、伤亡情况和责任情况选择处理流程
		if(AccidentType.accoutType==0){
			if(AccidentType.casualtyType==0){
				if(AccidentType.dutyType==0){
					strs=strs2;
				}else{

					strs=strs3;
				
				}
			}else{
				if(AccidentType.dutyType==0){
					strs=strs0;
				}else{

					strs=strs1;
				}
				
			}
		}else{
			
			if(AccidentType.casualtyType==0){
				if(AccidentType.dutyType==0){
					strs=strs6;
				}else{
				
					strs=strs7;
				
				}
			}else{
				if(AccidentType.dutyType==0){
					strs=strs4;
				}else{
				
					strs=strs5;
				}
				
			}
		}
		
	}

	@Override
	public int getCount() {
		// The row count equals the length of the chosen step array, between two and four steps.
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	static class ViewHolder{
		TextView num;
		TextView content;
		public ViewHolder(View view){
			num = (TextView) view.findViewById(R.id.num);
			content = (TextView) view.findViewById(R.id.content);
			view.setTag(this);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// The layout is inflated without a parent, and the holder stores itself as the view's
			// tag for reuse.
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.vade_progress_item, null);
			holder=new ViewHolder(convertView);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Adding 1 to the position turns the zero-based position into step numbers that start at
		// 1; the empty string turns the int into text.
		holder.num.setText((position+1)+"");
		holder.content.setText(strs[position]);
		return convertView;
	}

}
