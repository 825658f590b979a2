package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener (the real SDK can't be had here). Status 0 means
 * an update is there, 1 none, 2 no Wi-Fi, 3 time-out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
