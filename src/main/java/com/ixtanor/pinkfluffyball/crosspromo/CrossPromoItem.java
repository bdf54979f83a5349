package com.ixtanor.pinkfluffyball.crosspromo;

/**
 * One promoted app: its title, the address it opens, and its icon, either a local drawable
 * (ico_local, 0 for none) or a picture to download (ico_url).
 */
public class CrossPromoItem {
    public String title;
    public String url;
    public String ico_url;
    public int ico_local;
}
