/*
 * Action built directly from a name, key and URI, which are assigned to the fields inherited from
 * Action.
 */
package com.yk.heplus.device.third.authen;

import com.yk.heplus.device.authen.Action;

public class GoProAction extends Action {

    public GoProAction(String mName, String mKey, String mUri) {
        super();
        this.mUri = mUri;
        this.mKey = mKey;
        this.mName = mName;
    }
}
