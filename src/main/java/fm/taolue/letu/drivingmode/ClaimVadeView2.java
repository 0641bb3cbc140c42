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
 * 个人-理赔-事故处理-图二控件：是否有人伤亡
 * 
 */
public class ClaimVadeView2 extends LinearLayout {

	private GridView gridView;
	private Context context;
	private ClaimVade.OnItemClickListener onItemClickListener;

	/**
	 * The array order defines AccidentType.casualtyType values: 0 有伤亡, 1 无伤亡, as
	 * ClaimVadeProgress reads them.
	 */
	private String[] strs = { "有人员伤亡", "无人员伤亡" };

	public ClaimVadeView2(Context context) {
		super(context);
		init(context);
	}

	public ClaimVadeView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Same grid of choices as ClaimVadeView1.
		LayoutInflater.from(context).inflate(R.layout.claim_vade_view1, this);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new MyAdapter());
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
					AccidentType.casualtyType = position;
					if (onItemClickListener != null) {
						onItemClickListener.onClick();
					}
				}
			});

			return convertView;
		}

	}

}
