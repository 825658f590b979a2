/*
 * Pairs an int error code with a single SpaceUserEntity in results; until the setters run, error
 * is 0 and results is null.
 */
package com.youku.paike.po;

public class SpaceUserInfo {
	private int error;
	private SpaceUserEntity results;
	
	public int getError() {
		return error;
	}
	public SpaceUserEntity getResults() {
		return results;
	}
	public void setError(int error) {
		this.error = error;
	}
	public void setResults(SpaceUserEntity results) {
		this.results = results;
	}
	
}
