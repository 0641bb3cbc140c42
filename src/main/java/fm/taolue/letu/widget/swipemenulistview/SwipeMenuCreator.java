package fm.taolue.letu.widget.swipemenulistview;

/**
 * Fills the menu of a SwipeMenuListView row with its items; called once for each row view made.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
