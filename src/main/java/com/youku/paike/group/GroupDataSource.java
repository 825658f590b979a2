package com.youku.paike.group;

/**
 * 好友分组的数据来源。
 */
public abstract class GroupDataSource {
}
