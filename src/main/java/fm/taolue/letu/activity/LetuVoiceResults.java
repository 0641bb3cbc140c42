/*
 * Shows voice-search results (a LetuVoiceData) as an expandable list whose entries are Radio or
 * Category items, and opens the matching detail screen when one is tapped. onCreate registers a
 * broadcast receiver, reads the data from the intent and the saved favourites list from the cache
 * file, then builds the adapter. The receiver rebuilds the adapter whenever the favourites list
 * changes elsewhere. Adding a favourite from the adapter inserts it into the shared list and
 * writes the whole list back to the same cache file.
 */
package fm.taolue.letu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.VoiceResultAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.LetuVoiceData;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetuVoiceResults extends BaseActivity implements
	    View.OnClickListener, VoiceResultAdapter.OnMyFmClickListener, android.widget.AdapterView.OnItemClickListener {
	private ExpandableListView resultListView;
    private VoiceResultAdapter radioAdapter;

    private LetuVoiceData letuData;
    /**
     * Favourites list shared with the adapter: loaded from the cache file at start, replaced from
     * the application instance on broadcasts, and appended to by onMyFmClick.
     */
    private List<CacheData> myFmList;
    
    private ImageView backBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.letu_voice_results);
	    backBt = (ImageView) findViewById(R.id.backBt);
	    backBt.setOnClickListener(this);
		
	    resultListView = (ExpandableListView) findViewById(R.id.listView);
	    
	    regReceiver();
		initData();
		displayData();
	}

	@Override
	protected void onDestroy() {
		// Pairs with regReceiver in onCreate; unregistering here keeps the receiver from outliving
		// the activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_myfm_from_category");
		filter.addAction("update_myfm");
		registerReceiver(broadcastReceiver, filter);
	}
	
	private void initData() {
	    // letuData stays null when the intent carries no extras.
	    getBundleData();

	    // The cache file is expected to hold a serialized List of CacheData, and the unchecked
	    // cast assumes that.
	    myFmList = (List<CacheData>) FileUtilsFactory.getFileUtilsInstance()
	                                     .readObjectFromFile(
	                                         Constant.MYFM_CACHE_PATH);

	}
    
	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			letuData = (LetuVoiceData) bundle.getSerializable("data");
		}
	}
	

	private void displayData() {
	    // Each call builds a fresh adapter over the current letuData and myFmList, so the receiver
	    // can call this again to redraw with an updated favourites list.
	    radioAdapter = new VoiceResultAdapter(this, letuData, myFmList, imageLoader);
	    radioAdapter.setOnMyFmClickListener(this);
        resultListView.setAdapter(radioAdapter);
        resultListView.setOnItemClickListener(this);
        
        resultListView.setGroupIndicator(null);
        
        // Returning true marks group clicks as handled, so tapping a group header does not expand
        // or collapse it.
        resultListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });
        
        resultListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // Looks up the item by group and child index; a Radio or a Category opens its
                // detail screen, and null or any other type is ignored.
                CacheData cacheData = letuData.getItem(groupPosition,
                        childPosition);

                if (cacheData != null) {
                    if (cacheData instanceof Radio) {
                        List<Radio> radioList = new ArrayList<Radio>();
                        Radio radio = (Radio) cacheData;
                        radioList.add(radio);
                        Intent intent = new Intent(LetuVoiceResults.this, RadioDetail.class);
                        intent.putExtra("radio", (Serializable) radioList);
                        MyRadioApplication.getInstance().setViewPosition(0);
                        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                        // The single radio sits at index 0 of the new list, so its colour, taken
                        // from the adapter's colour map by child position, is keyed 0 to match.
                        map.put(0, radioAdapter.getColorMap().get(childPosition));
                        intent.putExtra("colorMap", (Serializable) map);
                        intent.putExtra("comfromCode", 5);
                        startActivity(intent);
                    } else if (cacheData instanceof Category) {
                        MyRadioApplication.getInstance().setViewPosition(0);
                        Intent intent = new Intent(LetuVoiceResults.this, NewCategoryDetail.class);
                        intent.putExtra("category", cacheData);
                        intent.putExtra("comfromCode", 1);
                        startActivity(intent);
                    }
                }
                
                // Returning false leaves the click unconsumed for the list's default handling.
                return false;
            }
        });
	}

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getExtras();
            if ("update_myfm_from_category".equals(action)
                    || "update_myfm".equals(action)) {
                // Both actions reload the list from the application instance rather than from the
                // cache file, then redraw.
                myFmList = MyRadioApplication.getInstance().getMyFmList();
                displayData();
            }
        }
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		default:
			break;
		}
	}

    @Override
    public void onMyFmClick(CacheData cacheData) {
        // Inserts just before the current last element, so the last entry keeps its end position;
        // with 3 entries the new one goes to index 2. The list needs at least one element, since
        // otherwise size()-1 is -1 and add throws.
        myFmList.add(myFmList.size() - 1, cacheData);

        // Saves the whole list, overwriting the cache file read in initData.
        FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList,
                Constant.MYFM_CACHE_PATH);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Flat-position lookup used by the plain item listener; unlike the child handler it sends
        // no colour map, and Category items get code 5 instead of 1.
        CacheData cacheData = letuData.getItem(position);

        if (cacheData != null) {
            if (cacheData instanceof Radio) {
                List<Radio> radioList = new ArrayList<Radio>();
                Radio radio = (Radio) cacheData;
                radioList.add(radio);
                Intent intent = new Intent(LetuVoiceResults.this, RadioDetail.class);
                intent.putExtra("radio", (Serializable) radioList);
                MyRadioApplication.getInstance().setViewPosition(0);
                intent.putExtra("comfromCode", 5);
                startActivity(intent);
            } else if (cacheData instanceof Category) {
                MyRadioApplication.getInstance().setViewPosition(0);
                Intent intent = new Intent(LetuVoiceResults.this, NewCategoryDetail.class);
                intent.putExtra("category", cacheData);
                intent.putExtra("comfromCode", 5);
                startActivity(intent);
            }
        }
    }

	
	
}
