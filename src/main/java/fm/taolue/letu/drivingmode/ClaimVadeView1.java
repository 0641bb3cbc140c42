/*
 * Shows the seven accident kinds as a grid. Tapping one stores its position in the static
 * AccidentType.accoutType and then notifies the listener set by the owner. ClaimVadeProgress later
 * reads that field, so the order of the labels here decides which kind it shows.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;

/**
 * 个人-理赔-事故处理-图二控件
 * 
 */
public class ClaimVadeView1 extends LinearLayout {

	private GridView gridView;
	private Context context;
	private ClaimVade.OnItemClickListener onItemClickListener;

	/**
	 * This order must match the accoutType switch in ClaimVadeProgress: index 0 maps to case 0,
	 * and index 6 maps to case 6.
	 */
	protected String[] strs = { "单车事故", "并线事故", "追尾事故", "逆行事故", "有障碍物事故", "上下坡事故", "其他事故" };

	public ClaimVadeView1(Context context) {
		super(context);
		init(context);
	}

	public ClaimVadeView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.claim_vade_view1, this);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new MyAdapter());
	}

	/**
	 * Records the choice at this position.
	 */
	protected void choose(int position) {
		// The grid position doubles as the accident-type code, so tapping the third cell stores 2.
		AccidentType.accoutType = position;
	}

	public void setOnItemClickListener(ClaimVade.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.claim_vade_view1_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(strs[position]);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The choice is recorded before the listener is notified, so the listener
					// already sees the new accoutType. Without a listener, the choice is still
					// recorded.
					choose(position);
					if (onItemClickListener != null) {
						onItemClickListener.onClick();
					}
				}
			});

			return convertView;
		}

	}

}
