/*
 * Hosts a StoreHomeView as its page content and starts loading it only on the first activation;
 * later activations keep the data already shown.
 */
package com.youku.paike.ui.store;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

public class StoreHomeController extends Controller {

    private StoreHomeView mStoreHomeView= new StoreHomeView(getContext());

    public StoreHomeController(ManagedContextBase context) {
        super(context);
        setContentView(mStoreHomeView);
    }
    @Override
    protected void onActive(boolean isFirstActive) {
        super.onActive(isFirstActive);

        if(isFirstActive){
            mStoreHomeView.refresh();
        }
    }

}
