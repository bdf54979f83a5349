package com.ixtanor.pinkfluffyball.crosspromo;

/**
 * A screen that shows the cross-promo set and rebuilds itself when a new one is downloaded.
 */
public interface CrossPromoRefreshable {
    void refreshData();
}
