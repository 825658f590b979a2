/*
 * An abstract WebListView whose hat body is a vertical layout holding an optional extra view above
 * a LinearTabView. Each tab is paired with the adapter at the same index. Choosing a tab swaps
 * that adapter into the list, loads it if it is empty or else notifies it of changes, and scrolls
 * back to the top. Item clicks and long presses on the grid are turned into a group and position
 * for the current adapter and passed to the abstract handlers. setMultiAdapters must run before
 * any selection or item event, since the adapter array is null until then.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.app.ui.view.HatGridView;

/**
 * 多视图列表,里面包含了多个ListAdapter,并使用[通知列表已修改]进行刷新. 
 * 在需要显示多个list的地方使用,继承自WebListView.
 */
public abstract class MultiWebListView extends WebListView implements LinearTabView.LinearTabChangedListener,
	HatGridView.OnItemClickListener,
	HatGridView.OnItemLongPressListener{

	private LinearLayout mHatBodyView;
	private LinearTabView mLinearTabView;
	private ListAdapter[] mAdapters;
	/**
	 * Starts at 0 and changes only when a valid tab index is selected, so it always matches the
	 * adapter last set on the list.
	 */
	private int mCurIndex=0;
	public MultiWebListView(Context context) {
		this(context, null);
	}

	public MultiWebListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHatBodyView=new LinearLayout(context);
		mLinearTabView=new LinearTabView(context);
		mLinearTabView.setLinearTabChangedListener(this);
		mHatBodyView.setOrientation(LinearLayout.VERTICAL);
		// The tab bar is not added to the hat body here; it appears only after setExtraHatBodyView
		// places it.
		setHatBodyView(mHatBodyView);
		setOnItemClickListener(this);
		setOnItemLongPressListener(this);
	}
	
	//---------hat body view-----------
	
	/**
	 * 设置body view,用这个方法,所有的对hat body view的操作都是在MultiWebListView的基础上 
	 * 进行的 
	 */
	public void setExtraHatBodyView(int resId){
		// Inflated with the hat body as parent so layout params resolve, but not attached; the
		// View overload does the attaching.
		setExtraHatBodyView(LayoutInflater.from(getContext()).inflate(resId,mHatBodyView, false));
	}
	
	/**
	 * 设置body view,用这个方法,所有的对hat body view的操作都是在MultiWebListView的基础上 
	 * 进行的 
	 */
	public void setExtraHatBodyView(View view){
		// The whole hat body is rebuilt on each call, so the tab bar always ends up directly below
		// the newest extra view.
		mHatBodyView.removeAllViews();
		mHatBodyView.addView(view,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mHatBodyView.addView(mLinearTabView,new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	//----------multi list view-----------
	
	/**
	 * 设置多列表,anchorViews中的每个tab对应着同一索引的adapter,
	 * 两个数组长度不一致时不做任何处理
	 * @param anchorViews 对应于adapter的锚文件
	 * @param adapters 多列表
	 */
	public void setMultiAdapters(View[] anchorViews,ListAdapter[] adapters){
		// Null arrays or mismatched lengths are ignored, and the previous tabs and adapters stay
		// in place.
		if(anchorViews==null || adapters==null ||
				adapters.length!=anchorViews.length){
			return;
		}
		//clear tab bar
		mLinearTabView.removeAllViews();
		//add tab bar
		for(View anchorView:anchorViews){
			// Tabs are added in array order, so tab i maps to adapters[i].
			mLinearTabView.addTabView(anchorView);
		}
		//set adapters
		mAdapters=adapters;
	}
	
	/**
	 * 将某个索引的列表设置为可见的,这将会触发onSelectTabChanged
	 * 
	 * @param index 指定要显示的列表索引
	 */
	public void setSelectAdapter(int index){
		// Routing through the tab view keeps the tab selection state in step with the list and
		// triggers onSelectTabChanged.
		mLinearTabView.setSelectTab(index);
	}
	
	//-----listener---------------
	
	@Override
	public void onSelectTabChanged(int index) {
		if(mAdapters!=null){
			// An out-of-range index is dropped here, although LinearTabView has already cleared
			// every tab's selection state by this point.
			if(index<0 || index>=mAdapters.length){
				return;
			}
			//设置当前选择的索引
			mCurIndex=index;
			//设置adapter
			setAdapter(mAdapters[mCurIndex]);
			//刷新
			if(getAdapter().getItemCount()<=0){
				// An empty adapter is loaded from scratch with refresh; one that already has items
				// only redraws them.
				refresh();
			}else{
				getAdapter().notifyItemsChanged();
			}
			//滚动到(0,0)坐标
			forceScrollSmoothlyTo(0, 0, 300, null, null);
		}
	}

	@Override
	public void onItemClick(HatGridView hatGridView, View view, int index) {
		// With no groups, the raw index is reported as position in group 0. Otherwise
		// getGroupPosition splits it into {group, position}.
		ListAdapter adapter=mAdapters[mCurIndex];
		if(adapter.getGroupCount()<=0){
			onItemClick(hatGridView,view,adapter,0,index);
		}else{
			int[] bundle=adapter.getGroupPosition(index);
			onItemClick(hatGridView,view,adapter,bundle[0],bundle[1]);
		}
	}

	@Override
	public void onItemLongPress(HatGridView hatGridView, View view, int index) {
		ListAdapter adapter=mAdapters[mCurIndex];
		if(adapter.getGroupCount()<=0){
			onItemLongPress(hatGridView,view,adapter,0,index);
		}else{
			int[] bundle=adapter.getGroupPosition(index);
			onItemLongPress(hatGridView,view,adapter,bundle[0],bundle[1]);
		}
	}
	
	public abstract void onItemClick(HatGridView parent, View view,
		    ListAdapter adapter, int group, int position);
	
	public abstract void onItemLongPress(HatGridView hatGridView, View view,
			ListAdapter adapter, int group, int position);
	
	//------------
	
	/**
	 * 获得当前选择的Adapter 位置
	 */
	public int getCurIndex(){
		return mCurIndex;
	}
	
	/**
	 * 获得当前选择的Adapter
	 */
	public ListAdapter getCurAdapter(){
		// Throws if called before setMultiAdapters, because mAdapters is still null.
		return mAdapters[mCurIndex];
	}
	
	/**
	 * Refreshes every adapter, not only the one being shown.
	 */
	protected void allRefresh() {
		for(int i=0;i<mAdapters.length;i++){
			mAdapters[i].adapterRefresh();
		}
	}
}
