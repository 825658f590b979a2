/*
 * Setting row for an option that has a fixed list of values. It shows the option's name and the
 * label of the current value. A click opens a menu of all values, and the chosen value is sent
 * through doSetSettingOption. The label updates only in that call's completion Runnable.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.LanguageAssistant;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.device.authen.Option;
import com.yk.heplus.device.authen.OptionData;
import com.youku.paike.R;
import com.youku.paike.ui.core.CommonMenu;

public class SelectSettingItemView extends DevSettingItemView{
	
	/**
	 * Field initializers run after the superclass constructor returns, so these lookups find
	 * whatever content that constructor has already added.
	 */
	private TextView mNameView = (TextView) findViewById(R.id.device__select_setting_item_view__name);
	private TextView mAttrView = (TextView) findViewById(R.id.device__select_setting_item_view__more);
	
	
	public SelectSettingItemView(Context context) {
		super(context);
	}

	@Override
	protected void setItemData(DeviceStauts stauts, Option option) {
		super.setItemData(stauts, option);
		mNameView.setText(LanguageAssistant.get().getZh(option.getName()));
		
		// The current value is matched against each entry's value in order. For example, value 2
		// with entries of values 0, 1 and 2 selects the third entry. With no match the label is
		// empty.
		int optionValue = getOptionValue(stauts, option);
		OptionData[] optionDataList = option.getOptionData();
		OptionData data = null;
		for (int i = 0; i < optionDataList.length; i++) {
			if(optionDataList[i].getValue() == optionValue){
				data = optionDataList[i];
				break;
			}
		}
		mAttrView.setText(data == null ? "" : LanguageAssistant.get().getZh(data.getName()));
	}
	
	@Override
	protected void onItemClicked(final Option option) {
		Debugger.print("onItemClicked..............."+option.getName());
		final OptionData[] optionDataList = option.getOptionData();
		CommonMenu menu = new CommonMenu(getContext());
		// Menu items are added in array order, so a clicked menu index maps straight back to
		// optionDataList.
		for (int i = 0; i < optionDataList.length; i++) {
			menu.addMenuItem(LanguageAssistant.get().getZh(optionDataList[i].getName()));
		}
		menu.setMenuListener(new CommonMenu.CommonMenuListener() {
			
			@Override
			public void onMenuItemClicked(final int index) {
				// The value label is changed only when doSetSettingOption runs the Runnable, not
				// at the moment of the click.
				doSetSettingOption(option, optionDataList[index].getValue(), new Runnable() {
					@Override
					public void run() {
						mAttrView.setText(LanguageAssistant.get().getZh(optionDataList[index].getName()));
					}
				});
			}
		});
		menu.show();
	}

	@Override
	protected View genContentView(Context context) {
		// attachToRoot is false, so the caller decides where the inflated view is added.
		return LayoutInflater.from(context).inflate(R.layout.device__select_setting_item_view, this, false);
	}

	

}
