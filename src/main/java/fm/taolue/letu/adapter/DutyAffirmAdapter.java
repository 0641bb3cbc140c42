/*
 * Feeds an expandable list with a fixed reference of traffic-accident liability cases: six group
 * headers, each opening into rows that show a title, a description and a picture. All data lives
 * in parallel arrays inside the adapter. For group g and child c, a row reads index c from the
 * g-th title, content and image arrays, and each group's child count is the length of its title
 * array. Row views are reused through holder objects stored in each view's tag. Tapping a row
 * opens PictureActivity with that row's drawable id.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.PictureActivity;

public class DutyAffirmAdapter extends BaseExpandableListAdapter {
	/**
	 * Shared by every row's image load. The placeholder shows while loading, for an empty URI and
	 * on failure. resetViewBeforeLoading clears a recycled ImageView so the previous row's picture
	 * does not stay visible. Decoded bitmaps are kept in memory only, subsampled by an integer
	 * factor, with EXIF orientation applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
												.resetViewBeforeLoading(true)
												.showImageOnLoading(R.drawable.default_photo)
												.showImageForEmptyUri(R.drawable.default_photo)
												.showImageOnFail(R.drawable.default_photo)
												.cacheInMemory(true)
												.cacheOnDisk(false)
												.considerExifParams(true)
												.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
												.build();
	
	/**
	 * Used both to inflate row layouts and to launch PictureActivity from a tapped row.
	 */
	private Context context;
	
	public DutyAffirmAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getGroupCount() {
		return parentStrs.length;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int len = 0;
		// Counts come from the title arrays alone, so a group's title array decides how many rows
		// getChildView is asked for. Positions outside 0..5 give 0 children. For example, group 2
		// has five titles and so five rows.
		switch (groupPosition) {
		case 0:
			len = childTitle0.length;
			break;
		case 1:
			len = childTitle1.length;
			break;
		case 2:
			len = childTitle2.length;
			break;
		case 3:
			len = childTitle3.length;
			break;
		case 4:
			len = childTitle4.length;
			break;
		case 5:
			len = childTitle5.length;
			break;
		default:
			break;
		}
		return len;
	}

	/**
	 * No backing objects are exposed: rows are built straight from the arrays by position, so
	 * getGroup and getChild return null.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Every id is 0 and ids are declared unstable, so the list cannot use ids to track rows across
	 * changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.duty_affirm_parent_item, null);
			// The result need not be kept: the constructor stores the holder with setTag. A
			// recycled convertView already carries a holder from this same layout.
			new ParentHolder(view);
		}
		ParentHolder holder = (ParentHolder) view.getTag();
		holder.title.setText(parentStrs[groupPosition]);
		// The arrow image reflects the state, and the spacer below a header shows only while its
		// group is collapsed.
		if (isExpanded) {
			holder.indicator.setImageResource(R.drawable.button_collapse);
			holder.space.setVisibility(View.GONE);
		} else {
			holder.indicator.setImageResource(R.drawable.button_unfold);
			holder.space.setVisibility(View.VISIBLE);
		}
		// The last header (position 5 of six groups) never shows the spacer, even when collapsed,
		// which overrides the branch above.
		if (groupPosition == getGroupCount() - 1) {
			holder.space.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.duty_affirm_child_item, null);
			new ChildHolder(view);
		}
		// getTag must yield a ChildHolder, so convertView is assumed to be a row inflated from
		// duty_affirm_child_item.
		ChildHolder holder = (ChildHolder) view.getTag();
		// Title and content fall back to null when the position is past the end of their array.
		holder.title.setText(getChildTitle(groupPosition,childPosition));
		holder.content.setText(getChildContent(groupPosition,childPosition));
		ImageLoader.getInstance().displayImage("drawable://" + getChildImg(groupPosition, childPosition), holder.img, options);
		// A new listener replaces the old one on each bind and captures the final positions. A
		// recycled row therefore opens the picture for the row it now shows, not the one it was
		// created for.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PictureActivity.class);
				Bundle data = new Bundle();
				// The image id is looked up again at click time from the same positions and passed
				// under the PictureActivity.IMG_ID key.
				data.putInt(PictureActivity.IMG_ID, getChildImg(groupPosition, childPosition));
				intent.putExtras(data);
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Caches the three child-row widgets, so findViewById runs only when a row is first inflated.
	 * The constructor attaches the holder as the view's tag.
	 */
	static class ChildHolder {
		TextView title;
		TextView content;
		ImageView img;
		public ChildHolder(View view) {
			img = (ImageView) view.findViewById(R.id.img);
			title = (TextView) view.findViewById(R.id.title);
			content = (TextView) view.findViewById(R.id.content);
			view.setTag(this);
		}
	}
	
	/**
	 * Same pattern for group headers: the title, the expand indicator and the spacer that
	 * getGroupView toggles.
	 */
	static class ParentHolder {
		TextView title;
		ImageView indicator;
		View space;
		public ParentHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			indicator = (ImageView) view.findViewById(R.id.indicator);
			space = view.findViewById(R.id.space);
			view.setTag(this);
		}
	}
	
	/**
	 * 获取子ImgId
	 */
	private int getChildImg(int groupPosition,int childPosition) {
		// Starts from an empty array, so an unknown group falls through to the length check and
		// yields 0. Example: group 3, child 1 gives childImg3[1], the duty22 drawable. Child 4 of
		// group 3 is past the four entries and gives 0.
		int[] child = new int[0];
		switch (groupPosition) {
		case 0:
			child = childImg0;
			break;
		case 1:
			child = childImg1;
			break;
		case 2:
			child = childImg2;
			break;
		case 3:
			child = childImg3;
			break;
		case 4:
			child = childImg4;
			break;
		case 5:
			child = childImg5;
			break;
		default:
			break;
		}
		return childPosition < child.length ? child[childPosition] : 0;
	}
	
	/**
	 * 获取子Title
	 */
	private String getChildTitle(int groupPosition,int childPosition) {
		// Same lookup over the title arrays. An unknown group, or a child past the end, gives null
		// instead of throwing.
		String[] child = new String[0];
		switch (groupPosition) {
		case 0:
			child = childTitle0;
			break;
		case 1:
			child = childTitle1;
			break;
		case 2:
			child = childTitle2;
			break;
		case 3:
			child = childTitle3;
			break;
		case 4:
			child = childTitle4;
			break;
		case 5:
			child = childTitle5;
			break;
		default:
			break;
		}
		return childPosition < child.length ? child[childPosition] : null;
	}
	/**
	 * 获取子content
	 */
	private String getChildContent(int groupPosition,int childPosition) {
		// Content arrays are indexed like the titles, so a row's text pairs up by position. Any
		// position past the end of a content array returns null.
		String[] child = new String[0];
		switch (groupPosition) {
		case 0:
			child = childContent0;
			break;
		case 1:
			child = childContent1;
			break;
		case 2:
			child = childContent2;
			break;
		case 3:
			child = childContent3;
			break;
		case 4:
			child = childContent4;
			break;
		case 5:
			child = childContent5;
			break;
		default:
			break;
		}
		return childPosition < child.length ? child[childPosition] : null;
	}
	
	//父列表
	private final String[] parentStrs = {"追尾并线","未按规定让行","超车事故","倒车、溜车","开车门","违规行驶"};
	
	//子Title
	private final String[] childTitle0 = {
		"追尾事故","并线事故"
	};
	/**
	 * A group's titles, contents and images are parallel arrays: entry c of each belongs to child
	 * c, and their order sets the row order shown.
	 */
	private final String[] childTitle1 = {
		"未按交通标示",
		"无信号灯让右侧",
		"左转让直行",
		"右转让左转",
		"转弯让直行",
		"转弯让直行",
		"障碍方借道让无障碍方",
		"无障碍方让已驶入占路段方",
		"未下坡让已上坡",
		"靠山体方让行",
		"进环岛方让环岛内方",
		"逆行全责",
		"超车让左转",
		"掉头让直行"
	};
	private final String[] childTitle2 = {
		"超车让掉头",
		"超车让正在超车",
		"超车让对向",
		"窄桥不准超车",
		"不准右侧超车"
	};
	private final String[] childTitle3 = {
		"掉头未让行",
		"禁止掉头路段",
		"违规倒车",
		"上坡溜车"
	};
	private final String[] childTitle4 = {
		"开车门"
	};
	private final String[] childTitle5 = {
		"占专用道",
		"不听指挥",
		"闯入禁行",
		"闯红灯",
		"违法停车",
		"超长超宽",
		"超长超宽",
		"货物遗落",
		"不按标线行驶",
		"不按标线行驶",
		"不按标线行驶"
	};
	
	//子Content
	private final String[] childContent0 = {
		"追撞前车尾部的，图中所示均为A车负责","变更车道时，未让正在该车道内行驶的车先行的，图中所示为A车负全责。"
	};
	/**
	 * Index c here must line up with the same index in childTitle1 and childImg1 for a row's text
	 * to sit with its picture.
	 */
	private final String[] childContent1 = {
		"通过没有交通信号灯控制或者交通警察指挥的交叉路口时，未让交通标志、交通标线规定优先通行的一方先行，图中所示为A车负全责。",
		"通过没有交通信号灯控制或者交通警察指挥的交叉路口时，在交通标志、标线为规定优先通行的路口，未让右方道路的来车先行的，图中所示A车负全责。",
		"通过没有交通信号灯控制或者交通警察指挥的交叉路口时，遇相对方向来车，左转弯未让车先行的，图中所示A车负全责。",
		"通过没有交通信号灯控制或者交通警察指挥的交叉路口时，相对方向行驶右转弯未让左转弯车的，图中所示A车负全责。",
		"绿灯亮时，转弯车未让被放行的直行车先行的，图中所示为A车负全责。",
		"红灯亮时，右转弯车未让被放行的车先行的，图中所示A车负全责。",
		"在没有中心隔离设施或者没有中心线的道路上会车时，在有障碍的一方已驶入障碍路段，无障碍的一方未驶入时，无障碍一方未让有障碍的一方先行的，图中所示为A车负全责。",
		"在没有中心隔离设施或者没有中心线的道路上会车时，有障碍的一方未让无障碍的一方先行的，图中所示A车，全责。",
		"在没有中心隔离设施或者没有中心线的道路上会车时，下坡车已行至中途而上坡车未上坡时，上坡车未让下坡车先行的，图中所示为A车负全责。",
		"在没有中心隔离设施或者没有中心线的狭窄山路会车时，在两车难于同时通过的情况下，靠近山体的一方未作减速或者停车等避让措施让对方先行的，图中所示A车负全责。",
		"进入环行路口的车未让已在路口内的车先行，图中所示A车负全责。",
		"逆向行驶的，图中所示为A车负全责。",
		"超越前方正在左转弯车的，图中所示A车负全责。"
	};
	private final String[] childContent2 = {
		"超越前方正在掉头的车的，图中所示为A车负全责。",
		"超越前方正在超车的车，图中所示A车负全责。",
		"与对面来车有会车可能时超车的，图中所示A车负全责。",
		"行经交叉路口、窄桥、弯道、陡坡、隧道时超车的，图中所示A车负全责。",
		"在没有中心线或者同一方向只有一条机动车道的道路上，从前车右侧超越的，图中所示为A车负全责。"
	};
	private final String[] childContent3 = {
		"在没有禁止掉头标志、标线的地方掉头时，未让正常行驶车先行的。",
		"在有禁止掉头标志、标线的地方以及在人行道、桥梁、陡坡、隧道掉头的，图中所示A车负全责。",
		"倒车的，图中所示为A车负全责。",
		"溜车的，图中所示为A车负全责。"
	};
	private final String[] childContent4 = {
		"开关车门造成交通事故的，图中所示为A车负全责。"
	};
	private final String[] childContent5 = {
		"违反规定在专用车道内行驶的，图中所示为A车负全责。",
		"为按照交通警察指挥通行的，图中所示为A车负全责。",
		"驶入禁行线的，图中所示为A车负全责。",
		"红灯亮时，继续通行的，图中所示为A车负全责。",
		"在机动车道上违法停车的，图中所示为A车负全责。",
		"违反装载规定，致使货物超长、超宽、超高部分造成交通事故的，图中所示为A车负全责。",
		"违反装载规定，致使货物超长、超宽、超高部分造成交通事故的，图中所示为A车负全责。",
		"装载的货物在遗洒、飘散过程中导致交通事故的，图中所示为A车负全责。",
		"违反导向标志指示行驶的，图中所示为A车负全责。",
		"为按导向车道指示方向行驶的，图中所示为A车负全责。",
		"未按导向车道指示方向行驶的，图中所示为A车负全责。"
	};
	
	//子图形
	private int childImg0[] = {
			R.drawable.duty0,
			R.drawable.duty1
	};
	private int childImg1[] = {
			R.drawable.duty2,
			R.drawable.duty3,
			R.drawable.duty4,
			R.drawable.duty5,
			R.drawable.duty6,
			R.drawable.duty7,
			R.drawable.duty8,
			R.drawable.duty9,
			R.drawable.duty10,
			R.drawable.duty11,
			R.drawable.duty12,
			R.drawable.duty13,
			R.drawable.duty14,
			R.drawable.duty15
	};
	private int childImg2[] = {
			R.drawable.duty16,
			R.drawable.duty17,
			R.drawable.duty18,
			R.drawable.duty19,
			R.drawable.duty20,
	};
	private int childImg3[] = {
			R.drawable.duty21,
			R.drawable.duty22,
			R.drawable.duty23,
			R.drawable.duty24
	};
	private int childImg4[] = {
			R.drawable.duty25
	};
	/**
	 * The last group's images: eleven entries, one for each of childTitle5's eleven rows.
	 */
	private int childImg5[] = {
			R.drawable.duty26,
			R.drawable.duty27,
			R.drawable.duty28,
			R.drawable.duty29,
			R.drawable.duty30,
			R.drawable.duty31,
			R.drawable.duty32,
			R.drawable.duty33,
			R.drawable.duty34,
			R.drawable.duty35,
			R.drawable.duty36	
	};
}
