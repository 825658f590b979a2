package com.youku.framework;

/**
 * 列表界面的两步初始化：initList() 在 onCreate 里把列表控件绑定到数据（BaseListActivity 的
 * bindListView/bindGridView/bindAdapterView），loadData() 随后在主线程上设置数据源
 * （setDataSource），数据源一设置就开始加载。
 */
public interface ListInitializer {

	void initList();

	void loadData();
}
