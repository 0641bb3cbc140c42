/*
 * Holds the context, one LayoutInflater made from it, and the list behind the rows. getCount,
 * getItem and getItemId are answered from that list, which leaves only getView to subclasses.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: a BaseAdapter over a List of items. Subclasses call super(context),
 * hand their data to setList and write only getView. setList keeps the caller's list itself, so a
 * caller that changes its list and calls notifyDataSetChanged sees the rows follow. A null list
 * shows no rows.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	private List<T> list;

	public ListAdapter(Context context) {
		this.context = context;
		// Made once here so subclass getView calls can inflate rows without looking up the
		// inflater for each row.
		this.inflater = LayoutInflater.from(context);
	}

	public ListAdapter(Context context, List<T> list) {
		this(context);
		this.list = list;
	}

	/**
	 * Sets the list shown. It does not refresh the view: call notifyDataSetChanged after replacing
	 * the list of an adapter already attached.
	 */
	public void setList(List<T> list) {
		this.list = list;
	}

	/**
	 * A copy of the items shown, so a caller may change or hand on the copy (it is serializable)
	 * without changing the rows.
	 */
	public List<T> getList() {
		// For a null list this returns an empty ArrayList rather than null, so callers can iterate
		// it without a check.
		return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when items are inserted or removed.
		return position;
	}

}
