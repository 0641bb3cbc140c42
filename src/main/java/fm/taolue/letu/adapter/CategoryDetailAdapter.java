/*
 * Pages through a track list with one CategoryDetailFragment per position. Each fragment receives
 * the category name, the whole list and its own index. When a fragment is created, its shadow view
 * is registered with the MyJazzyViewPager for that position.
 */
package fm.taolue.letu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import fm.taolue.letu.fragment.CategoryDetailFragment;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.widget.MyJazzyViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CategoryDetailAdapter extends FragmentStatePagerAdapter {

	private List<Track> trackList;
	private String categoryName;
	private HashMap<Integer, CategoryDetailFragment> childrenFragments;
	private MyJazzyViewPager viewPager;

	public CategoryDetailAdapter(FragmentManager fm, List<Track> trackList,
			String categoryName, MyJazzyViewPager viewPager) {
		super(fm);
		this.trackList = trackList;
		this.categoryName = categoryName;
		this.viewPager = viewPager;
		childrenFragments = new LinkedHashMap<Integer, CategoryDetailFragment>();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter calls getItem when it needs a new fragment for a position, so
		// the shadow-view registration happens at that moment.
		CategoryDetailFragment fragment = CategoryDetailFragment.newInstance(
				categoryName, trackList, position);
		viewPager.setObjectForPosition(fragment.getShadowView(), position);
		return fragment;
	}

	@Override
	public int getCount() {
		// A null track list yields no pages.
		return trackList != null ? trackList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

}
