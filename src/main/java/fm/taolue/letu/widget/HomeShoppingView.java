/*
 * A home-screen shopping section that inflates R.layout.home_shopping into itself, caches its
 * child views in init, and fills them from a HomeShoppingData through setData. setData shows the
 * section name and English name and up to four goods tiles. Tapping the section header or a tile
 * opens WebLink. The data and goods list are stored in fields that setData writes and the click
 * path reads, so setData must run before any tap. goActivity takes the URL, title and subtitle of
 * the tapped item and adds the user's token when a user is logged in.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.object.HomeShoppingData;
import fm.taolue.letu.object.HomeShoppingObject;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

/**
 * Serves as the single click listener for the header and the four tiles; onClick turns the clicked
 * view id into a position for goActivity.
 */
public class HomeShoppingView extends LinearLayout implements View.OnClickListener {

	/**
	 * Header area; a tap opens the section's own URL through position -1 rather than a goods item.
	 */
	private RelativeLayout shoppingLayout;
	private LinearLayout shoppingLayout1;
	private LinearLayout shoppingLayout2;
	private LinearLayout shoppingLayout3;
	private LinearLayout shoppingLayout4;
	/**
	 * Container for tiles 2 to 4; it is visible only when the goods list has at least four
	 * entries.
	 */
	private LinearLayout moreLayout;
	/**
	 * Badge on the first tile, shown when the first item's getQuality() is true.
	 */
	private LinearLayout readLayout;
	/**
	 * Badge on the first tile, shown when the first item's getOverseas() is true.
	 */
	private LinearLayout overseaLayout;

	private TextView homeShoppingTitle;
	private TextView homeShoppingSub;
	private TextView shoppingTitle1;
	private TextView shoppingPrice1;
	private TextView shoppingSub1;
	private TextView shoppingTitle2;
	private TextView shoppingPrice2;
	private TextView shoppingTitle3;
	private TextView shoppingPrice3;
	private TextView shoppingTitle4;
	private TextView shoppingPrice4;

	/**
	 * Original-price labels, drawn struck through and hidden whenever the current price equals the
	 * original price.
	 */
	private TextView oldPrice1;
	private TextView oldPrice2;
	private TextView oldPrice3;
	private TextView oldPrice4;

	private ImageView shoppingIV1;
	private ImageView shoppingIV2;
	private ImageView shoppingIV3;
	private ImageView shoppingIV4;

	/**
	 * Set by setData; goActivity reads its URL and name when the header (position -1) is tapped.
	 */
	private HomeShoppingData homeShoppingData;
	/**
	 * Goods list; index 0 fills tile 1 and indexes 1 to 3 fill tiles 2 to 4, and goActivity uses
	 * the same indexes.
	 */
	private List<HomeShoppingObject> homeShoppingObjects;
	
	/**
	 * Kept so goActivity can start WebLink and query the logged-in user.
	 */
	private Context context;

	public HomeShoppingView(Context context) {
		super(context);
		init(context);
	}

	public HomeShoppingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout is inflated with this view as its root, so the findViewById lookups below resolve
	 * against children attached directly to this view; they must run after the inflate.
	 */
	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.home_shopping, this);

		shoppingLayout = (RelativeLayout) findViewById(R.id.shoppingLayout);
		shoppingLayout1 = (LinearLayout) findViewById(R.id.shoppingLayout1);
		shoppingLayout2 = (LinearLayout) findViewById(R.id.shoppingLayout2);
		shoppingLayout3 = (LinearLayout) findViewById(R.id.shoppingLayout3);
		shoppingLayout4 = (LinearLayout) findViewById(R.id.shoppingLayout4);

		moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
		readLayout = (LinearLayout) findViewById(R.id.readLayout);
		overseaLayout = (LinearLayout) findViewById(R.id.overseaLayout);

		homeShoppingTitle = (TextView) findViewById(R.id.homeShoppingTitle);
		homeShoppingSub = (TextView) findViewById(R.id.homeShoppingSub);
		shoppingTitle1 = (TextView) findViewById(R.id.shoppingTitle1);
		shoppingPrice1 = (TextView) findViewById(R.id.shoppingPrice1);
		shoppingSub1 = (TextView) findViewById(R.id.shoppingSub1);
		shoppingTitle2 = (TextView) findViewById(R.id.shoppingTitle2);
		shoppingPrice2 = (TextView) findViewById(R.id.shoppingPrice2);
		shoppingTitle3 = (TextView) findViewById(R.id.shoppingTitle3);
		shoppingPrice3 = (TextView) findViewById(R.id.shoppingPrice3);
		shoppingTitle4 = (TextView) findViewById(R.id.shoppingTitle4);
		shoppingPrice4 = (TextView) findViewById(R.id.shoppingPrice4);
		
		oldPrice1 = (TextView) findViewById(R.id.oldPrice1);
		oldPrice2 = (TextView) findViewById(R.id.oldPrice2);
		oldPrice3 = (TextView) findViewById(R.id.oldPrice3);
		oldPrice4 = (TextView) findViewById(R.id.oldPrice4);

		shoppingIV1 = (ImageView) findViewById(R.id.shoppingIV1);
		shoppingIV2 = (ImageView) findViewById(R.id.shoppingIV2);
		shoppingIV3 = (ImageView) findViewById(R.id.shoppingIV3);
		shoppingIV4 = (ImageView) findViewById(R.id.shoppingIV4);

		// Only the header and the four tiles get this listener; the badges and moreLayout have no
		// click handling of their own.
		shoppingLayout.setOnClickListener(this);
		shoppingLayout1.setOnClickListener(this);
		shoppingLayout2.setOnClickListener(this);
		shoppingLayout3.setOnClickListener(this);
		shoppingLayout4.setOnClickListener(this);
	}

	/**
	 * The header text is always set; tile contents depend on the list size, and the whole list is
	 * kept for later clicks.
	 */
	public void setData(HomeShoppingData homeShoppingData) {
		this.homeShoppingData = homeShoppingData;
		this.homeShoppingObjects = homeShoppingData.getHomeShoppingObjects();
		homeShoppingTitle.setText(homeShoppingData.getName());
		homeShoppingSub.setText(homeShoppingData.getEngname());
		// Tile 1 is filled whenever the list is non-empty; an empty list leaves it with whatever
		// it showed before.
		if (homeShoppingObjects.size() > 0) {
			ImageLoader.getInstance().displayImage(
					homeShoppingObjects.get(0).getPhotoUrls(), shoppingIV1,
					MyRadioApplication.getInstance().getDisplayImageOptions());
			shoppingTitle1.setText(homeShoppingObjects.get(0).getTitle());
			shoppingSub1.setText(homeShoppingObjects.get(0).getSubtitle());
			// The price text is the "￥" sign followed by the getNowprice() value as returned, with
			// no formatting.
			shoppingPrice1.setText("￥"
					+ homeShoppingObjects.get(0).getNowprice());
			oldPrice1.setText("￥" + homeShoppingObjects.get(0).getOriprice());
			// setFlags replaces all paint flags, so strike-through and anti-aliasing are the only
			// flags this label's paint keeps.
			oldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			//商品未特惠情况下（现价等于原价），不显示原价
			if(homeShoppingObjects.get(0).getNowprice().equals(homeShoppingObjects.get(0).getOriprice())) {
				oldPrice1.setVisibility(View.GONE);
			} else {
				oldPrice1.setVisibility(View.VISIBLE);
			}

			// Both badges are set explicitly each time, so a new data set can hide a badge that an
			// earlier call showed.
			if (homeShoppingObjects.get(0).getQuality()) {
				readLayout.setVisibility(View.VISIBLE);
			} else {
				readLayout.setVisibility(View.GONE);
			}

			if (homeShoppingObjects.get(0).getOverseas()) {
				overseaLayout.setVisibility(View.VISIBLE);
			} else {
				overseaLayout.setVisibility(View.GONE);
			}
		}
		
		// Tiles 2 to 4 are filled only as a group. With a list of 2 or 3 goods, only tile 1 is
		// shown and items 1 and 2 are not displayed at all. With 4 or more goods, items 1 to 3
		// appear and anything past index 3 is ignored.
		if(homeShoppingObjects.size() > 3) {
			moreLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					homeShoppingObjects.get(1).getPhotoUrls(), shoppingIV2,
					MyRadioApplication.getInstance().getDisplayImageOptions());
			shoppingTitle2.setText(homeShoppingObjects.get(1).getTitle());
			shoppingPrice2.setText("￥"
					+ homeShoppingObjects.get(1).getNowprice());
			oldPrice2.setText("￥" + homeShoppingObjects.get(1).getOriprice());
			oldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			if(homeShoppingObjects.get(1).getNowprice().equals(homeShoppingObjects.get(1).getOriprice())) {
				oldPrice2.setVisibility(View.GONE);
			} else {
				oldPrice2.setVisibility(View.VISIBLE);
			}
	
			ImageLoader.getInstance().displayImage(
					homeShoppingObjects.get(2).getPhotoUrls(), shoppingIV3,
					MyRadioApplication.getInstance().getDisplayImageOptions());
			shoppingTitle3.setText(homeShoppingObjects.get(2).getTitle());
			shoppingPrice3.setText("￥"
					+ homeShoppingObjects.get(2).getNowprice());
			oldPrice3.setText("￥" + homeShoppingObjects.get(2).getOriprice());
			oldPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			if(homeShoppingObjects.get(2).getNowprice().equals(homeShoppingObjects.get(2).getOriprice())) {
				oldPrice3.setVisibility(View.GONE);
			} else {
				oldPrice3.setVisibility(View.VISIBLE);
			}
			
			ImageLoader.getInstance().displayImage(
					homeShoppingObjects.get(3).getPhotoUrls(), shoppingIV4,
					MyRadioApplication.getInstance().getDisplayImageOptions());
			shoppingTitle4.setText(homeShoppingObjects.get(3).getTitle());
			shoppingPrice4.setText("￥"
					+ homeShoppingObjects.get(3).getNowprice());
			oldPrice4.setText("￥" + homeShoppingObjects.get(3).getOriprice());
			oldPrice4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			if(homeShoppingObjects.get(3).getNowprice().equals(homeShoppingObjects.get(3).getOriprice())) {
				oldPrice4.setVisibility(View.GONE);
			} else {
				oldPrice4.setVisibility(View.VISIBLE);
			}
		} else {
			// With fewer than four goods, the block is hidden, and any text or images from an
			// earlier call stay in the hidden views.
			moreLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids map to positions as follows: header -1, then tiles 1 to 4 give 0 to 3, matching the
		// list indexes filled by setData.
		switch (v.getId()) {
		case R.id.shoppingLayout:
			goActivity(-1);
			break;
		case R.id.shoppingLayout1:
			goActivity(0);
			break;
		case R.id.shoppingLayout2:
			goActivity(1);
			break;
		case R.id.shoppingLayout3:
			goActivity(2);
			break;
		case R.id.shoppingLayout4:
			goActivity(3);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the WebLink intent for the header (-1) or a goods index and starts it on the stored
	 * context.
	 */
	private void goActivity(int position) {
		Intent intent = new Intent(context, WebLink.class);
		Bundle bundle = new Bundle();
		String url;
		String title;
		String content;
		// The header has no subtitle, so an empty content string is passed.
		if (-1 == position) {
			url = homeShoppingData.getUrl();
			title = homeShoppingData.getName();
			content = "";
		} else {
			HomeShoppingObject goodsObject = homeShoppingObjects.get(position);
			url = goodsObject.getUrl();
			title = goodsObject.getTitle();
			content = goodsObject.getSubtitle();
		}
		// For a logged-in user, the token is added as a query parameter with the separator chosen
		// by whether a query already exists. For example, "a/b" becomes "a/b?token=T" and
		// "a/b?x=1" becomes "a/b?x=1&token=T". No encoding is applied to the token.
		if (UserUtilsFactory.getUserUtilsInstance(context).isLogin()) {
			User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
			if (url.contains("?")) {
				url = url + "&token=" + user.getToken();
			} else {
				url = url + "?token=" + user.getToken();
			}
		}
		// The URL, title and content are passed as string extras under the keys link, title and
		// content.
		bundle.putString("link", url);
		bundle.putString("title", title);
		bundle.putString("content", content);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
