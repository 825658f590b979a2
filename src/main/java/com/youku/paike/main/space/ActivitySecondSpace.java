/*
 * Shows one user's space: the signed-in user's own videos, or another user's videos with that
 * user's name in the title. initView reads uid and name from the intent extras and decides whether
 * they match the session user. It then picks tab 0 (SpaceVideosFragment) or tab 1
 * (AttentionListFragment) through showFragment. Both fragments load the space owner's videos from
 * the API, using getSpaceUid, which asks this activity for its uid. AttentionListFragment also
 * fetches the owner's profile and reports the nickname back through updateTitle. When inline video
 * is hidden or restored, the activity forwards this to the list fragment and hides or shows its
 * video container.
 */
package com.youku.paike.main.space;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseListFragment;
import com.youku.framework.BaseVideoActivity;
import com.youku.framework.HttpRequestListener;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.domain.details.AddAttentionExtraInfo;
import com.youku.paike.po.SpaceUserInfo;
import com.youku.paike.po.SpaceVideoEntity;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ActivitySecondSpace extends BaseVideoActivity implements TitleListener {
   private TextView titleView;
   private View videoContainer;
   private Fragment listFragment;
   private Fragment videoFragment;
   private FragmentManager fragmentManager;
   /**
    * Index last passed to showFragment: 0 for the own-videos tab, 1 for the other-user tab.
    */
   private int currentTab = 0;
   private String uid;
   private String name;
   /**
    * True when the intent's uid matches the session uid, or, failing that, when its name matches
    * the session nickname; set only in initView.
    */
   private boolean isSelf = false;
   /**
    * Taken from the launching intent and passed into AttentionListFragment's arguments; null when
    * the intent lacks it.
    */
   private AddAttentionExtraInfo extraInfo;


   /**
    * Does nothing until initView has set fragmentManager. Each call creates a new fragment for the
    * R.id.space_fragment_container container. Any index other than 0 or 1 commits an empty transaction but still
    * updates currentTab.
    */
   private void showFragment(int index) {
      if(this.fragmentManager != null) {
         FragmentTransaction ft = this.fragmentManager.beginTransaction();
         switch(index) {
         case 0:
            this.videoFragment = new SpaceVideosFragment();
            ft.replace(R.id.space_fragment_container, this.videoFragment);
            break;
         case 1:
            this.listFragment = AttentionListFragment.newInstance(this.extraInfo);
            AttentionListFragment fragment = (AttentionListFragment)this.listFragment;
            // The listener is attached before commit, and commit only schedules the transaction,
            // so the listener is in place before the fragment is attached.
            fragment.setTitleListener(this);
            ft.replace(R.id.space_fragment_container, this.listFragment);
            break;
         default:
            break;
         }
         ft.commit();
         this.currentTab = index;
      }
   }

   public final String getUid() {
      return this.uid;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.setContentView(R.layout.space_activity_second_space);
      Intent intent = super.getIntent();
      // Stored before super.onCreate runs; showFragment(1) later hands it to
      // AttentionListFragment.newInstance.
      this.extraInfo = (AddAttentionExtraInfo)intent.getSerializableExtra(AddAttentionExtraInfo.ATTENTION_KEY);
      super.onCreate(savedInstanceState);
   }

   @Override
   public final void updateTitle(String userName) {
      // Your own space gets a fixed title. Anyone else gets their user name followed by the
      // R.string.space_someone_suffix suffix.
      if(this.isSelf) {
         this.titleView.setText(R.string.space_my_space);
      } else {
         TextView view = this.titleView;
         // Example: for the name Lee, the title becomes Lee followed by the space_someone_suffix
         // string.
         String title = userName + this.getResources().getString(R.string.space_someone_suffix);
         view.setText(title);
      }
   }

   public final String getName() {
      return this.name;
   }

   public void initView() {
      // Set first, because showFragment does nothing while fragmentManager is null.
      this.fragmentManager = this.getSupportFragmentManager();
      Bundle extras = this.getIntent().getExtras();
      if(extras == null) {
         this.finish();
      } else {
         this.uid = this.getIntent().getExtras().getString("uid");
         this.name = this.getIntent().getExtras().getString("name");
         // Both uid and name empty means there is no space to show, and the activity finishes; a
         // missing extras bundle finishes it too.
         if(!TextUtils.isEmpty(this.uid) || !TextUtils.isEmpty(this.name)) {
            // The uid check comes first: a non-empty uid equal to the session uid marks the own
            // space. Only when that fails is the name compared with the session nickname. Example:
            // an empty uid with a name equal to the nickname still sets isSelf.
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

      this.videoContainer = super.findViewById(R.id.space_video_container);
      this.titleView = (TextView)super.findViewById(R.id.space_second_title);
      // The own space gets its fixed title here. For other users, AttentionListFragment sets the
      // title later through updateTitle.
      if(this.isSelf) {
         this.titleView.setText(R.string.space_my_space);
         this.showFragment(0);
      } else {
         this.showFragment(1);
      }
   }

   protected void onPause() {
      super.onPause();
      // Ends the analytics page begun in onResume with the "uinfo" tag, for the same session uid.
      Analytics.onPageEnd(this, UserSession.getUid());
   }

   protected void onResume() {
      super.onResume();
      Analytics.onPageStart(this, "uinfo", UserSession.getUid());
   }

   public void videoHideView() {
      // listFragment is set only once tab 1 has been shown; on the own-videos tab only the
      // container and the base view change.
      if(this.listFragment != null) {
         BaseListFragment fragment = (BaseListFragment)this.listFragment;
         fragment.onVideoHide(0);
      }

      this.videoContainer.setVisibility(View.GONE);
      super.videoHideView();
   }

   public void videoRestoreView() {
      if(this.listFragment != null) {
         BaseListFragment fragment = (BaseListFragment)this.listFragment;
         fragment.onVideoRestore(this.videoLoc[1] - Youku.statusBarHeight);
      }

      this.videoContainer.setVisibility(View.VISIBLE);
      super.videoRestoreView();
   }

   /**
    * 自己空间的视频列表：读取空间主人（界面的 uid，没有时是登录用户）上传的视频，列出标题和播放数。
    */
   public static class SpaceVideosFragment extends BaseListFragment {
      /**
       * Backing list for VideoAdapter; replaced in full on each successful load.
       */
      final List<SpaceVideoEntity> videos = new ArrayList<SpaceVideoEntity>();
      VideoAdapter adapter;
      TextView emptyView;

      @Override
      protected int getLayoutId() {
         return R.layout.space_fragment_videos;
      }

      @Override
      public void initView() {
         ListView listView = (ListView)getContentView().findViewById(R.id.space_video_list);
         emptyView = (TextView)getContentView().findViewById(R.id.space_video_empty);
         // The empty view shows the loading text until the request ends, then the no-video or
         // load-failed text. The list shows it only while videos is empty.
         emptyView.setText(R.string.space_loading);
         listView.setEmptyView(emptyView);
         adapter = new VideoAdapter(this);
         listView.setAdapter(adapter);
         loadVideos();
      }

      /** 空间主人的 uid */
      final String getSpaceUid() {
         // Falls back to the session uid when the host isn't ActivitySecondSpace or its uid is
         // empty, for example when the space was opened by name only.
         if(getHostActivity() instanceof ActivitySecondSpace) {
            String uid = ((ActivitySecondSpace)getHostActivity()).getUid();
            if(!TextUtils.isEmpty(uid)) {
               return uid;
            }
         }
         return UserSession.getUid();
      }

      final void loadVideos() {
         String url = ApiConfig.apiDomain + "v1/users/" + getSpaceUid() + "/videos";
         HttpRequestTask task = new HttpRequestTask(url, new HttpRequestListener() {
            @Override
            public void onSuccess(HttpRequestTask task) {
               // The cast relies on the result class set below. Clearing first makes a reload
               // replace the list rather than append to it.
               videos.clear();
               for(Object item : task.getItems()) {
                  videos.add((SpaceVideoEntity)item);
               }
               adapter.notifyDataSetChanged();
               // Switched only now, so the no-video text appears only after a successful load that
               // returned nothing.
               emptyView.setText(R.string.space_no_video);
            }

            @Override
            public void onFailed(HttpRequestTask task, Exception exception) {
               // On failure the list is left as it was and the empty view reports the failure.
               emptyView.setText(R.string.space_load_failed);
            }
         });
         task.setResultClass(SpaceVideoEntity.class);
         task.start();
      }
   }

   /** 视频列表的一行：标题和播放数 */
   static class VideoAdapter extends BaseAdapter {
      final SpaceVideosFragment fragment;

      VideoAdapter(SpaceVideosFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public int getCount() {
         return fragment.videos.size();
      }

      @Override
      public Object getItem(int position) {
         return fragment.videos.get(position);
      }

      @Override
      public long getItemId(int position) {
         // Item ids are just positions; the list has no stable ids.
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View view = convertView != null ? convertView
               : LayoutInflater.from(parent.getContext()).inflate(R.layout.space_item_video, parent, false);
         SpaceVideoEntity video = fragment.videos.get(position);
         ((TextView)view.findViewById(R.id.space_video_title)).setText(video.getTitle());
         // A video without statistics shows 0 plays.
         int played = video.getStatistics() == null ? 0 : video.getStatistics().getTotal_played();
         ((TextView)view.findViewById(R.id.space_video_played)).setText(
               parent.getContext().getString(R.string.space_video_played, played));
         return view;
      }
   }

   /**
    * 别人空间的视频列表。标题用界面带来的名字，取到空间主人的资料后换成他的昵称，都经
    * TitleListener.updateTitle 交给界面。关注时带的 AddAttentionExtraInfo 放在参数里。
    */
   public static class AttentionListFragment extends SpaceVideosFragment {
      TitleListener titleListener;

      /**
       * extraInfo goes into the arguments Bundle, which Android keeps when it recreates the
       * fragment; getExtraInfo reads it back.
       */
      public static Fragment newInstance(AddAttentionExtraInfo extraInfo) {
         AttentionListFragment fragment = new AttentionListFragment();
         Bundle args = new Bundle();
         args.putSerializable(AddAttentionExtraInfo.ATTENTION_KEY, extraInfo);
         fragment.setArguments(args);
         return fragment;
      }

      public void setTitleListener(TitleListener listener) {
         titleListener = listener;
      }

      /** 关注这个用户时带上的附加信息，没有时为 null */
      public AddAttentionExtraInfo getExtraInfo() {
         // Null when the fragment has no arguments or the key is absent.
         return getArguments() == null ? null
               : (AddAttentionExtraInfo)getArguments().getSerializable(AddAttentionExtraInfo.ATTENTION_KEY);
      }

      @Override
      public void initView() {
         // super.initView sets up the list and starts the video request. The name from the intent
         // is shown right away and may be replaced by the profile nickname when loadProfile
         // returns.
         super.initView();
         if(getHostActivity() instanceof ActivitySecondSpace) {
            String name = ((ActivitySecondSpace)getHostActivity()).getName();
            if(!TextUtils.isEmpty(name) && titleListener != null) {
               titleListener.updateTitle(name);
            }
         }
         loadProfile();
      }

      final void loadProfile() {
         String url = ApiConfig.apiDomain + "v1/users/" + getSpaceUid() + "/profile";
         HttpRequestTask task = new HttpRequestTask(url, new HttpRequestListener() {
            @Override
            public void onSuccess(HttpRequestTask task) {
               // With nothing parsed, the title keeps the intent's name.
               if(task.getItems().isEmpty()) {
                  return;
               }
               SpaceUserInfo info = (SpaceUserInfo)task.getItems().get(0);
               // isAdded stops a late response from changing the title after the fragment has left
               // its activity.
               if(info.getResults() != null && !TextUtils.isEmpty(info.getResults().getNickname())
                     && titleListener != null && isAdded()) {
                  titleListener.updateTitle(info.getResults().getNickname());
               }
            }

            @Override
            public void onFailed(HttpRequestTask task, Exception exception) {
               // 取不到资料时标题保持界面带来的名字
            }
         });
         task.setResultClass(SpaceUserInfo.class);
         task.start();
      }
   }
}
