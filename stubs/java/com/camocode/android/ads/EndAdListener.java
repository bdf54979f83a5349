// Stand-in for the ad SDK, which cannot be had here: only the members that the app calls.
package com.camocode.android.ads;

public interface EndAdListener {
    void onClick();
}
