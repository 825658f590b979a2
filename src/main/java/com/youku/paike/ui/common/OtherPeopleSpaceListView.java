/*
 * A WebListView subclass shown as a dark, single-column list with a profile header. init inflates
 * the header layout, passes it to setHatBodyView and binds its child views. updateHeaderView then
 * fills the avatar, the name and the formatted fan and followed counts from an OtherUserInfoBean.
 * Neither constructor calls init, so the owner must call it before updateHeaderView.
 */
package com.youku.paike.ui.common;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.R;
import com.youku.paike.domain.details.OtherUserInfoBean;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.PKUtils;

public class OtherPeopleSpaceListView extends WebListView{

    private LinearLayout mHeaderLayout;
    private RelativeLayout mUser_avatar_layout;
    private SimpleDraweeView mUser_avatar;
    private TextView mUser_name;
    private RelativeLayout mRelaship_layout;
    private TextView mFans_text;
    private TextView mRelaship_divider;
    private TextView mAttentions_text;
    private LayoutInflater mInflater;

    /**
     * The fragment calls this once, before setting the adapter.
     */
    public void init() {
        mInflater = LayoutInflater.from(getContext());
        Logger.d("OtherPeopleSpaceListView","init");
        setUiStyle(UiStyle.DARK);
        setNumColumns(1);
        initHeader();
    }

    private void initHeader() {
        mHeaderLayout = (LinearLayout)mInflater.inflate(R.layout.others__space_head_info_layout,null);
        // The header is handed over before bindHeaderViews, which searches this view's hierarchy
        // rather than mHeaderLayout.
        setHatBodyView((mHeaderLayout));
        bindHeaderViews();
    }
    private void bindHeaderViews(){
        mUser_avatar_layout = (RelativeLayout) findViewById(R.id.user_avatar_layout);
        mUser_avatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        mUser_name = (TextView) findViewById(R.id.user_name);
        mRelaship_layout = (RelativeLayout) findViewById(R.id.relaship_layout);
        mFans_text = (TextView) findViewById(R.id.fans_text);
        mRelaship_divider = (TextView) findViewById(R.id.relaship_divider);
        mAttentions_text = (TextView) findViewById(R.id.attentions_text);
    }

    /**
     * Uses the big profile image size. getProfile_image_url must be non-null. Each count is
     * shortened by PKUtils.convertCount and placed into a localized format string.
     */
    public void updateHeaderView(OtherUserInfoBean userInfo){
        mUser_avatar.setImageURI(Uri.parse(userInfo.getProfile_image_url().getBig()));
        mUser_name.setText(userInfo.getName());
        mFans_text.setText(String.format(getContext().getString(R.string.myspace__fans), PKUtils.convertCount(userInfo.getFollowers_count())));
        mAttentions_text.setText(String.format(getContext().getString(R.string.myspace__attention), PKUtils.convertCount(userInfo.getFriends_count())));
    }
    /**
     * The view inflated from XML uses the two-argument constructor.
     */
    public OtherPeopleSpaceListView(Context context) {
        super(context);
    }

    public OtherPeopleSpaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
