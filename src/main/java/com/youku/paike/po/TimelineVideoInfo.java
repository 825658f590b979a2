/*
 * Holds a list of TimelineVideoInfoEntity results together with an int error code, the ints pg and
 * pz, a hasmore flag and a long timestamp, each behind a plain getter and setter. results is null
 * until setResults runs and is stored by reference, so changes to the passed list show through
 * getResults.
 */
package com.youku.paike.po;

import java.util.List;

public class TimelineVideoInfo {
	private int error;
	private boolean hasmore;
	private int pg;
	private int pz;
	private List<TimelineVideoInfoEntity> results;
	private long timestamp;

	public int getError() {
		return error;
	}
	public int getPg() {
		return pg;
	}
	public int getPz() {
		return pz;
	}
	public List<TimelineVideoInfoEntity> getResults() {
		return results;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public boolean isHasmore() {
		return hasmore;
	}
	public void setError(int error) {
		this.error = error;
	}
	public void setHasmore(boolean hasmore) {
		this.hasmore = hasmore;
	}
	public void setPg(int pg) {
		this.pg = pg;
	}
	public void setPz(int pz) {
		this.pz = pz;
	}
	public void setResults(List<TimelineVideoInfoEntity> results) {
		this.results = results;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
