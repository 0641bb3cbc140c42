/*
 * Builds and keeps the foreground notification of PlayerService. buildNotification creates a
 * collapsed RemoteViews with track name, category, and play and close buttons. On Jelly Bean and
 * later it adds an expanded view with a collect button and a cover that a background thread loads;
 * below Honeycomb it falls back to a plain text notification. Buttons send "pause_resume",
 * "collect" and "stop" intents back to the service. The update methods change the stored views and
 * re-post the same notification, so buildNotification has to run first; all of them share the
 * instance lock with the cover thread.
 */
package fm.taolue.letu.appwidgets;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.Main;
import fm.taolue.letu.drivingmode.CarDriveMode;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages the various graphical elements used by the media notification.
 */
@SuppressLint("NewApi")
public class NotificationHelper {
	/**
	 * Single ID used by startForeground and every notify call, so each re-post replaces the same
	 * notification rather than adding another.
	 */
	private static final int LETU_MUSIC_SERVICE = 1;
	/**
	 * Used from the cover thread to load album art synchronously.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/*
	 * Default notification
	 */
	private RemoteViews mNotificationTemplate;

	/*
	 * Expanded notification
	 */
	private RemoteViews mExpandedView;

	/**
	 * Null until the first build; replaced by each buildNotification.
	 */
	private Notification mNotification;

	private final NotificationManager mNotificationManager;

	private final PlayerService mService;

	/**
	 * Constructs an instance.
	 *
	 * @param service The service this notification is attached to.
	 */
	public NotificationHelper(PlayerService service) {
		mNotification = null;
		mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }
	
	@SuppressLint("NewApi")
	public synchronized void buildNotification(String category,String songName, int allTime,Long albumId,String albumArtUrl,boolean isCollect,boolean isRadio,String fmFrequency) {
		// A fresh template on each build, so nothing from the previous track's views carries over.
		mNotificationTemplate = new RemoteViews(mService.getPackageName(),R.layout.notification_template_base);
		initCollapsedLayout(category, songName, albumArtUrl);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    NotificationCompat.Builder builder = new NotificationCompat.Builder(mService);
		    builder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(getPendingIntent())
		    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
		    .setOngoing(true).setContent(mNotificationTemplate);
		    mNotification = builder.build();
		    // The buttons are set after build() on the same RemoteViews object passed to
		    // setContent; later updates rely on mutating that object and re-posting.
		    initPlaybackActions();
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        mExpandedView = new RemoteViews(mService.getPackageName(),R.layout.notification_template_expanded_base);
		        // Assigned directly, so the expanded layout appears when the user expands the
		        // notification.
		        mNotification.bigContentView=mExpandedView;
		        initExpandedPlaybackActions();
		        initExpandedLayout(category,songName, allTime, albumArtUrl, isCollect, isRadio, fmFrequency);
		    }		
		
		}else{
			buildLowVersionNotification(songName, category);	
			
		}
		// Called on every build, so a new track replaces the existing foreground notification
		// under the same ID.
		mService.startForeground(LETU_MUSIC_SERVICE, mNotification);
		
	}

	
	private void buildLowVersionNotification(String songName, String category) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mService);
		mBuilder.setContentTitle(songName)
		.setContentText(category)
		.setContentIntent(getPendingIntent())
		.setTicker(songName)
		.setWhen(System.currentTimeMillis())
		.setPriority(NotificationCompat.PRIORITY_DEFAULT)
		.setOngoing(true)
		.setSmallIcon(R.drawable.ic_launcher);
		
		mNotification = mBuilder.build();
	}

	
	/**
	 * @return a PendingIntent which opens the playing screen, or null when nothing is playing.
	 */
	private PendingIntent getPendingIntent() {
		// Also returns null when not in driving mode and the category id is -1; the notification
		// then has no content intent.
		if(MyRadioApplication.getInstance().isPlaying()){
		  int categyId = MyRadioApplication.getInstance().getPlayingCategoryId();
		  MyRadioApplication.getInstance().getCategory(categyId);
		 if(MyRadioApplication.getInstance().isDrivingPlaying()){
			 Intent intent = new Intent(mService, CarDriveMode.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 // The category id is the request code, so different categories get distinct
			 // PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras of one with the same
			 // code.
			 return PendingIntent.getActivity(mService, categyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 }else if (-1 != categyId) {
			 Intent intent = new Intent(mService, Main.class);
		
			 intent.putExtra("fromNotification", true);
			 intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 return PendingIntent.getActivity(mService, categyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 }
		}
		 
		 return null;
	}
	
	

	/**
	 * Assigns the buttons listeners on the expanded layout.
	 */
	private void initExpandedPlaybackActions() {
		// The numbers 1, 2 and 4 select play/pause, collect and stop in retreivePlaybackActions.
		mExpandedView.setOnClickPendingIntent(R.id.playBt,retreivePlaybackActions(1));
		mExpandedView.setOnClickPendingIntent(R.id.collectBt,retreivePlaybackActions(2));
		mExpandedView.setOnClickPendingIntent(R.id.closeBt,retreivePlaybackActions(4));
		// The play button starts with the pause image; updateNotification(boolean) swaps it later.
		mExpandedView.setImageViewResource(R.id.playBt, R.drawable.nb_pause_bt_selector);
	}

	/**
	 * Assigns the buttons listeners on the standard layout.
	 */
	private void initPlaybackActions() {
		// The collapsed layout gets only play and close; collect exists only in the expanded view.
		mNotificationTemplate.setOnClickPendingIntent(R.id.playBt,retreivePlaybackActions(1));
		mNotificationTemplate.setOnClickPendingIntent(R.id.closeBt,retreivePlaybackActions(4));
		mNotificationTemplate.setImageViewResource(R.id.playBt, R.drawable.nb_pause_bt_selector);
	}

	/**
	 * @return a PendingIntent that will perform the given command on the media player.
	 */
	private final PendingIntent retreivePlaybackActions(final int which) {
		PendingIntent pendingIntent;
		ComponentName serviceName = new ComponentName(mService, PlayerService.class);
		
		// Each case uses its own request code and action, so the three service PendingIntents stay
		// distinct; flags 0 reuses an existing match unchanged. Any other value gives null,
		// leaving the button without a click action.
		switch (which) {
			case 1:
				// Play and pause
				Intent intent = new Intent("pause_resume");
				intent.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(mService, 1, intent, 0);
				break;
			case 2:
				// collect
				intent = new Intent("collect");
				intent.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(mService, 2, intent, 0);
				break;
			case 4:
				// Stop
				intent = new Intent("stop");
				intent.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(mService, 4, intent, 0);
				break;
			default:
				pendingIntent = null;
				break;
		}
		return pendingIntent;
	}

	/**
	 * Assigns data to the standard layout.
	 */
	private void initCollapsedLayout(String category,String songName, String albumArt) {
		// Binds static string data
		mNotificationTemplate.setTextViewText(R.id.trackNameView, songName);
		mNotificationTemplate.setTextViewText(R.id.categoryView, category);
	}

	/**
	 * Assigns data to the expanded layout.
	 */
	private void initExpandedLayout(String category,final String songName, int allTime, final String albumArt,final boolean isCollect,final boolean isRadio,final String fmFrequency) {
		// Binds the static string data
		mExpandedView.setTextViewText(R.id.trackNameView, songName);
		mExpandedView.setTextViewText(R.id.categoryView, category);
		// Radio hides the collect button with INVISIBLE, keeping its space; other tracks instead
		// hide both radio name views.
		if(isRadio){
			mExpandedView.setViewVisibility(R.id.collectBt, View.INVISIBLE);
		} else {
			mExpandedView.setViewVisibility(R.id.collectBt, View.VISIBLE);
			//隐藏电台名称
			mExpandedView.setViewVisibility(R.id.radioNameView, View.GONE);
			mExpandedView.setViewVisibility(R.id.radioNameView2, View.GONE);
		}
		// Captured so the thread can tell whether a later build has replaced the expanded view, in
		// which case its cover is stale and is dropped.
		final RemoteViews expandedView = mExpandedView;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking load runs before taking the lock, so build and update calls are not
				// held up by a download.
				final Bitmap cover = albumArt != null ? imageLoader.loadImageSync(albumArt) : null;
				// Same monitor as the synchronized methods, so the thread waits until
				// buildNotification returns before touching the views.
				synchronized (NotificationHelper.this) {
				if (expandedView != mExpandedView) {
					return;
				}
				if (albumArt != null) {
					mExpandedView.setImageViewBitmap(R.id.coverView,cover);
				} else{
					// Only a radio without art gets the placeholder image, tinted background and
					// name; other tracks without art keep the layout's cover.
					if(isRadio){
					    mExpandedView.setImageViewBitmap(R.id.coverView,BitmapFactory.decodeResource(mService.getResources(),R.drawable.radio_play_bg));
					    int colorIndex = MyRadioApplication.getInstance().getPlayingRadioColor();
					    // The playing radio's color index selects a resource from
					    // backGroundColors, applied to the ImageView through
					    // setBackgroundResource.
					    mExpandedView.setInt(R.id.coverView, "setBackgroundResource", MyRadioApplication.getInstance().backGroundColors[colorIndex]);
					 	//显示电台名称
						if(fmFrequency!=null && !fmFrequency.trim().isEmpty()){
							// Splits the leading letters from the rest of the name
							Pattern p =Pattern.compile("[a-zA-Z]*");
							Matcher m = p.matcher(fmFrequency);
							if(m.find()){
								String str2=fmFrequency.substring(m.group().length());
								mExpandedView.setTextViewText(R.id.radioNameView, m.group());
								mExpandedView.setViewVisibility(R.id.radioNameView, View.VISIBLE);
								mExpandedView.setViewVisibility(R.id.radioNameView2, View.VISIBLE);
								mExpandedView.setTextViewText(R.id.radioNameView2, str2);
								
							}else{
								mExpandedView.setTextViewText(R.id.radioNameView, fmFrequency);
								mExpandedView.setViewVisibility(R.id.radioNameView, View.VISIBLE);
								mExpandedView.setViewVisibility(R.id.radioNameView2, View.GONE);	
							}
						     		
						}else{
							// A fixed placeholder is shown when the frequency is null or blank.
							mExpandedView.setTextViewText(R.id.radioNameView, "0_0");
							mExpandedView.setViewVisibility(R.id.radioNameView, View.VISIBLE);
							mExpandedView.setViewVisibility(R.id.radioNameView2, View.GONE);
						}
					}
				}
				// Re-posts the whole notification so the cover and name changes become visible.
				mNotificationManager.notify(LETU_MUSIC_SERVICE, mNotification);
				}
			}
		}).start();

		// This runs at once, without waiting for the cover thread, which re-posts only after the
		// build has finished.
		if(isCollect){
			mExpandedView.setImageViewResource(R.id.collectBt,R.drawable.nb_collect_hover);
		} else {
			mExpandedView.setImageViewResource(R.id.collectBt,R.drawable.nb_collect);				
		}
	}

	/**
	 * Re-posts the notification.
	 */
	public synchronized void updateNotification(int currentSeconds, int trackDuration) {
		// Re-posts only after a Jelly Bean or later build has created the expanded view.
		if(mExpandedView!=null){
		  mNotificationManager.notify(LETU_MUSIC_SERVICE, mNotification);
		}
	}

	/**
	 * Updates the notification state.
	 */
	public synchronized void updateNotification(boolean isPlayed) {
		// Both views show the pause image while playing and the play image while paused.
		if(mExpandedView!=null){
		   if(isPlayed){
			   mExpandedView.setImageViewResource(R.id.playBt, R.drawable.nb_pause_bt_selector);
		   } else{
			   mExpandedView.setImageViewResource(R.id.playBt, R.drawable.nb_play_bt_selector);
		   }
		 
		}
		if(mNotificationTemplate!=null){
			if(isPlayed){
				mNotificationTemplate.setImageViewResource(R.id.playBt, R.drawable.nb_pause_bt_selector);
			} else{
				mNotificationTemplate.setImageViewResource(R.id.playBt, R.drawable.nb_play_bt_selector);
			}			
		}
		mNotificationManager.notify(LETU_MUSIC_SERVICE, mNotification);

	}

	/**
	 * Cancels the notification.
	 */
	public void removeNotification() {
		// Stops the foreground state and removes the notification; the fields are kept until the
		// next buildNotification replaces them.
		mService.stopForeground(true);
	}

	/**
	 * sync collect state
	 */
	public synchronized void updateNotificationCollect(boolean isAdd) {
		// Only re-posted when the expanded view exists, since the collect button appears only
		// there.
		if(mExpandedView!=null){
		   if(isAdd){
			   mExpandedView.setImageViewResource(R.id.collectBt, R.drawable.nb_collect_hover);
		   } else{
			   mExpandedView.setImageViewResource(R.id.collectBt, R.drawable.nb_collect);
		   }
		   mNotificationManager.notify(LETU_MUSIC_SERVICE, mNotification);
		}
	}

}
