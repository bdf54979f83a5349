/*
 * Builds the wallpaper settings screen from an XML resource and keeps each list preference's
 * summary showing the label of its chosen value. After the static preferences it appends, in
 * order, one link preference per cross-promo settings item, an icon entry that opens a store page
 * in the browser, and a trademark category. The cross-promo set is set up through the shared
 * CrossPromoLogic instance, just as the launcher screen does it. Ads are started in onCreate,
 * shown again when back is pressed, and kept in step with the lifecycle callbacks.
 */
package com.ixtanor.pinkfluffyball.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.EndAdListener;
import com.ixtanor.pinkfluffyball.R;
import com.ixtanor.pinkfluffyball.cosmicmobile.lw.helpers.AdHelper;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoItem;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoLogic;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoSet;

import java.util.List;

public class PinkFluffyBallPreferenceActivity extends PreferenceActivity {

	private CustomListPreference selectHeaddressPreference;
	private CustomListPreference selectColorPreference;
	private IconPreference iconPreference; 

	/**
	 * Both the headdress and color listeners hand off to setListPreferenceSummary and return true,
	 * so Android stores the new value.
	 */
	private Preference.OnPreferenceChangeListener selectHeaddressPreferenceListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			setListPreferenceSummary(preference, newValue);
			return true;
		}

	};

	private Preference.OnPreferenceChangeListener selectColorPreferenceListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			setListPreferenceSummary(preference, newValue);
			return true;
		}
	};
	
	/**
	 * Opens the developer's store page in a browser and returns true to mark the click as handled.
	 */
	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
            //open browser
            String link = "https://play.google.com/store/apps/developer?id=Sample+Studio";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
            return true;
		}
	};

	/**
	 * Same lookup as setListPreferenceSummary, but it casts to ListPreference; for example, values
	 * {"a","b"} with entries {"Sky","Sea"} and newValue "B" give the summary "Sea", and no match
	 * gives an empty summary.
	 */
	private Preference.OnPreferenceChangeListener selectBackgroundPreferenceListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			String summary = "";
			CharSequence[] entryValues = ((ListPreference) preference)
					.getEntryValues();
			CharSequence[] entries = ((ListPreference) preference)
					.getEntries();

			for (int i = 0; i < entries.length; i++) {
				CharSequence entry = entries[i];
				CharSequence entryValue = entryValues[i];
				if (entryValue.toString().equalsIgnoreCase(
						newValue.toString())) {
					summary = entry.toString();
					break;
				}
			}
			preference.setSummary(summary);
			return true;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wallpapper_settings);

		ListPreference listPreference = (ListPreference) getPreferenceScreen()
				.findPreference("selected_background");

		// When nothing is stored yet, the first entry is selected, so getEntry below returns a
		// label for the summary.
		if (listPreference.getValue() == null) {
			// set to default
			listPreference.setValueIndex(0);
		}

		listPreference.setSummary(listPreference.getEntry());

		// register a listener to changes in value
		listPreference
				.setOnPreferenceChangeListener(selectBackgroundPreferenceListener);

		
		// Both keys must be declared as CustomListPreference in the XML, or the cast throws.
		selectHeaddressPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefHeaddress");
		selectHeaddressPreference.
							setOnPreferenceChangeListener(selectHeaddressPreferenceListener);
		selectHeaddressPreference.setSummary(selectHeaddressPreference.getEntry());
		
		selectColorPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefGlasses");
		selectColorPreference.
							setOnPreferenceChangeListener(selectColorPreferenceListener);
		selectColorPreference.setSummary(selectColorPreference.getEntry());
		
		iconPreference = (IconPreference)findPreference("recommendedApps");
		
		iconPreference.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		
		/*
         * Plz pass appId here.
         */
    	String appId = "wp-pinkfluffyball";
		/*
		 * CrossPromo Logic: initialize, create the initial set if none is saved,
		 * download new data when needed
		 */
		CrossPromoLogic crossPromoLogic = CrossPromoLogic.getInstance();
		crossPromoLogic.initialize(appId, this);
		if(crossPromoLogic.getCrossPromoSet() == null){
			crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
		}
		if(crossPromoLogic.ifDownloadNewData()){
			crossPromoLogic.downloadData();
		}
		// Only the settings list of the set is used here; the launcher screen uses the launcher
		// list.
		List<CrossPromoItem> items = crossPromoLogic.getCrossPromoSet().settings;
		
		// Each item turns into a LinkPreference added at the end of the screen, in list order,
		// after the preferences from the XML.
		for (CrossPromoItem cpi : items) {
			LinkPreference lp = new LinkPreference(this);
            lp.setIconId(cpi.ico_local);
            lp.setIconUrl(cpi.ico_url);
            lp.setLabel(cpi.title);
            lp.setUrl(cpi.url);
            this.getPreferenceScreen().addPreference(lp);
        }
				
		// Added after the cross-promo links, so it appears below them, and the trademark category
		// comes last.
		IconPreference iconPreference = new IconPreference(getApplicationContext());
		iconPreference.setSummary(R.string.download_for_free);
		iconPreference.setTitle(R.string.view_other_apps);
		iconPreference.setKey("otherFunnyApps");
		iconPreference.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		iconPreference.setOnPreferenceClickListener(otherFunnyClick);
		
		getPreferenceScreen().addPreference(iconPreference);
		
		PreferenceCategory trademarkCategory = new PreferenceCategory(getApplicationContext());
		trademarkCategory.setKey("trademark");
		trademarkCategory.setLayoutResource(R.layout.textview_preferencecategory);
		trademarkCategory.setTitle(R.string.trade_mark);
		
		getPreferenceScreen().addPreference(trademarkCategory);
		
		//Load ads:
		AdHelper.initAds(this);
		// Unlike the launcher, this screen calls AdHelper.initAds before it loads the
		// interstitial.
		AdsWrapper.loadInterstitial(this);
	}

	/**
	 * Maps the stored value to its visible label; entryValues must have at least as many elements
	 * as entries, since both are read at index i. For example, values {"r","b"} with entries
	 * {"Red","Blue"} and newValue "B" match "b" ignoring case, so the summary becomes "Blue".
	 */
	private void setListPreferenceSummary(Preference preference, Object newValue) {
		String summary = "";
		CharSequence[] entryValues = ((CustomListPreference) preference)
				.getEntryValues();
		CharSequence[] entries = ((CustomListPreference) preference)
				.getEntries();

		for (int i = 0; i < entries.length; i++) {
			CharSequence entry = entries[i];
			CharSequence entryValue = entryValues[i];
			if (entryValue.toString().equalsIgnoreCase(
					newValue.toString())) {
				summary = entry.toString();
				break;
			}
		}
		preference.setSummary(summary);
	}

	/**
	 * super is not called, so the screen closes only when the end-ad listener's onClick calls
	 * finish.
	 */
	@Override
	public void onBackPressed() {
		//show Ads here
		AdsWrapper.loadInterstitialEnd(this, new EndAdListener() {			
			@Override
			public void onClick() {
				//then call default action
				PinkFluffyBallPreferenceActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStop() {
		// AdsWrapper is told before super in stop, pause and destroy, and after super in start and
		// resume, as on the launcher screen.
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
