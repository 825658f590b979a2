/*
 * Holds a paged list of PeopleInfo entries. nextPage increments nowPage before appending it, so
 * starting from 0 the first URL is url followed by 1, and rollBackPage decrements it again.
 */
package com.youku.paike.po;

import java.util.ArrayList;

public class PeopleChannel {
	public String channelType;
	public String channelName;
	public String channelCid;
	public boolean isFetching;
	
	public final static int MAX_ITEM = 10000;
	public int totalPeople = -1;
	
	public String url;
	public int nowPage = 0;
	public int nowSize = 0;
	public ArrayList<PeopleInfo> peopleList;
	
	public PeopleChannel() {
		peopleList = new ArrayList<PeopleInfo>();
	}
	
	public String nextPage() {
		return url + (++nowPage);
	}

	public void rollBackPage() {
		nowPage--;
	}
}
