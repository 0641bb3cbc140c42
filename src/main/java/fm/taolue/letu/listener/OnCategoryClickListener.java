/*
 * Callbacks for a tap on a category, with its list position, or for a long press.
 */
package fm.taolue.letu.listener;

public interface OnCategoryClickListener {
	void onCategoryClick(int categoryId, int position);
	void onCategoryLongClick(int categoryId);
}
