/*
 * Settings page for a device, built from the setting map in the device's authentication info. A
 * loading dialog is shown until the first status callback arrives. The first status with a
 * non-null device builds the rows, and later statuses only refresh them. The view registers as a
 * status listener in the constructor and unregisters when detached from the window.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ui.view.LinearScrollView;
import com.yk.heplus.core.LanguageAssistant;
import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAuthen;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.device.DeviceStautsChangeListener;
import com.yk.heplus.device.authen.ItemOptions;
import com.yk.heplus.device.authen.Option;
import com.yk.heplus.device.authen.SettingItem;
import com.yk.heplus.device.authen.SettingMap;
import com.yk.heplus.device.authen.WidgetUtils;
import com.yk.heplus.device.hp.HPDeviceAuth;
import com.youku.paike.R;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.ui.core.HorProgressDialog;

public class DeviceSettingView extends LinearLayout implements DeviceStautsChangeListener{
	
	private HorProgressDialog mDialog;
	private LinearScrollView mScrollView;
	/**
	 * Kept so onDetachedFromWindow removes the listener from the same device it was added to.
	 */
	private Device mDevice;
	
	public DeviceSettingView(Context context, Device device) {
		super(context);
		mDevice = device;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		mScrollView = new LinearScrollView(getContext());
		mScrollView.setOrientation(VERTICAL);
		
		HeaderView headerView = new HeaderView(getContext());
		headerView.setCenterTitle(getResources().getString(R.string.general__share__setting));
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		
		// The dialog is shown before registering, so the first status callback is what dismisses
		// it. With a null device no callback will come, so it is dismissed at once.
		setShowLoadingView(true);
		if(device != null){
			device.addDeviceStautsChangeListener(this);
		}else{
			setShowLoadingView(false);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops listening on the device given to the constructor. The fetch frequency stays as it
		// is: a live page below sets it fast again when it becomes active.
		Device device = mDevice;
		if(device != null){
			device.removeDeviceStautsChangeListener(this);
		}
	}


	@Override
	public void onDeviceStautsChanged(Device device, DeviceStauts stauts) {
		// A missing device or status only dismisses the loading dialog. Any rows already built are
		// kept as they are.
		if(device == null || stauts == null){
			setShowLoadingView(false);
		}else{
			// refresh returns false only while the scroll view has no children. If building adds
			// no rows, for example when no item has options, the next status tries to build again.
			if(!refreshSettingItemViews(device, stauts)){
				buildSettingItemViews(device, stauts);
			}
			setShowLoadingView(false);
		}
	}
	
	private boolean refreshSettingItemViews(Device device, DeviceStauts stauts){
		boolean rst = true;
		
		if(mScrollView.getChildCount() <= 0){
			rst = false;
		}else{
			// Title TextViews fail the instanceof check. Only setting rows receive the new status.
			for(int i=0;i<mScrollView.getChildCount();i++){
				View child = mScrollView.getChildAt(i);
				if(child instanceof DevSettingItemView){
					((DevSettingItemView)child).refreshWhenDevStatusChanged(stauts);
				}
			}
		}
		return rst;
	}
	
	private void buildSettingItemViews(Device device, DeviceStauts stauts){
		// Status fetch frequency stays lowered while this page is open.
		device.setFetchStatusFrequency(false);
		
		final DeviceAuthen auth = device.getAuthInfo();
		SettingMap settingMap = auth.getSettingMap();
		SettingItem[] items = settingMap.getSettingItems();
		
		// Clears anything already present so a rebuild does not duplicate rows.
		mScrollView.removeAllViews();
		
		for (SettingItem eachItem : items) {
			ItemOptions itemOptions = eachItem.getItemOptions();
			// An item without options gets neither a title nor rows.
			if(itemOptions == null){
				continue;
			}
			
			TextView titleView = genItemTitleView();
			titleView.setText(LanguageAssistant.get().getZh(eachItem.getName()));
			mScrollView.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			for (Option each : itemOptions.getOptions()) {
				// Null options and options the device does not support are skipped. Widget types
				// other than SELECT and TOGGLE get no row, because genSettingItemView returns null
				// for them.
				if(each != null && each.isSupport()){
					DevSettingItemView itemView = genSettingItemView(each);
					if(itemView != null){
						itemView.setItemData(stauts, each);
						mScrollView.addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
			}
		}
		
		//如果是HP设备。可以升级。所以添加的最后面
		if(auth instanceof HPDeviceAuth && mScrollView.getChildCount() > 0){
			// The child-count check keeps a page with no rows empty. That also keeps
			// refreshSettingItemViews returning false, so a later status can still build the rows.
			mScrollView.addView(new DevOtaCheckView(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	private DevSettingItemView genSettingItemView(Option option){
		DevSettingItemView itemView = null;
		// Returns null for any widget type other than SELECT or TOGGLE, and callers skip null.
		if(option.getWidgetType() == WidgetUtils.WidgetType.SELECT){
			itemView = new SelectSettingItemView(getContext());
		}else if(option.getWidgetType() == WidgetUtils.WidgetType.TOGGLE){
			itemView = new ToggleSettingItemView(getContext());
		}
		return itemView;
	}
	
	private TextView genItemTitleView(){
		// Inflated with this view as parent only to resolve layout params. attachToRoot is false
		// because the caller adds the view to the scroll view.
		return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.device__setting_item_title_view, this, false);
	}
	
	private void setShowLoadingView(boolean show){
		if(show){
			// A new dialog is created on each show. Hiding dismisses it and clears the field, so
			// extra hide calls do nothing.
			mDialog = new HorProgressDialog(getContext());
			mDialog.setProgressMessage(getResources().getString(R.string.general__web_loading));
			mDialog.setCancelable(true);
			mDialog.show();
		}else{
			if(mDialog != null){
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}

	
}
