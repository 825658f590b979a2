/*
 * Defines how a list widget is bound to paged loading. One bind call attaches an adapter, and the
 * setters tune paging: page address, item type, page size, and the refresh and load-more switches.
 * setDataSource starts the first page request.
 */
package com.youku.framework;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.youku.framework.BaseListActivity.DataProvider;
import com.youku.framework.BaseListActivity.DataSourceHandler;
import com.youku.framework.BaseListActivity.ListCallback;
import com.youku.framework.BaseListActivity.ListController;
import com.youku.framework.BaseListActivity.ListDataProvider;
import com.youku.framework.BaseListActivity.ListItem;
import com.youku.framework.BaseListActivity.PageLoader;

/**
 * 把一个列表控件绑定到分页加载的数据：bind* 给列表设上适配器（每一项的视图由
 * ListDataProvider 生成），setDataSource 设置数据地址和解析响应的 DataSourceHandler 并开始加载
 * 第一页。
 */
public interface ListViewBinder {

	/**
	 * Version for a plain list. bindGridView and bindAdapterView do the same for a grid or for any
	 * AbsListView.
	 */
	void bindListView(ListView listview, ListDataProvider dataProvider);

	void bindGridView(GridView gridview, ListDataProvider dataProvider);

	void bindAdapterView(AbsListView view, ListDataProvider dataProvider);

	/** 同 bindListView，点击一项时交给 callback */
	void bindListViewWithCallback(ListView listview, ListDataProvider dataProvider, ListCallback callback);

	/** 由数据地址、页号和每页条数得出每一页的地址 */
	void setPageLoader(PageLoader pageLoader);

	/** 响应里的列表项解析成的类型 */
	void setItemType(Class<? extends ListItem> itemType);

	/**
	 * url is the base address that the PageLoader turns into page addresses, and handler parses
	 * each response.
	 */
	void setDataSource(String url, DataSourceHandler handler);

	/** 每页请求的条数 */
	void setColumnCount(int columnCount);

	/** 关闭后数据只加载一次，reload() 不再重新请求 */
	void setRefreshEnabled(boolean enabled);

	/** 开启后列表滚到底时加载下一页 */
	void setLoadingEnabled(boolean enabled);

	/**
	 * Adapter attached by the bind call.
	 */
	BaseAdapter getAdapter();

	/**
	 * getController and getDataAdapter both return a ListController.
	 */
	ListController getController();

	ListController getDataAdapter();

	/**
	 * Three getters return a DataProvider: getDataProvider, getDataLoader and getListLoader.
	 */
	DataProvider getDataProvider();

	DataProvider getDataLoader();

	DataProvider getListLoader();

	AbsListView getListView();
}
