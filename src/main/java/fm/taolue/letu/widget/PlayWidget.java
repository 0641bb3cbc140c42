/*
 * Shows the playing item as a circular avatar with a frame animation, and opens a detail screen
 * when tapped. detectPlay and controlAnima read the playing item from MyRadioApplication and make
 * the layout visible whenever something plays. In detectPlay a Track gets its cover, darkened once
 * loaded, and a RadioProgram gets default_photo. The same frame animation serves both types,
 * following the app's wave flag in detectPlay and the caller's isPlay in controlAnima. For tracks,
 * a tap hands the category to a TurnListener when one is set; otherwise it starts the activity
 * itself.
 */
package fm.taolue.letu.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.NewCategoryDetail;
import fm.taolue.letu.activity.RadioDetail;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.util.MyRadioApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放入口
 *
 */
public class PlayWidget extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private ImageLoader imageLoader;
    private CircleImageView avatar;
    private RelativeLayout markerLayout;
    private ImageView animView;
    private AnimationDrawable playAnima;
    private static final int PLAY_DEFAULT = 0;
    private static final int PLAY_FM = 1;
    private static final int PLAY_BROADCAST = 2;
    private int playType = PLAY_DEFAULT;
    private static ObjectAnimator trackAnima;
    private TurnListener turnListener;

    /**
     * Lets the host take over navigation; in this class only onTurnCategoryListener is invoked,
     * and it receives the category whose track list was just set from the play list.
     */
    public interface TurnListener {
        void onTurnCategoryListener(Category category);
        void onTurnRadioListener();
        void onTurnListener();
    }

    public PlayWidget(Context context) {
        // Passing null attributes gives a widget built in code the same inflated layout as one
        // declared in XML.
        this(context, null);
    }

    public PlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // attachToRoot true adds the inflated children directly to this layout, so initUI can find
        // them by id.
        LayoutInflater.from(context).inflate(R.layout.play_widget, this, true);
        initUI();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    private void initUI() {
        markerLayout = (RelativeLayout) findViewById(R.id.markerLayout);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        markerLayout.setOnClickListener(this);

        animView = (ImageView)findViewById(R.id.animView);
        // animView's background must be an animation drawable, or this cast fails during
        // construction.
        playAnima = (AnimationDrawable)animView.getBackground();

        trackAnima = ObjectAnimator.ofFloat(markerLayout, "rotation", 0f,
                360f);
        trackAnima.setDuration(5000);
        trackAnima.setRepeatCount(ObjectAnimator.INFINITE);
        trackAnima.setInterpolator(new LinearInterpolator());
    }

    public void setTurnListener(TurnListener l) {
        turnListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.markerLayout:
                turn2PlayDetail();

                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void turn2PlayDetail() {
        // With no play list the tap does nothing; otherwise element 0 is read, so the list must
        // not be empty.
        List<? extends PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
        if (playList == null) {
            return;
        }
        //判断是否是单曲电台
        if(playList.get(0) instanceof Track) {
            int position = MyRadioApplication.getInstance().getPlayingPosition();
            // The category is element 0 of the application's saved list cast to Category, so for
            // tracks that list must begin with a Category; its track list is then set to the
            // current play list.
            Category category = (Category) MyRadioApplication.getInstance().getMyPlayList().get(0);
            category.setTrackList((List<Track>)playList);
            MyRadioApplication.getInstance().setViewPosition(position);

            // When a listener is set, it alone handles navigation and no activity is started here.
            if (turnListener != null) {
                turnListener.onTurnCategoryListener(category);
            }else {
                Intent intent = new Intent(context, NewCategoryDetail.class);
                intent.putExtra("category", category);
                intent.putExtra("comfromCode", 7);


                // On API 21 and above the launch uses a scene transition, and the cast requires
                // context to be an Activity, so on those versions the widget must sit in an
                // activity.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation((Activity)context).toBundle();
                    context.startActivity(intent, bundle);
                }else {
                    context.startActivity(intent);
                }

            }

        }else {
            // Radio branch: the view position is reset to 0, the saved list goes out as "radio",
            // and colorMap maps key 0 to the playing radio's color.
            MyRadioApplication.getInstance().setViewPosition(0);
            List<CacheData> radioList = MyRadioApplication.getInstance().getMyPlayList();
            Intent intent = new Intent(context, RadioDetail.class);
            intent.putExtra("radio", (Serializable) radioList);
            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
            map.put(0, MyRadioApplication.getInstance().getPlayingRadioColor());
            intent.putExtra("colorMap", (Serializable) map);
            intent.putExtra("comfromCode", 7);
            context.startActivity(intent);
        }
    }

    public void detectPlay(){
        PlayObject obj = MyRadioApplication.getInstance().getPlayingTrack();
        if (obj != null) {
            // The layout is shown for any non-null item, including subtypes other than
            // RadioProgram and Track, which then keep the current image.
            markerLayout.setVisibility(View.VISIBLE);

            if (obj instanceof RadioProgram) {
                playType = PLAY_BROADCAST;
                avatar.setImageResource(R.drawable.default_photo);

                if(MyRadioApplication.getInstance().isStartAnimaWave()) {
                    playAnima.start();

                }else {
                    playAnima.stop();
                }

            } else if (obj instanceof Track) {
                playType = PLAY_FM;

                if (obj.getCoverUrl() != null) {
                    // Darkens the loaded cover once the image loader has displayed it,
                    // using a semi-transparent black filter.
                    imageLoader.displayImage(obj.getCoverUrl(),
                            avatar, MyRadioApplication.getInstance().getDisplayImageOptions(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The filter is applied to the avatar's current drawable
                                    // rather than to loadedImage, and only when a drawable is
                                    // present.
                                    if (avatar.getDrawable() != null) {
                                        avatar.getDrawable().setColorFilter(Color.parseColor("#77000000"), PorterDuff.Mode.DARKEN);
                                    }
                                }
                            });
                } else {
                    avatar.setImageResource(R.drawable.default_photo);
                }

                // new Handler() binds to the calling thread's looper, so detectPlay must run on a
                // looper thread such as the main one. The start or stop then happens in a later
                // message rather than during this call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(MyRadioApplication.getInstance().isStartAnimaWave()) {
                            playAnima.start();
                        }else {
                            playAnima.stop();
                        }

                    }
                });
            }
        } else {
            // With nothing playing, the layout is hidden and the avatar is reset so a stale cover
            // cannot reappear later.
            playType = PLAY_DEFAULT;
            markerLayout.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.default_photo);
        }
    }

    /**
     * 动画控制
     * true 开始动画   false 停止动画
     * @param isPlay
     */
    public void controlAnima(boolean isPlay, boolean isBack) {

        // isBack true hides only markerLayout; animView and playAnima are left in their current
        // state.
        if(isBack == true) {
            markerLayout.setVisibility(View.GONE);
        }else {
            MyRadioApplication.getInstance().getPlayList();
            PlayObject obj = MyRadioApplication.getInstance().getPlayingTrack();
            if (obj != null) {
                markerLayout.setVisibility(View.VISIBLE);

                if (obj instanceof RadioProgram) {
                    if(isPlay) {
                        playAnima.start();
                    }else {
                        playAnima.stop();
                    }

                } else if (obj instanceof Track) {
                    if (obj.getCoverUrl() != null) {
                        // No loading listener is passed here, so a cover loaded through
                        // controlAnima is not darkened as it is in detectPlay.
                        imageLoader.displayImage(obj.getCoverUrl(),
                                avatar, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
                    } else {
                        avatar.setImageResource(R.drawable.default_photo);
                    }

                    // A Track drives the same frame animation as a radio item, following the
                    // caller's isPlay.
                    if (isPlay) {
                        playAnima.start();
                    } else {
                        playAnima.stop();
                    }
                }
            } else {
                // With nothing playing, the layout is hidden but the avatar keeps its last image.
                markerLayout.setVisibility(View.GONE);
            }
        }

    }


}
