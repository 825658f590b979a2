package com.youku.framework;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

/**
 * Adds list binding on top of BaseActivity. Every binder call goes to a ListViewBinderImpl, and
 * these methods are final.
 */
public abstract class BaseListActivity extends BaseActivity implements ListViewBinder, ListInitializer {
	private ListViewBinder delegate = new ListViewBinderImpl(this);
	private boolean autoStart = true;
	
	int pageSize = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so initView() and the event registration are done before the
		// list is set up.
		initList();
		if (autoStart) {
			// Started only after initList(), so the bindings and data source are already
			// configured. A new thread is started on every onCreate.
			new Thread(new ListLoadTask(this)).start();
		}
	}

	
	/**
	 * Final so that subclasses cannot bypass the delegate.
	 */
	@Override
	public final void bindGridView(GridView gridview, ListDataProvider dataProvider) {
		delegate.bindGridView(gridview, dataProvider);
	}

	@Override
	public final void bindListView(ListView listview, ListDataProvider dataProvider) {
		delegate.bindListView(listview, dataProvider);
	}

	@Override
	public final void bindListViewWithCallback(ListView listview,
			ListDataProvider dataProvider, ListCallback callback) {
		delegate.bindListViewWithCallback(listview, dataProvider, callback);
	}

	@Override
	public final void setPageLoader(PageLoader pageProcessor) {
		delegate.setPageLoader(pageProcessor);
	}

	@Override
	public final void setItemType(
			Class<? extends ListItem> itemType) {
		delegate.setItemType(itemType);
	}
	
	@Override
	public final void setDataSource(String url,
			DataSourceHandler dataProvider) {
		delegate.setDataSource(url, dataProvider);
	}
	
	@Override
	public final void setColumnCount(int columnCount) {
		delegate.setColumnCount(columnCount);
	}

	@Override
	public final void setRefreshEnabled(boolean enabled) {
		delegate.setRefreshEnabled(enabled);
	}
	
	@Override
	public final BaseAdapter getAdapter() {
		return delegate.getAdapter();
	}
	
	@Override
	public final void setLoadingEnabled(boolean enabled) {
		delegate.setLoadingEnabled(enabled);
	}
	
	@Override
	public final ListController getController() {
		return delegate.getController();
	}
	
	@Override
	public final DataProvider getDataProvider() {
		return delegate.getDataProvider();
	}
	
	@Override
	public final AbsListView getListView() {
		return delegate.getListView();
	}

}
