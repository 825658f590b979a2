package com.youku.paike.group;

/**
 * 默认的好友分组数据来源：当前用户在服务器上的分组。
 */
public class DefaultGroupDataSource extends GroupDataSource {
}
