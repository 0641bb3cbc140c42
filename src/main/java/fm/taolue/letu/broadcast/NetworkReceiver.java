/*
 * Fans every received broadcast out to the listeners in the shared static handlerList, calling
 * each one in list order; the intent's action is not checked here, so which broadcasts arrive
 * depends on how the receiver is registered.
 */
package fm.taolue.letu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class NetworkReceiver extends BroadcastReceiver {
	public static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static ArrayList<NetworkChangeListener> handlerList=new ArrayList<NetworkChangeListener>();
	@Override
	public void onReceive(Context context, Intent intent) {
		if(handlerList.size()>0){
			for(NetworkChangeListener handler:handlerList){
				handler.onNetStateChange();
			}
		}	
	}
	public interface NetworkChangeListener{
		public void onNetStateChange();		
	}
}
