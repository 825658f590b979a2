/*
 * Holds a list of SpaceUserEntity results with an int error code, ints pg and pz, and a total
 * count, each behind a plain getter and setter. total is stored apart from results, so it need not
 * match results.size().
 */
package com.youku.paike.po;

import java.util.List;

public class UserListInfo {
	private int error;
	private int pg;
	private int pz;
	private List<SpaceUserEntity> results;
	private int total;
	public int getError() {
		return error;
	}
	public int getPg() {
		return pg;
	}
	public int getPz() {
		return pz;
	}
	public List<SpaceUserEntity> getResults() {
		return results;
	}
	public int getTotal() {
		return total;
	}
	public void setError(int error) {
		this.error = error;
	}
	public void setPg(int pg) {
		this.pg = pg;
	}
	public void setPz(int pz) {
		this.pz = pz;
	}
	public void setResults(List<SpaceUserEntity> results) {
		this.results = results;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
}
