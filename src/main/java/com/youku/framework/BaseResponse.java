/*
 * Gives each server response object Serializable support, the list-item role and a JSON toString
 * built with a new Gson on each call.
 */
package com.youku.framework;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 服务器返回的数据对象的基类：用 Gson 从响应解析出来，可以放进 Intent（Serializable），
 * 也可以作为列表项（BaseListActivity.ListItem）。toString() 给出它的 JSON。
 */
public class BaseResponse implements Serializable, BaseListActivity.ListItem {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
