/*
 * Pairs a typed response value with the status and paging fields.
 */
package com.youku.androidlib.net;

public class ApiQueryResult<T> extends ApiQueryResultBase {
	public T mValue;
}
