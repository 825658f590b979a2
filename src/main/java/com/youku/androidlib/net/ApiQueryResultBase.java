/*
 * Holds status and paging fields; the -1 defaults mean unset.
 */
package com.youku.androidlib.net;

public class ApiQueryResultBase {
	public int mPageIndex = -1;
	public int mStatusCode = -1;
	public boolean mHasMoreData = false;
	public String mStatusMessage = null;
}
