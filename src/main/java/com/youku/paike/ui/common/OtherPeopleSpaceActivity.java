/*
 * Shows another user's space by hosting one OtherPeopleSpaceFragment under a title bar. It reads a
 * serialized AddAttentionExtraInfo and the "uid" and "name" string extras from the launching
 * Intent, and finishes when there are no extras or both strings are empty. The title first shows
 * the name plus a suffix. The fragment later replaces it through its OnLoadUserInfoListener. The
 * fragment reads uid and name back through getUid and getName, so both must be set before the
 * fragment creates its view.
 */
package com.youku.paike.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.domain.details.AddAttentionExtraInfo;
import com.youku.paike.domain.details.OtherUserInfoBean;

public class OtherPeopleSpaceActivity extends FragmentActivity{


    /**
     * Taken from the Intent under AddAttentionExtraInfo.ATTENTION_KEY and handed unchanged to
     * OtherPeopleSpaceFragment.newInstance.
     */
    private AddAttentionExtraInfo addAttentionExtraInfo;
    private FragmentManager fm;

    /**
     * Read by the fragment through getUid and used as the user id in both of its web requests.
     */
    private String uid;
    private String name;
    private Fragment otherFragment;
    private OtherUserInfoBean mOtherUserInfo;
    private View topBar;
    private TextView userName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.others__space_activity_layout);
        // This runs before initView, so the extra is ready when setFragment builds the fragment.
        getIntentValues();
        super.onCreate(savedInstanceState);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getIntentValues() {
        Intent intent = getIntent();
        // This is null when the Intent has no such extra.
        addAttentionExtraInfo = (AddAttentionExtraInfo) intent.getSerializableExtra(AddAttentionExtraInfo.ATTENTION_KEY);
    }
    /**
     * initComingData must run before the title is set, because it fills name. If name is null,
     * concatenation shows "null" followed by the suffix.
     */
    private void initView() {
        fm = getSupportFragmentManager();
        initComingData();
        userName = (TextView) findViewById(R.id.nick_name);
        userName.setText(name +getResources().getString(R.string.others__space_title_suffix) );
        setFragment();
    }

    private void setFragment(){
        if(fm!=null){
            FragmentTransaction ft = fm.beginTransaction();
            otherFragment = OtherPeopleSpaceFragment.newInstance(addAttentionExtraInfo);
            ((OtherPeopleSpaceFragment)otherFragment).setOnLoadUserInfoListener(new OtherPeopleSpaceFragment.OnLoadUserInfoListener() {
                @Override
                public void onLoadComplete(String name) {
                    if(userName!=null){
                        userName.setText(name);
                    }
                }
            });
            // replace swaps out whatever fragment is in the container, so only one space fragment
            // is shown.
            ft.replace(R.id.fragment_others_space_content,otherFragment);
            ft.commit();
        }
    }


    /**
     * Either uid or name alone is enough to stay open. finish() is called when there are no extras
     * or both strings are null or empty.
     */
    private void initComingData() {
        if (getIntent().getExtras() == null) {
            finish();
        } else {
            uid = getIntent().getExtras().getString("uid");
            name = getIntent().getExtras().getString("name");
            if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(name)) {
                finish();
            }
        }
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
