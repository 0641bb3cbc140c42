/*
 * Shows what the app is playing as a small entry control: a rotating cover image for a Track, or a
 * frame-animated sound wave for a RadioProgram, and opens the matching detail screen when tapped.
 * All state comes from the MyRadioApplication singleton. detectPlay reads the playing item and the
 * app's wave flag, while controlAnima takes the play flag from its caller and hides everything
 * when isBack is true. Taps on either layout reach turn2PlayDetail, which picks the destination
 * from the type of the play list's first element. setImageLoader must be called before either
 * refresh method meets a Track with a cover URL, since both hand that URL to the loader.
 */
package fm.taolue.letu.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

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
 *
 */
public class PlayMarker extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private ImageLoader imageLoader;
    private CircleImageView playMarker;
    private RelativeLayout markerLayout;
    private RelativeLayout sonicLayout;
    private ImageView sonicWave;
    private AnimationDrawable radioAnima;
    private static final int PLAY_DEFAULT = 0;
    private static final int PLAY_FM = 1;
    private static final int PLAY_BROADCAST = 2;
    private int playType = PLAY_DEFAULT;
    /**
     * Each instance owns its animator, bound to that instance's markerLayout, so start or cancel
     * drives only this instance's view.
     */
    private ObjectAnimator trackAnima;

    public PlayMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated with attachToRoot true, so its children become children of this
        // view and the findViewById calls in initUI can reach them.
        LayoutInflater.from(context).inflate(R.layout.play_marker, this, true);
        initUI();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    private void initUI() {
        markerLayout = (RelativeLayout) findViewById(R.id.markerLayout);
        sonicLayout = (RelativeLayout) findViewById(R.id.sonicLayout);
        playMarker = (CircleImageView) findViewById(R.id.marker);
        markerLayout.setOnClickListener(this);
        sonicLayout.setOnClickListener(this);

        sonicWave = (ImageView)findViewById(R.id.sonicWave);
        // sonicWave's background in the layout must be an animation drawable, or this cast fails
        // while the view is being constructed.
        radioAnima = (AnimationDrawable)sonicWave.getBackground();

        // One full turn from 0 to 360 degrees every 5000 ms, repeated without end at constant
        // speed, so the cover spins steadily; starting and cancelling are left to detectPlay and
        // controlAnima.
        trackAnima = ObjectAnimator.ofFloat(markerLayout, "rotation", 0f,
                360f);
        trackAnima.setDuration(5000);
        trackAnima.setRepeatCount(ObjectAnimator.INFINITE);
        trackAnima.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both layouts share one action, so tapping either the cover or the wave opens the
            // same detail screen.
            case R.id.markerLayout:
            case R.id.sonicLayout:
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
            // Only the first element is type-checked, yet the whole list is cast to List<Track>
            // below, so a track list is assumed to hold nothing but tracks.
            int position = MyRadioApplication.getInstance().getPlayingPosition();
            // A fresh Category is built from the play list itself and named after the first
            // track's category; the playing position is stored on the application as the view
            // position before the launch.
            Category category = new Category();
            category.setName(playList.get(0).getCategoryName());
            category.setTrackList((List<Track>)playList);
            Intent intent = new Intent(context, NewCategoryDetail.class);
            intent.putExtra("category", category);
            MyRadioApplication.getInstance().setViewPosition(position);
            intent.putExtra("comfromCode", 7);
            context.startActivity(intent);

        }else {
            // Radio branch: the view position is reset to 0, the app's saved list is passed as
            // "radio", and colorMap holds a single entry whose key 0 maps to the playing radio's
            // color.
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

    /**
     * Syncs the control with the playing item, starting or stopping the animation by the
     * application's isStartAnimaWave flag. A RadioProgram shows only the wave, a Track shows only
     * the cover, and null hides both and resets the cover; a PlayObject of any other subtype
     * changes nothing.
     */
    public void detectPlay(){
        PlayObject obj = MyRadioApplication.getInstance().getPlayingTrack();
        if (obj != null) {
            if (obj instanceof RadioProgram) {
                playType = PLAY_BROADCAST;
                markerLayout.setVisibility(View.GONE);
                sonicLayout.setVisibility(View.VISIBLE);
                sonicWave.setVisibility(View.VISIBLE);
                if(MyRadioApplication.getInstance().isStartAnimaWave()) {
                    radioAnima.start();
                }else {
                    radioAnima.stop();
                }

            } else if (obj instanceof Track) {
                playType = PLAY_FM;
                markerLayout.setVisibility(View.VISIBLE);
                // A null cover URL falls back to default_photo, so the previous item's cover is
                // not left showing.
                if (obj.getCoverUrl() != null) {
                    imageLoader.displayImage(obj.getCoverUrl(),
                            playMarker, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
                } else {
                    playMarker.setImageResource(R.drawable.default_photo);
                }

                sonicLayout.setVisibility(View.GONE);
                sonicWave.setVisibility(View.GONE);
                if(MyRadioApplication.getInstance().isStartAnimaWave()) {
                    trackAnima.start();
                }else {
                    // cancel stops the rotation at whatever angle it has reached; it does not turn
                    // the cover back to 0 degrees.
                    trackAnima.cancel();
                }

            }
        } else {
            playType = PLAY_DEFAULT;
            markerLayout.setVisibility(View.GONE);
            playMarker.setImageResource(R.drawable.default_photo);

            sonicLayout.setVisibility(View.GONE);
            sonicWave.setVisibility(View.GONE);

        }
    }

    /**
     * 动画控制
     * true 开始动画   false 停止动画
     * @param isPlay
     */
    public void controlAnima(boolean isPlay, boolean isBack) {

        // isBack true hides all three views whatever isPlay is and whatever is playing, and leaves
        // both animations in their current state.
        if(isBack == true) {
            markerLayout.setVisibility(View.GONE);
            sonicLayout.setVisibility(View.GONE);
            sonicWave.setVisibility(View.GONE);
        }else {
            MyRadioApplication.getInstance().getPlayList();
            // The branching matches detectPlay, but the animations follow isPlay instead of the
            // application's flag, and playType is not updated.
            PlayObject obj = MyRadioApplication.getInstance().getPlayingTrack();
            if (obj != null) {
                if (obj instanceof RadioProgram) {
                    markerLayout.setVisibility(View.GONE);
                    sonicLayout.setVisibility(View.VISIBLE);
                    sonicWave.setVisibility(View.VISIBLE);
                    if(isPlay) {
                        radioAnima.start();
                    }else {
                        radioAnima.stop();
                    }

                } else if (obj instanceof Track) {
                    markerLayout.setVisibility(View.VISIBLE);
                    if (obj.getCoverUrl() != null) {
                        imageLoader.displayImage(obj.getCoverUrl(),
                                playMarker, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
                    } else {
                        playMarker.setImageResource(R.drawable.default_photo);
                    }

                    sonicLayout.setVisibility(View.GONE);
                    sonicWave.setVisibility(View.GONE);
                    if(isPlay) {
                        trackAnima.start();
                    }else {
                        trackAnima.cancel();
                    }

                }
            } else {

                // Unlike detectPlay, this case hides the views without resetting the cover to
                // default_photo.
                markerLayout.setVisibility(View.GONE);

                sonicLayout.setVisibility(View.GONE);
                sonicWave.setVisibility(View.GONE);

            }
        }

    }


}
