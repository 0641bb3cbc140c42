/*
 * Pages through favorite categories, one fragment per page, with the page count fixed when the
 * adapter is built. Each page is a FavoriteCategoryFragment made from its page index, the full
 * cache list, the category map, page size, page count and cover width.
 */
package fm.taolue.letu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fm.taolue.letu.fragment.FavoriteCategoryFragment;
import fm.taolue.letu.listener.OnCategoryClickListener;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;

import java.util.HashMap;
import java.util.List;

public class FavoriteCategoryAdapter extends FragmentStatePagerAdapter {

    private List<CacheData> list; //当前所有缓存文件
    private HashMap<Integer, Category> categorysMap;
    private OnCategoryClickListener listener;
    private int numPerPage;  //每页显示数目
    private int pageCount;//总页数
    private int width;  // 电台封面宽度
    
    public FavoriteCategoryAdapter(FragmentManager fm, List<CacheData> list,
                                   HashMap<Integer, Category> categorysMap, int numPerPage,
                                   int pageCount, OnCategoryClickListener listener, int width) {
        super(fm);
        this.list = list;
        this.categorysMap = categorysMap;
        this.numPerPage = numPerPage;
        this.pageCount = pageCount;
        this.listener = listener;
        this.width = width;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and the click listener is attached after creation
        // instead of being passed to newInstance.
        Fragment fragment = FavoriteCategoryFragment.newInstance(position, list, categorysMap, numPerPage, pageCount, width);
        ((FavoriteCategoryFragment)fragment).setCategoryClickListener(listener);
        return fragment;
    }


    @Override
    public int getCount() {
        // Returns the supplied count unchanged, so the caller must keep it consistent with the
        // list size and numPerPage.
        return pageCount;
    }
}
