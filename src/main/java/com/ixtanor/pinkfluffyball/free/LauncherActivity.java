/*
 * Sets up the launcher screen: it shows a list of cross-promo apps, a button that opens the live
 * wallpaper chooser, a button that opens the cross-promo activity, and ads. onCreate makes sure a
 * cross-promo set exists through the shared CrossPromoLogic instance, builds the list from that
 * set's launcher items, and keeps those items in rowItems so that taps can be mapped back to a
 * URL. refreshData rebuilds the list from the current set. Every lifecycle callback is also passed
 * on to AdsWrapper.
 */
package com.ixtanor.pinkfluffyball.free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.BannerAdListener;
import com.camocode.android.ads.banner.BannerPosition;
import com.ixtanor.pinkfluffyball.R;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoActivity;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoItem;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoListViewAdapter;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoLogic;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoRefreshable;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoSet;

import java.util.List;

public class LauncherActivity extends Activity 
	implements AdapterView.OnItemClickListener, View.OnClickListener, CrossPromoRefreshable {

	/**
	 * The same list the adapter displays, so a clicked row's position indexes straight into it.
	 */
	private List<CrossPromoItem> rowItems;
	private ListView listView;

	private Button btnSetWallpaper;
	private Button btnViewMyOtherApps;
	private RelativeLayout rlLauncher;
	
	private CrossPromoLogic crossPromoLogic;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
        
        listView = findViewById(R.id.list);
        btnSetWallpaper = findViewById(R.id.btnSetWallpaper);
        btnViewMyOtherApps = findViewById(R.id.btnViewMyOtherApps);
        
        /*
         * Plz pass appId here.
         */
    	String appId = "wp-pinkfluffyball";
		/*
		 * CrossPromo Logic: initialize, create the initial set if none is saved,
		 * download new data when needed
		 */
		crossPromoLogic = CrossPromoLogic.getInstance();
		// Initialize runs before any read of the set; a missing saved set is replaced by the
		// initial set for this id, so the launcher list read afterwards has a set to come from.
		crossPromoLogic.initialize(appId, this);
		if(crossPromoLogic.getCrossPromoSet() == null){
			crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
		}
		// Any download is asked for only when ifDownloadNewData says so, and the list below is
		// built from whatever set is saved right now.
		if(crossPromoLogic.ifDownloadNewData()){
			crossPromoLogic.downloadData();
		}
		rowItems = crossPromoLogic.getCrossPromoSet().launcher;
		
		//custom listview
		CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		btnSetWallpaper.setOnClickListener(this);
		btnViewMyOtherApps.setOnClickListener(this);
		
		rlLauncher = findViewById(R.id.rlLauncher);
		
		//Start and show Ads: 
		AdsWrapper.loadInterstitialWithAction(this, new ActionAdListener() {
			// The banner is requested only inside startAction, so it loads only after the
			// interstitial step passes control back.
			@Override
			public void startAction() {
				//show banner when intertial ads close
				AdsWrapper.loadBanner(LauncherActivity.this, rlLauncher,
						BannerPosition.BANNER_TOP, new BannerAdListener() {

							@Override
							public void onAdLoaded() {

							}
						});
			}
		});
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//open browser
		if(rowItems.get(position).url != null && rowItems.get(position).url.length() > 0){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rowItems.get(position).url));
			startActivity(browserIntent);
		}
	}
    
    private void showLiveWallpapers() {
		Intent intent = new Intent();
		// Opens the system chooser for live wallpapers rather than a particular wallpaper.
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
	}
    
    private void viewMyOtherApps() {
		//Start CrossPromoActivity 
		Intent crossPromoIntent = new Intent(this, CrossPromoActivity.class);
		startActivity(crossPromoIntent);
    }

	@Override
	public void onClick(View v) {
		// Dispatches on view id; any view other than the two buttons is ignored.
		switch (v.getId()){
		case R.id.btnSetWallpaper:
			showLiveWallpapers();
			break;
		case R.id.btnViewMyOtherApps:
			viewMyOtherApps();
			break;
		}
	}
	/**
	 * refreshData()
	 * CROSS PROMO: Refresh listview with the current launcher items
	 */
	@Override
	public void refreshData() {
		// Reassigning rowItems as well as the adapter keeps onItemClick indexing the list that is
		// now on screen.
		rowItems = crossPromoLogic.getCrossPromoSet().launcher;
        CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStop() {
		// AdsWrapper is told before super in stop, pause and destroy, and after super in start and
		// resume.
		AdsWrapper.onStop(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		AdsWrapper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsWrapper.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdsWrapper.onStart(this);
	}

	@Override
	protected void onDestroy() {
		AdsWrapper.onDestroy(this);
		super.onDestroy();
	}
}
