/*
 * Hosts a DeviceCacheView for one cached device and runs the given callback once the controller is
 * detached from its stub; a null callback is skipped.
 */
package com.youku.paike.ui.device;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.DeviceCache;

public class DeviceCacheController extends Controller {

    public DeviceCacheController(ManagedContextBase mumContext, DeviceCache devCache,
            Runnable onFinish) {
        super(mumContext);
        mOnFinish = onFinish;
        setContentView(new DeviceCacheView(getContext(), devCache));
    }

    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();

        if (mOnFinish != null) {
            mOnFinish.run();
        }
    }

    private final Runnable mOnFinish;

}
