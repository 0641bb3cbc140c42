/*
 * Shows a titled block of article entries with a "more" button. setData sets the banner text and
 * puts a RecommendArticalAdapter on the list, built from the article's items and a shared row
 * layout. Tapping "more" opens the full list using the article's more URL, and tapping a row opens
 * that article by id and last-update value. The inner MyAdapter and its two view holders give a
 * second way to render rows, with one image or three images per row. Both click handlers read the
 * article that setData stored.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.ArticleList;
import fm.taolue.letu.activity.CarContentActivity;
import fm.taolue.letu.adapter.RecommendArticalAdapter;
import fm.taolue.letu.object.ArticalData;
import fm.taolue.letu.object.ArticialObject;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

import org.cylenor.sdk.device.Device;

public class ArticleView extends LinearLayout implements OnClickListener, OnItemClickListener {

    private ArticalData article;
    private TextView banner;
    private ImageView more;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions configuration;

    /**
     * The layout is inflated with this view as its root, so the inflated children can be looked up
     * right away.
     */
    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        configuration = MyRadioApplication.getInstance().getDisplayImageOptions();
        LayoutInflater.from(context).inflate(R.layout.article_view, this);
        banner = (TextView) findViewById(R.id.banner);
        more = (ImageView) findViewById(R.id.more);
        listView = (ExpandListView) findViewById(R.id.evidence_listview);
        more.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * ExpandListView holds the article rows that both adapters fill.
     */
    private ExpandListView listView;

    /**
     * A null article is ignored, so the view keeps whatever it showed before.
     */
    public void setData(ArticalData article) {
        if (article != null) {
            this.article = article;
            this.banner.setText(article.getArticalTypeName());
            int screenWidth = Device.getDisplayWidth(context);
            // i is one third of the screen width, e.g. 1080 px gives 360.
            int i = screenWidth * 1 / 3;
            int thumbHeight = PublicFunction.dip2px(context, 67f);
            // Every row gets this 67 dp height and weight 1, with a 5 dp margin on the left, top
            // and right and none below.
            LinearLayout.LayoutParams articalSepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thumbHeight);
            articalSepParams.weight = 1;
            int margin = PublicFunction.dip2px(context, 5f);
            articalSepParams.setMargins(margin, margin, margin, 0);
            listView.setAdapter(new RecommendArticalAdapter(context, article.getList(), imageLoader, articalSepParams));
        }
    }

    /**
     * Reads the article list when it is created, so setData must already have stored an article.
     */
    class MyAdapter extends BaseAdapter {

        private List<ArticialObject> articleItems = article.getList();

        @Override
        public int getCount() {
            return articleItems == null ? 0 : articleItems.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * A null list or one photo gives type 0, three photos give type 1, and any other count
         * falls back to BaseAdapter's default of 0.
         */
        @Override
        public int getItemViewType(int position) {
            int itemType;
            List<String> photos = articleItems.get(position).getPhotoUrls();
            if (photos == null) {
                itemType = 0;
            } else {
                int photoSize = photos.size();
                switch (photoSize) {
                    case 1:
                        itemType = 0;
                        break;
                    case 3:
                        itemType = 1;
                        break;
                    default:
                        itemType = super.getItemViewType(position);
                        break;
                }
            }


            return itemType;
        }

        /**
         * No item objects or stable ids are exposed; rows are looked up by position in
         * articleItems.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled convertView is only handed back for the same view type, so its tag always
         * holds the matching holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticialObject articleItem = articleItems.get(position);

            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.article_item0, null);
                        // The holder's constructor stores itself as the view's tag, which the next
                        // line reads.
                        new ViewHolder0(convertView);
                    }
                    ViewHolder0 holder0 = (ViewHolder0) convertView.getTag();
                    List<String> photos = articleItem.getPhotoUrls();
                    // A type-0 row shows only the first photo, and only when there is one.
                    if (photos != null && photos.size() > 0) {
                        ImageLoader.getInstance().displayImage(photos.get(0), holder0.img, MyRadioApplication.getInstance().getDisplayImageOptions());
                    }
                    holder0.title.setText(articleItem.getTitle());
                    holder0.content.setText(articleItem.getDescription());
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.article_item1, null);
                        new ViewHolder1(convertView);
                    }
                    ViewHolder1 holder1 = (ViewHolder1) convertView.getTag();
                    holder1.title.setText(articleItem.getTitle());
                    List<String> urls = articleItem.getPhotoUrls();
                    // Rows reach here only when they have exactly three photos, so indexes 0 to 2
                    // exist.
                    if (urls != null) {
                        imageLoader.displayImage(urls.get(0), holder1.img0, configuration);
                        imageLoader.displayImage(urls.get(1), holder1.img1, configuration);
                        imageLoader.displayImage(urls.get(2), holder1.img2, configuration);
                    }
                    break;

            }

            return convertView;
        }
    }

    /**
     * Caches the image, title and description views of a one-image row; the constructor sets
     * itself as the row's tag.
     */
    static class ViewHolder0 {
        TextView title;
        ImageView img;

        public ViewHolder0(View v) {
            img = (ImageView) v.findViewById(R.id.img);
            title = (TextView) v.findViewById(R.id.title);
            content = (TextView) v.findViewById(R.id.content);
            v.setTag(this);
        }

        TextView content;
    }

    /**
     * Caches the title and three image views of a three-image row and sets itself as the row's
     * tag.
     */
    static class ViewHolder1 {
        TextView title;
        ImageView img0, img1, img2;

        public ViewHolder1(View v) {
            title = (TextView) v.findViewById(R.id.title);
            img0 = (ImageView) v.findViewById(R.id.img0);
            img1 = (ImageView) v.findViewById(R.id.img1);
            img2 = (ImageView) v.findViewById(R.id.img2);
            v.setTag(this);
        }

    }

    /**
     * Only the "more" button is handled; setData must have stored an article first.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.more:
                Intent intent = new Intent(context, ArticleList.class);
                intent.putExtra("url", article.getMoreUrl());
                intent.putExtra("title", article.getArticalTypeName());
                context.startActivity(intent);
                break;
        }

    }

    /**
     * position indexes the stored article's list directly, so the list on screen must match
     * article.getList().
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击item跳转到新闻页面
        ArticialObject articleItem = article.getList().get(position);
        Intent intent = new Intent(context, CarContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", articleItem.getId());
        bundle.putString("last_update", articleItem.getLastUpdate());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
