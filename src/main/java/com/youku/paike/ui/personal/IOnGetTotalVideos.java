/*
 * Callback through which an adapter reports a tab's video count.
 */
package com.youku.paike.ui.personal;

public abstract interface IOnGetTotalVideos {
  public abstract void onTotal(PersonalTabItemView.Item item, int total);
}
