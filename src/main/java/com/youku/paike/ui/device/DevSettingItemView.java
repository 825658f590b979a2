/*
 * Base for a tappable settings row. Subclasses supply the content view and the click action. This
 * class keeps the Option the row shows and sends setting changes to the connected device, with a
 * progress dialog and toasts. Taps do nothing until setItemData has stored an Option, and
 * refreshWhenDevStatusChanged reuses that stored Option with new status.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.device.authen.Option;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.R;
import com.youku.paike.ui.core.HorProgressDialog;

public abstract class DevSettingItemView extends FrameLayout implements View.OnClickListener {

    public DevSettingItemView(Context context) {
        super(context);
        // genContentView runs from this constructor, before subclass field initializers have run,
        // so implementations must not rely on their own instance fields.
        setOnClickListener(this);
        addView(genContentView(context), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void refreshWhenDevStatusChanged(DeviceStauts status) {
        setItemData(status, mOption);
    }

    /**
     * Reads the status value keyed by the option id as a decimal int. Any failure (missing or
     * non-numeric value, null status or option) is swallowed and yields 0, e.g. "3" gives 3 and
     * "abc" gives 0. A stored 0 therefore cannot be told apart from a read failure.
     */
    protected int getOptionValue(DeviceStauts status, Option option) {
        int optionValue = 0;
        try {
            String strValue = status.getSettingStatusValue(Integer.toString(option.getId()));
            optionValue = Integer.valueOf(strValue);
        } catch(Exception e) {
        }

        return optionValue;
    }

    @Override
    public void onClick(View v) {
        // Until setItemData has run, mOption is null and taps are ignored.
        if (mOption != null) {
            onItemClicked(mOption);
        }
    }

    /**
     * Id and value are sent as strings. With no device there is only a toast, no dialog. On
     * success doAfterSetSuccess runs before the success toast and before the dialog closes. On
     * error any non-empty errinfo is appended to the error text.
     */
    protected void doSetSettingOption(Option option, int optionValue, final Runnable doAfterSetSuccess) {
        Device device = DeviceManager.get().getConnectedDevice();
        if (device == null) {
            Toast.makeText(getContext(), R.string.general__share__device_offline,
                    Toast.LENGTH_SHORT).show();
            return ;
        }

        final HorProgressDialog dialog = new HorProgressDialog(getContext());
        dialog.setProgressMessage(getResources().getString(R.string.general__share__do_setting));
        dialog.show();
        device.setSettingOption(Integer.toString(option.getId()), Integer.toString(optionValue),
                new ApiWebQueryHandler<String>() {

            @Override
            public void onWebQueryError(String errinfo) {
                dialog.dismiss();
                String str = getResources().getString(R.string.general__share__do_setting_error);
                Toast.makeText(getContext(), str + (TextUtils.isEmpty(errinfo) ? "" : errinfo),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWebQueryOk(String rspStr, boolean isFirstReq) {
                if (doAfterSetSuccess != null) {
                    doAfterSetSuccess.run();
                }
                Toast.makeText(getContext(), R.string.general__share__do_setting_ok,
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Only records the option; the status argument is not used here.
     */
    protected void setItemData(DeviceStauts devStatus, Option option) {
        mOption = option;
    }

    protected abstract View genContentView(Context context);
    protected abstract void onItemClicked(Option option);

    private Option mOption;
}
