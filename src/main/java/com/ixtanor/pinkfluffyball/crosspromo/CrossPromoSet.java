package com.ixtanor.pinkfluffyball.crosspromo;

import com.ixtanor.pinkfluffyball.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown on the launcher screen and in the settings screen.
 */
public class CrossPromoSet {
    public List<CrossPromoItem> launcher = new ArrayList<>();
    public List<CrossPromoItem> settings = new ArrayList<>();

    /**
     * The set the app ships with, used until a download succeeds: a link to the developer page.
     */
    public static CrossPromoSet initial(String appId) {
        CrossPromoSet set = new CrossPromoSet();
        set.launcher.add(developerPage());
        set.settings.add(developerPage());
        return set;
    }

    private static CrossPromoItem developerPage() {
        CrossPromoItem item = new CrossPromoItem();
        item.title = "More apps";
        item.url = "https://play.google.com/store/apps/developer?id=Sample+Studio";
        item.ico_local = R.drawable.en_generic_rgb_wo_60;
        return item;
    }
}
