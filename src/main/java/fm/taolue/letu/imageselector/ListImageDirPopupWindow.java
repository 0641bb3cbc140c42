/*
 * Shows a focusable popup that lists image folders through ImageSelectorDirAdapter, starting from
 * the given selected index, and reports the folder the user taps. A touch that ends outside the
 * mainLayout view dismisses the popup. A tap on a row moves the visible check mark to that row,
 * records the new selection in the adapter, and then calls OnImageDirSelected 200 ms later with
 * the folder at that position. The delayed callback uses the listener without a null check, so
 * setOnImageDirSelected must be called before any row can be tapped.
 */
package fm.taolue.letu.imageselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ImageSelectorDirAdapter;

import java.util.List;

public class ListImageDirPopupWindow extends PopupWindow {

    private List<ImageFolderObject> data;
    /**
     * Adapter position of the row whose check mark this class last made visible; it is used to
     * hide that mark on the next tap.
     */
    private int selectedPos = 0;
    private OnImageDirSelected onImageDirSelected;
    private ImageSelectorDirAdapter adapter;

    private ListView listDirView;
    private View contentView;

    @SuppressLint("InflateParams")
	public ListImageDirPopupWindow(Context context, int width, int height,
                                   List<ImageFolderObject> data, int selected, ImageLoader imageLoader) {

        super(context);
        this.data = data;
        contentView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_selector_list_dir, null);

        listDirView = (ListView) contentView.findViewById(R.id.listDirView);
        adapter = new ImageSelectorDirAdapter(context, data, selected, imageLoader);
        listDirView.setAdapter(adapter);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);

        // On ACTION_UP, the touch point is compared with mainLayout's bounds in contentView
        // coordinates. For example, with a top of 300, a release at y = 120 dismisses the popup.
        // Returning true consumes every touch event.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.mainLayout).getTop();
                int y = (int) event.getY();
                int x = (int) event.getX();
                int bottom = contentView.findViewById(R.id.mainLayout).getBottom();
                int left = contentView.findViewById(R.id.mainLayout).getLeft();
                int right = contentView.findViewById(R.id.mainLayout).getRight();
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (y < height || y > bottom || x < left || x > right) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        initEvent();
    }

    private void initEvent() {

        listDirView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ListView only has child views for rows on screen, so the child index is the
                // adapter position minus the first visible position. For example, selectedPos 5
                // with the first visible row at 3 gives child 2. The old mark is hidden only when
                // that index lands inside the current children.
                int firstVisiblePos = listDirView.getFirstVisiblePosition();
                int tempPos = selectedPos - firstVisiblePos;

                if (tempPos >= 0 && tempPos < listDirView.getChildCount()) {
                    ImageView selectedView = (ImageView) listDirView.getChildAt(tempPos)
                            .findViewById(R.id.selectedView);
                    selectedView.setVisibility(View.INVISIBLE);
                }

                selectedPos = position;
                // The tapped row is on screen by definition, so this index is taken without a
                // range check.
                tempPos = selectedPos - firstVisiblePos;

                ImageView selectedView = (ImageView) listDirView
                        .getChildAt(tempPos).findViewById(R.id.selectedView);
                if (selectedView != null) {
                    selectedView.setVisibility(View.VISIBLE);
                }

                // The adapter keeps the selection so that rows recreated while scrolling draw the
                // mark in the right place.
                adapter.setSelectedItem(position);
                // The listener runs 200 ms later on the thread's looper, after the visibility
                // changes above have had a chance to draw.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onImageDirSelected.selected(data.get(position));
                    }
                }, 200);
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
        this.onImageDirSelected = onImageDirSelected;
    }

    public interface OnImageDirSelected {

        void selected(ImageFolderObject imageFolder);
    }
}
