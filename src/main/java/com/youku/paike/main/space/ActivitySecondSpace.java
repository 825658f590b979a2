package com.youku.paike.main.space;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseListFragment;
import com.youku.framework.BaseVideoActivity;
import com.youku.paike.Youku;
import com.youku.paike.domain.details.AddAttentionExtraInfo;
import com.youku.paike.users.UserSession;

public class ActivitySecondSpace extends BaseVideoActivity implements TitleListener {
   private TextView titleView;
   private View videoContainer;
   private Fragment listFragment;
   private Fragment videoFragment;
   private FragmentManager fragmentManager;
   private int currentTab = 0;
   private String uid;
   private String name;
   private boolean isSelf = false;
   private AddAttentionExtraInfo extraInfo;


   /**
    * Does nothing until initView has set fragmentManager. Each call creates a new fragment for the
    * 2131296344 container. Any index other than 0 or 1 commits an empty transaction but still
    * updates currentTab.
    */
   private void showFragment(int index) {
      if(this.fragmentManager != null) {
         FragmentTransaction ft = this.fragmentManager.a();
         switch(index) {
         case 0:
            this.videoFragment = new SpaceVideosFragment();
            ft.b(2131296344, this.videoFragment);
            break;
         case 1:
            this.listFragment = AttentionListFragment.newInstance(this.extraInfo);
            AttentionListFragment fragment = (AttentionListFragment)this.listFragment;
            // The list fragment reports the viewed user's name back through updateTitle.
            fragment.setTitleListener(this);
            ft.b(2131296344, this.listFragment);
            break;
         default:
            break;
         }
         ft.a();
         this.currentTab = index;
      }
   }

   public final String getUid() {
      return this.uid;
   }

   protected void onCreate(Bundle savedInstanceState) {
      // A window feature must be requested before setContentView, or Android throws.
      super.requestWindowFeature(1);
      super.setContentView(2130903194);
      Intent intent = super.getIntent();
      this.extraInfo = (AddAttentionExtraInfo)intent.getSerializableExtra(AddAttentionExtraInfo.ATTENTION_KEY);
      super.onCreate(savedInstanceState);
   }

   @Override
   public final void updateTitle(String userName) {
      // Your own space gets a fixed title. Anyone else gets their user name followed by the
      // 2131493606 suffix.
      if(this.isSelf) {
         this.titleView.setText(2131492955);
      } else {
         TextView view = this.titleView;
         String title = userName + this.getResources().getString(2131493606);
         view.setText(title);
      }
   }

   public final String getName() {
      return this.name;
   }

   public void initView() {
      this.fragmentManager = this.getSupportFragmentManager();
      Bundle extras = this.getIntent().getExtras();
      // finish() does not return here. Execution still reaches the view lookups and showFragment
      // below.
      if(extras == null) {
         this.finish();
      } else {
         this.uid = this.getIntent().getExtras().getString("uid");
         this.name = this.getIntent().getExtras().getString("name");
         // At least one of uid or name is needed. A uid match with the session decides first.
         // Otherwise the name is compared with the session nickname. An empty value on either side
         // never matches.
         if(!TextUtils.isEmpty(this.uid) || !TextUtils.isEmpty(this.name)) {
            if(TextUtils.isEmpty(this.uid) || TextUtils.isEmpty(UserSession.getUid()) || !this.uid.equals(UserSession.getUid())) {
               if(!TextUtils.isEmpty(this.name) && !TextUtils.isEmpty(UserSession.getNickName()) && this.name.equals(UserSession.getNickName())) {
                  this.isSelf = true;
               }
            } else {
               this.isSelf = true;
            }
         } else {
            this.finish();
         }
      }

      this.videoContainer = super.findViewById(2131297176);
      this.titleView = (TextView)super.findViewById(2131297177);
      // Your own space opens the videos fragment; other users open the attention list.
      if(this.isSelf) {
         this.titleView.setText(2131492955);
         this.showFragment(0);
      } else {
         this.showFragment(1);
      }
   }

   protected void onPause() {
      super.onPause();
      // Must pair with the onPageStart call in onResume.
      Analytics.onPageEnd(this, UserSession.getUid());
   }

   protected void onResume() {
      super.onResume();
      Analytics.onPageStart(this, "uinfo", UserSession.getUid());
   }

   public void videoHideView() {
      // listFragment is only set once tab 1 has been shown, so this stays null in your own space.
      if(this.listFragment != null) {
         BaseListFragment fragment = (BaseListFragment)this.listFragment;
         fragment.onVideoHide(0);
      }

      this.videoContainer.setVisibility(8);
      super.videoHideView();
   }

   public void videoRestoreView() {
      if(this.listFragment != null) {
         BaseListFragment fragment = (BaseListFragment)this.listFragment;
         // Passes the video's vertical position with the status bar height removed.
         fragment.onVideoRestore(this.videoLoc[1] - Youku.statusBarHeight);
      }

      this.videoContainer.setVisibility(0);
      super.videoRestoreView();
   }
}
