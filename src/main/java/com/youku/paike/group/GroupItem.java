package com.youku.paike.group;

/**
 * 一个好友分组：id 为服务器上的分组 id（“全部”这一项没有 id），name 为显示的名字。
 */
public class GroupItem {

	public String id;

	public String name;
}
