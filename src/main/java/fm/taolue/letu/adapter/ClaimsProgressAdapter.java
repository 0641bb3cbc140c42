/*
 * Lists the numbered steps of a claims procedure for one accident case. It picks one of eight
 * fixed step arrays from the static fields of AccidentType when the adapter is built. Each row
 * shows its step number and text, with connector lines above and below that are hidden at the ends
 * of the list. Since the choice is made only in the constructor, a new adapter is needed after
 * AccidentType changes.
 */
package fm.taolue.letu.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;

public class ClaimsProgressAdapter extends BaseAdapter{

private String[] str ;

private String[] strs0={"保险公司为车辆定损","修理己方车辆并获取相应单证","向保险公司提交相应单证后获得赔款"} ;
private String[] strs1={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"} ;
private String[] strs2={"保险公司为车辆定损、并参与人身伤害赔偿调解等全过程","修理己方车辆并获取相应单证；向受害人赔偿并后的相应单证","向保险公司提交相应单证后获得赔款"} ;
private String[] strs3={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"} ;
private String[] strs4={"请己方车辆投保的保险公司为双方车辆定损","修理己方车辆并获取相应单证","向对方支付相应修理费并同时获得相应单证","向保险公司提交相应单证后获得赔款"} ;
private String[] strs5={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"} ;
private String[] strs6={"请己方车辆投保的保险公司为双方车辆定损、并参与人身伤害赔偿调解等全过程","修理己方车辆并获取相应单证","赔偿对方一切合理损失，同时获得相应单证"} ;
private String[] strs7={"与责任方协商赔偿事宜","按对方合理要求提交相应赔偿材料同时获取赔款"} ;

	/**
	 * accoutType 0 selects among strs0 to strs3 and any other value among strs4 to strs7; dutyType
	 * 0 picks the longer list and other values the two-step one. Example: accoutType 1,
	 * casualtyType 1, dutyType 0 gives strs4 and four rows.
	 */
	public ClaimsProgressAdapter(){
		if(AccidentType.accoutType == 0){
			if(AccidentType.casualtyType == 0){//有伤亡
				if(AccidentType.dutyType == 0){
					str = strs2;
				}else{
					str = strs3;
				}
			}else{//无伤亡
				if(AccidentType.dutyType == 0){
					str = strs0;
				}else{
					str = strs1;
				}
			}
		}else{
			if(AccidentType.casualtyType == 0){//有伤亡
				if(AccidentType.dutyType == 0){
					str = strs6;
				}else{
					str = strs7;
				}
			}else{
				if(AccidentType.dutyType == 0){
					str = strs4;
				}else{
					str = strs5;
					
				}
			}
		}
	}
	@Override
	public int getCount() {
		// The row count follows the chosen array, which holds two to four steps.
		return str.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.claims_progress_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Step numbers are one-based, so position 0 shows 1.
		holder.num.setText((position+1)+"");
		holder.content.setText(str[position]);
		// Both lines are reset to visible first because a recycled row may have had one hidden.
		holder.lineUp.setVisibility(View.VISIBLE);
		holder.lineDown.setVisibility(View.VISIBLE);
		if (position == 0) {
			holder.lineUp.setVisibility(View.INVISIBLE);
		} else if (position == str.length - 1) {
			Log.e("position", position+"");
			holder.lineDown.setVisibility(View.INVISIBLE);
		} 
		return convertView;
	}

	/**
	 * Stores itself as the row's tag so getView can fetch the child views from a recycled row
	 * without looking them up again.
	 */
	static class ViewHolder {
		View lineUp;
		View lineDown;
		TextView num;
		TextView content;
		
		public ViewHolder(View v) {
			lineUp=v.findViewById(R.id.line_up);
			lineDown=v.findViewById(R.id.line_down);
			num=(TextView) v.findViewById(R.id.num);
			content=(TextView) v.findViewById(R.id.content);
			v.setTag(this);
		}
	}

}
