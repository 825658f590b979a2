/*
 * Shows another user's profile header and a paged, single-column list of that user's uploaded
 * videos. When the view is created it attaches a WebListView adapter and calls refresh. Each
 * onLoadMoreItems then starts two independent requests: one page of COUNT videos at mPageIndex,
 * and the user's info. A flag tracks each request, so the loading view hides only after both
 * finish. Video pages are appended to mUploadedVideos, which feeds the adapter rows. User info
 * fills the list header and sends a title to the host through OnLoadUserInfoListener. Either
 * failure shows the empty view, and tapping its text refreshes the list. The host must be
 * OtherPeopleSpaceActivity, since uid and name come from its getters.
 */
package com.youku.paike.ui.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.R;
import com.youku.paike.domain.details.AddAttentionExtraInfo;
import com.youku.paike.domain.details.OtherUserInfoBean;
import com.youku.paike.domain.details.UploadedVideoPo;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.ui.personal.UploadVideoObject;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

public class OtherPeopleSpaceFragment extends Fragment {
    /**
     * Page size sent with each video request. The adapter's suggestedCount is ignored.
     */
    private static final int COUNT = 10;
    private Activity mActivity;
    private View mFragmentRootView;
    /**
     * The page number is 1-based. It advances only after a page loads successfully and returns to
     * 1 in onClearAllItems.
     */
    private int mPageIndex = 1;
    /**
     * Each instance keeps its own counts. onClearAllItems
     * resets them.
     */
    private int mTotalVideos = 0;
    /**
     * Running sum of each page's getCount. It is compared with mTotalVideos to decide whether
     * another page exists.
     */
    private int mCurrentVideos = 0;
    private OtherPeopleSpaceListView mListView;
    private View mLoadingView;
    private View mEmptyView;
    private WebListView.ListAdapter adapter;
    private UploadedVideoPo mUploadedVideos;
    private String mUid;
    private String mName;
    /**
     * True while the video request is in flight. onLoadSuccessUi hides the loading view only when
     * this flag and isLoadUserInfo are both false.
     */
    private boolean isLoadVideos = false;
    private boolean isLoadUserInfo = false;
    private OtherUserInfoBean mOtherUserInfo;
    private ShareDialog shareDialog;
    /**
     * One holder field is shared by all rows and reassigned on every getItemView call.
     */
    ViewHolder viewHolder;
    /**
     * Set by the host before the fragment is committed. It is null-checked before each use.
     */
    private OnLoadUserInfoListener onLoadUserInfoListener;

    public final static Fragment newInstance(AddAttentionExtraInfo addAttentionExtraInfo) {
        Fragment fragment = new OtherPeopleSpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ADD_FOCUS_TRANS_KEY", addAttentionExtraInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for initData, which casts it to OtherPeopleSpaceActivity to read uid and name.
        mActivity = activity;
    }

    public void setOnLoadUserInfoListener(OnLoadUserInfoListener onLoadUserInfoListener) {
        this.onLoadUserInfoListener = onLoadUserInfoListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        mFragmentRootView = inflater.inflate(R.layout.others__space_fragment_layout, container, false);
        // initView must come first, because initData calls setAdapter and refresh on mListView.
        initView();
        initData();
        return mFragmentRootView;
    }

    private void initView() {
        /**init list view*/
        mListView = (OtherPeopleSpaceListView) mFragmentRootView.findViewById(R.id.listContainer);
        // init builds the list header. updateHeaderView relies on the header views it binds.
        mListView.init();
        /**init loading view*/
        mLoadingView = mFragmentRootView.findViewById(R.id.loading_layout);
        /**init empty view*/
        mEmptyView = mFragmentRootView.findViewById(R.id.empty_layout);
        // Kept hidden until a request fails.
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.empty_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh clears the old items and loads again. The loading view is shown at once.
                mListView.refresh();
                onLoadingdUi();
            }
        });

    }

    private void initData() {
        // get user info
        mUid = ((OtherPeopleSpaceActivity) mActivity).getUid();
        mName = ((OtherPeopleSpaceActivity) mActivity).getName();
        // WebListView drives this adapter. It calls onClearAllItems on refresh and onLoadMoreItems
        // when more rows are wanted, and it learns whether to ask again from notifyLoadingDone.
        adapter = new WebListView.ListAdapter() {
            @Override
            protected void onClearAllItems() {
                // The list is emptied before the reference is dropped, so the next successful page
                // becomes the new list.
                if (mUploadedVideos != null && mUploadedVideos.getVideos() != null) {
                    mUploadedVideos.getVideos().clear();
                    mUploadedVideos = null;
                }
                // The resets make the next load start again from page 1 with zero counts.
                mPageIndex = 1;
                mCurrentVideos = 0;
                mTotalVideos = 0;
            }

            @Override
            protected void onLoadMoreItems(int suggestedCount) {
                // Both flags are raised before either request starts, so a quick reply cannot hide
                // the loading view while the other request is pending.
                isLoadVideos = true;
                isLoadUserInfo = true;
                fetchUploadedVideos();
                // The user info is fetched again with every page, not only the first one.
                fetchUserInfo();

            }

            @Override
            public int getItemCount() {
                // Returns 0 until the first page arrives or after a clear.
                return (mUploadedVideos != null && mUploadedVideos.getVideos() != null) ? mUploadedVideos.getVideos().size() : 0;
            }

            @Override
            public UploadVideoObject getItem(final int i) {
                return mUploadedVideos.getVideos().get(i);
            }

            @Override
            public View getItemView(final int i, View view, ViewGroup viewGroup) {
                // A new row is inflated only when no recycled view is offered. Otherwise the
                // holder is taken from the view's tag.
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.others__space_list_item_view, null);
                    viewHolder = new ViewHolder();

                    viewHolder.mVideoCover = (SimpleDraweeView) view.findViewById(R.id.videoCover);
                    viewHolder.mUserAvatar = (SimpleDraweeView) view.findViewById(R.id.userAvatar);
                    viewHolder.mVideoTitle = (TextView) view.findViewById(R.id.videoTitle);
                    viewHolder.mUserName = (TextView) view.findViewById(R.id.userName);
                    viewHolder.mView_people_num = (TextView) view.findViewById(R.id.view_people_num);
                    viewHolder.mUploadTime = (TextView) view.findViewById(R.id.uploadTime);
                    viewHolder.mVideoDuration = (TextView) view.findViewById(R.id.videoDuration);

                    viewHolder.mReshare_view_layout = (FrameLayout) view.findViewById(R.id.reshare_view_layout);
                    viewHolder.mComment_view_layout = (FrameLayout) view.findViewById(R.id.comment_view_layout);
                    viewHolder.mReshare_view_layout = (FrameLayout) view.findViewById(R.id.reshare_view_layout);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                final UploadVideoObject videoInfo = mUploadedVideos.getVideos().get(i);
                viewHolder.mUserName.setText(mName);
                // The play count is formatted by PKUtils.convertCount and followed by the
                // localized play quantifier.
                viewHolder.mView_people_num.setText(PKUtils.convertCount(videoInfo.getTotal_played()) + getActivity().getResources().getString(R.string.general__quantifier_play));
                viewHolder.mUploadTime.setText(videoInfo.getPublished());
                viewHolder.mVideoTitle.setText(videoInfo.getTitle());
                String l_thumbnail = videoInfo.getBigThumbnail();
                String l_avatar = null;
                // The avatar is set only once user info has arrived. Before that, a recycled row
                // keeps whatever image it showed last.
                if(mOtherUserInfo!=null && mOtherUserInfo.getProfile_image_url()!=null){
                    l_avatar = mOtherUserInfo.getProfile_image_url().getMiddle();
                    // A fixed placeholder string is parsed instead of null, because Uri.parse
                    // rejects null.
                    viewHolder.mUserAvatar.setImageURI(Uri.parse(l_avatar==null?"null":l_avatar));
                }
                viewHolder.mVideoCover.setImageURI(Uri.parse(l_thumbnail==null?"null":l_thumbnail));
                viewHolder.mVideoDuration.setText(PKUtils.formatDurationToString(videoInfo.getDuration()));
                // The listeners are rebound on every call, so a recycled row acts on the video it
                // shows now.
                viewHolder.mVideoCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PKUtils.go2Player(getContext(), videoInfo.getId());
                    }
                });
                viewHolder.mComment_view_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PKUtils.go2Player(getContext(), videoInfo.getId());
                    }
                });
                viewHolder.mReshare_view_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog(videoInfo);
                    }
                });
                return view;
            }
        };
        mListView.setAdapter(adapter);
        mListView.refresh();
    }

    /**
     * Runs in parallel with fetchUploadedVideos. Each callback clears isLoadUserInfo before
     * updating the UI.
     */
    private void fetchUserInfo() {
        YKWebStore.get().FetchUserInfo(mUid, new ApiWebQueryHandler<OtherUserInfoBean>() {
            @Override
            public void onWebQueryError(String reason) {
                isLoadUserInfo = false;
                onLoadFailedUi();
                // getActivity is checked because the reply can arrive after the fragment has
                // detached.
                if(onLoadUserInfoListener!=null && getActivity()!=null){
                    onLoadUserInfoListener.onLoadComplete(getActivity().getResources().getString(R.string.others__space_unknown_user));
                }
            }

            @Override
            public void onWebQueryOk(final OtherUserInfoBean otherUserInfoBean, boolean b) {
                mOtherUserInfo = otherUserInfoBean;
                if (onLoadUserInfoListener != null && getActivity() != null) {
                    // The title is sent as the user's name plus the same suffix the activity uses.
                    onLoadUserInfoListener.onLoadComplete(otherUserInfoBean.getName() + getResources().getString(R.string.others__space_title_suffix));
                }
                mListView.updateHeaderView(otherUserInfoBean);
                isLoadUserInfo = false;
                onLoadSuccessUi();
            }
        });
    }

    /**
     * Requests page mPageIndex with COUNT items. Both callbacks funnel into
     * onFetchUploadVideosDone.
     */
    private void fetchUploadedVideos() {
        YKWebStore.get().FetchOthersUploadVideo(mUid, mPageIndex, COUNT, new ApiWebQueryHandler<UploadedVideoPo>() {
            @Override
            public void onWebQueryError(String reason) {
                isLoadVideos = false;
                // A null page signals failure to onFetchUploadVideosDone.
                onFetchUploadVideosDone(null, false);
                Logger.d("OtherPeopleSpaceFragment", "onFetchOthersUploadVideoError: " + reason);
            }

            @Override
            public void onWebQueryOk(UploadedVideoPo uploadedVideos, boolean b) {
                Logger.d("OtherPeopleSpaceFragment", "onFetchOthersUploadVideoOK");
                isLoadVideos = false;
                mCurrentVideos += uploadedVideos.getCount();
                mTotalVideos = uploadedVideos.getTotal();

                // hasMore example with a total of 25 and pages of 10: the running count goes 10,
                // 20, 25, so the third page reports false.
                onFetchUploadVideosDone(uploadedVideos, mTotalVideos > mCurrentVideos);
            }
        });
    }

    /**
     * On failure, paging is reported as finished and the empty view is shown. On success, the page
     * is appended to the existing list, or adopted as the list if none exists, and the page index
     * is advanced.
     */
    private void onFetchUploadVideosDone(UploadedVideoPo uploadedVideoPo, boolean hasMore) {
        if(uploadedVideoPo == null) {
            adapter.notifyLoadingDone(false);
            onLoadFailedUi();
        } else {
            if(mUploadedVideos != null && mUploadedVideos.getVideos() != null) {
                mUploadedVideos.getVideos().addAll(uploadedVideoPo.getVideos());
            } else {
                mUploadedVideos = uploadedVideoPo;
            }

            ++mPageIndex;
            adapter.notifyLoadingDone(hasMore);
            onLoadSuccessUi();
        }
    }

    private void onLoadingdUi() {
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

    }

    private void onLoadSuccessUi() {
        // Hides the loading and empty views only after both requests have finished.
        if (!isLoadVideos && !isLoadUserInfo) {
            mLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void onLoadFailedUi() {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private RelativeLayout mVideo_info_layout;
        private SimpleDraweeView mVideoCover;
        private SimpleDraweeView mUserAvatar;
        private TextView mVideoTitle;
        private TextView mUserName;
        private TextView mView_people_num;
        private TextView mUploadTime;
        private TextView mVideoDuration;
        private ImageView mComment_view;
        private TextView mDivider;
        private FrameLayout mComment_view_layout;
        private FrameLayout mReshare_view_layout;
    }

    /**
     * Receives complete title text, not just the user's name.
     */
    public interface OnLoadUserInfoListener {
        void onLoadComplete(String name);
    }

    private void showShareDialog(UploadVideoObject po) {
        // the dialog is built per video so it always shares the clicked one
        shareDialog = new ShareDialog(getContext(), po.getTitle(), po.getId(), po.getBigThumbnail());
        shareDialog.show();
    }

}
