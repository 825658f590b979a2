/*
 * Shows one device setting as an on/off row: the option's name and a check box that is ticked only
 * when the option's current device value is exactly 1. A tap asks the base class to write the
 * opposite value, and passes along a Runnable that flips the check box.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yk.heplus.core.LanguageAssistant;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.device.authen.Option;
import com.youku.paike.R;

public class ToggleSettingItemView  extends DevSettingItemView {
    private TextView mNameView;
    private CheckBox mCheckBox;

    public ToggleSettingItemView(Context context) {
        super(context);
        mNameView = (TextView)findViewById(R.id.device__toggle_setting_item_view__name);
        mCheckBox = (CheckBox)findViewById(R.id.device__toggle_setting_item_view__check);
    }

    @Override
    protected void onItemClicked(Option option) {
        // The value sent is the opposite of what the box shows: ticked sends 0 and unticked sends
        // 1. The callback inverts the box instead of setting a fixed state.
        doSetSettingOption(option, mCheckBox.isChecked() ? 0 : 1, new Runnable() {
            @Override
            public void run() {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
    }

    @Override
    protected void setItemData(DeviceStauts deviceStauts, Option option) {
        super.setItemData(deviceStauts, option);
        mNameView.setText(LanguageAssistant.get().getZh(option.getName()));
        // Only a value of exactly 1 ticks the box; 0 or any other value leaves it unticked.
        mCheckBox.setChecked(getOptionValue(deviceStauts, option) == 1);
    }

    @Override
    protected View genContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.device__toggle_setting_item_view, this, false);
    }
}
