/*
 * Shows the search results for a keyword taken from the launching intent, with a panel of sort and
 * time filters that opens and closes with an animation. onCreate loads the count label strings,
 * wires views and listeners in initView, then starts the first fetch in initData, so the finish
 * listener is in place before any result can arrive. Choosing a filter option updates sortState or
 * timeState and orderField, restyles the option views, and calls filterVideos, which pushes the
 * order field and day limit into the list and refreshes it. ChangeYSizeAnimation moves the panel
 * between zero and its measured height and margins. collapse restores the original layout values
 * so the next expand can read them again.
 */
package com.youku.paike.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.utils.PKUtils;

import java.lang.reflect.Method;

public class VideoSearchedActivity extends Activity {
    /**
     * Sort option ids used only as switch keys for sortState; each pairs with one SORT_BY value in
     * the click handler.
     */
    private static final int MOST_RELATIVED = 0;
    private static final int MOST_PLAY = 2;
    private static final int MOST_COMMENT = 3;
    private static final int MOST_FAV = 4;
    private static final int MOST_LATEST = 5;
    /**
     * Order field sent for relevance sorting; it is the literal string, not a Java null.
     */
    private static final String SORT_BY_NULL = "null";
    private static final String SORT_BY_PV = "total_pv";
    private static final String SORT_BY_COMMENTS = "total_comment";
    private static final String SORT_BY_COLLECTIONS = "total_fav";
    private static final String SORT_BY_CREATE_TIME = "createtime";
    /**
     * Day counts passed straight to setLimitDate. 0 stands for no time limit and matches the
     * list's own default.
     */
    private static final int ONE_DAY = 1;
    private static final int ONE_WEEK = 7;
    private static final int TIME_NO_LIMIT = 0;

    /**
     * Tracks the panel state, because the view's visibility changes only when the collapse
     * animation ends. It is flipped right after an animation is started, so a second tap during an
     * animation reverses it.
     */
    private boolean isFilterLayoutExpanded = false;
    private View text_none_fetch_data_tip;
    private TextView noDataTextView;
    private TextView title;
    private ProgressBar progress_load;
    private SearchedVideoListView mSearchedVideoListView;
    private String videoSearchKeyWord;
    private TextView searchResultText;
    private String founded;
    private String videos;
    private TextView filterText;

    // filter fields
    private TextView relativedText;
    private TextView playText;
    private TextView commentText;
    private TextView favText;
    private TextView publishTimeText;
    private TextView timeNoLimit;
    private TextView timeOneDay;
    private TextView timeOneWeek;
    private RelativeLayout rightTopLayout;
    private RelativeLayout filterLayout;

    /**
     * Current selections; initView styles the option views from these before the first fetch.
     */
    private int sortState = MOST_RELATIVED;
    private int timeState = TIME_NO_LIMIT;

    // default sort by relative.
    private String orderField = SORT_BY_NULL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title is turned off before setContentView, as Android requires
        // requestWindowFeature to run before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search__video_searched_activity_layout);
        // Prefix and suffix wrapped around the formatted count in the result text.
        founded = getResources().getString(R.string.search__founded);
        videos = getResources().getString(R.string.search__videos);
        initView();
        initData();
    }

    private void initView() {
        // The keyword comes from the HOT_VIDEO_KEY_WORD extra and also serves as the screen title.
        videoSearchKeyWord = getIntent().getStringExtra("HOT_VIDEO_KEY_WORD");
        text_none_fetch_data_tip = (View)findViewById(R.id.text_none_fetch_data_tip);
        noDataTextView = (TextView) text_none_fetch_data_tip.findViewById(R.id.empty_text);
        mSearchedVideoListView = (SearchedVideoListView) findViewById(R.id.searched_video_list);
        progress_load = (ProgressBar) findViewById(R.id.progress_load);
        title = (TextView) findViewById(R.id.left_top);
        title.setText(videoSearchKeyWord);
        searchResultText = (TextView) findViewById(R.id.search_result_text);

        progress_load = (ProgressBar) findViewById(R.id.progress_load);

        filterText = (TextView) findViewById(R.id.right_top);
        filterText.setText(getResources().getString(R.string.search__filter));
        rightTopLayout = (RelativeLayout) findViewById(R.id.right_top_layout);
        filterLayout = (RelativeLayout) findViewById(R.id.search_filter_layout);
        relativedText = (TextView) findViewById(R.id.text_relatived);
        playText = (TextView) findViewById(R.id.text_play);
        commentText = (TextView) findViewById(R.id.text_comments);
        favText = (TextView) findViewById(R.id.text_fav);
        publishTimeText = (TextView) findViewById(R.id.text_publishtime);
        timeNoLimit = (TextView) findViewById(R.id.text_any_time);
        timeOneDay = (TextView) findViewById(R.id.text_one_day);
        timeOneWeek = (TextView) findViewById(R.id.text_one_week);

        // Listeners are set before styling and before initData, so the list's finish listener
        // exists when refresh starts.
        setListener();
        changeFilterTextBg();
    }

    private void initData() {
        // No limit date is set here. The list keeps its default of 0, which matches the initial
        // TIME_NO_LIMIT state.
        mSearchedVideoListView.setKeyWord(videoSearchKeyWord);
        mSearchedVideoListView.setOrderField(orderField);
        mSearchedVideoListView.refresh();
    }

    private void setListener() {
        mSearchedVideoListView.setmOnSearchFinishedListener(new SearchedVideoListView.OnSearchFinishedListener() {
            @Override
            public void onFinish(int videoSize) {
                // Joins the prefix, the count as formatted by PKUtils.convertCount, and the
                // suffix; a failed search shows a count of 0.
                searchResultText.setText(founded + PKUtils.convertCount(videoSize) + videos);
            }
        });
        rightTopLayout.setOnClickListener(onClickListener);
        relativedText.setOnClickListener(onClickListener);
        playText.setOnClickListener(onClickListener);
        commentText.setOnClickListener(onClickListener);
        favText.setOnClickListener(onClickListener);
        publishTimeText.setOnClickListener(onClickListener);
        timeNoLimit.setOnClickListener(onClickListener);
        timeOneDay.setOnClickListener(onClickListener);
        timeOneWeek.setOnClickListener(onClickListener);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    private void filterVideos() {
        // The searching text stays until the list's finish listener replaces it with the new
        // count.
        searchResultText.setText(getResources().getString(R.string.search__searching));
        // Both the order field and the day limit are pushed each time because either may have
        // changed, then refresh starts a new query with them.
        mSearchedVideoListView.setOrderField(orderField);
        mSearchedVideoListView.setLimitDate(timeState);
        mSearchedVideoListView.refresh();
    }

    final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sort and time options are independent. Each branch acts only when the tapped option
            // differs from the current one, so tapping the selected option neither restyles nor
            // re-queries.
            switch (view.getId()) {
                case R.id.right_top_layout:
                    // Toggles the filter panel; the state flag is flipped only after the animation
                    // has been started.
                    if (isFilterLayoutExpanded) {
                        collapse(filterLayout);
                        isFilterLayoutExpanded = false;
                    } else {
                        expandFilterLayout();
                        isFilterLayoutExpanded = true;
                    }
                    break;
                case R.id.text_relatived:
                    if (sortState != MOST_RELATIVED) {
                        sortState = MOST_RELATIVED;
                        orderField = SORT_BY_NULL;
                        changeSortFilterTextBg();
                        filterVideos();
                    }
                    break;
                case R.id.text_play:
                    if (sortState != MOST_PLAY) {
                        sortState = MOST_PLAY;
                        orderField = SORT_BY_PV;
                        changeSortFilterTextBg();
                        filterVideos();
                    }
                    break;
                case R.id.text_comments:
                    if (sortState != MOST_COMMENT) {
                        sortState = MOST_COMMENT;
                        orderField = SORT_BY_COMMENTS;
                        changeSortFilterTextBg();
                        filterVideos();
                    }
                    break;
                case R.id.text_fav:
                    if (sortState != MOST_FAV) {
                        sortState = MOST_FAV;
                        orderField = SORT_BY_COLLECTIONS;
                        changeSortFilterTextBg();
                        filterVideos();
                    }
                    break;
                case R.id.text_publishtime:
                    if (sortState != MOST_LATEST) {
                        sortState = MOST_LATEST;
                        orderField = SORT_BY_CREATE_TIME;
                        changeSortFilterTextBg();
                        filterVideos();
                    }
                    break;
                case R.id.text_any_time:
                    if (timeState != TIME_NO_LIMIT) {
                        timeState = TIME_NO_LIMIT;
                        changeTimeFilterTextBg();
                        filterVideos();
                    }
                    break;
                case R.id.text_one_day:
                    if (timeState != ONE_DAY) {
                        timeState = ONE_DAY;
                        changeTimeFilterTextBg();
                        filterVideos();
                    }
                    break;
                case R.id.text_one_week:
                    if (timeState != ONE_WEEK) {
                        timeState = ONE_WEEK;
                        changeTimeFilterTextBg();
                        filterVideos();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void changeFilterTextBg() {
        // Styles both option groups from the current state; it is called once, at setup.
        changeSortFilterTextBg();
        changeTimeFilterTextBg();
    }

    private void changeSortFilterTextBg() {
        // All sort options are reset to unselected first, so only the current option ends up
        // selected in white.
        setAllSortFilterTextDefault();
        switch (sortState) {
            case MOST_RELATIVED:
                relativedText.setSelected(true);
                relativedText.setTextColor(0xffffffff);
                break;
            case MOST_PLAY:
                playText.setSelected(true);
                playText.setTextColor(0xffffffff);
                break;
            case MOST_COMMENT:
                commentText.setSelected(true);
                commentText.setTextColor(0xffffffff);
                break;
            case MOST_FAV:
                favText.setSelected(true);
                favText.setTextColor(0xffffffff);
                break;
            case MOST_LATEST:
                publishTimeText.setSelected(true);
                publishTimeText.setTextColor(0xffffffff);
                break;
            default:
                break;
        }
    }

    private void setAllSortFilterTextDefault() {
        relativedText.setSelected(false);
        // 0xff242424 is opaque dark grey and 0xffffffff is opaque white, both in ARGB.
        relativedText.setTextColor(0xff242424);
        playText.setSelected(false);
        playText.setTextColor(0xff242424);
        commentText.setSelected(false);
        commentText.setTextColor(0xff242424);
        favText.setSelected(false);
        favText.setTextColor(0xff242424);
        publishTimeText.setSelected(false);
        publishTimeText.setTextColor(0xff242424);
    }

    private void changeTimeFilterTextBg() {
        // Each case sets all three time options explicitly; a state outside the three leaves their
        // styles unchanged.
        switch (timeState) {
            case ONE_DAY:
                timeNoLimit.setSelected(false);
                timeNoLimit.setTextColor(0xff242424);
                timeOneDay.setSelected(true);
                timeOneDay.setTextColor(0xffffffff);
                timeOneWeek.setSelected(false);
                timeOneWeek.setTextColor(0xff242424);
                break;
            case ONE_WEEK:
                timeNoLimit.setSelected(false);
                timeNoLimit.setTextColor(0xff242424);
                timeOneDay.setSelected(false);
                timeOneDay.setTextColor(0xff242424);
                timeOneWeek.setSelected(true);
                timeOneWeek.setTextColor(0xffffffff);
                break;
            case TIME_NO_LIMIT:
                timeNoLimit.setSelected(true);
                timeNoLimit.setTextColor(0xffffffff);
                timeOneDay.setSelected(false);
                timeOneDay.setTextColor(0xff242424);
                timeOneWeek.setSelected(false);
                timeOneWeek.setTextColor(0xff242424);
                break;
            default:
                break;
        }
    }

    private void expandFilterLayout() {
        // The panel is made visible before animating, because collapse leaves it GONE.
        filterLayout.setVisibility(View.VISIBLE);
        expand(filterLayout);
    }

    private void collapse(View v) {
        // Target of the collapse: zero height and zero top and bottom margins.
        ChangeYSizeAnimation.MarginSpec marginSpec = new ChangeYSizeAnimation.MarginSpec(0,0);
        ChangeYSizeAnimation.HeightSpec heightSpec = new ChangeYSizeAnimation.HeightSpec(0);

        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // The current height and margins are saved and put back when the animation ends. expand
        // reads lp.height as the layout mode and the margins as its targets, so without the
        // restore a second expand would see zeros.
        final int restoreHeight = lp.height;
        final int restoreTopMargin = lp.topMargin;
        final int restoreBottomMargin = lp.bottomMargin;

        Interpolator interpolator= new AccelerateDecelerateInterpolator();
        ChangeYSizeAnimation anim = new ChangeYSizeAnimation(v , heightSpec , marginSpec);

        anim.setInterpolator(interpolator);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the panel first and then restores the layout values, so the restored size
                // is not laid out while the view is GONE.
                v.setVisibility(View.GONE);
                lp.height = restoreHeight;
                lp.topMargin = restoreTopMargin;
                lp.bottomMargin = restoreBottomMargin;
            }
        });
        v.startAnimation(anim);
    }

    private void expand(View v) {
        Interpolator interpolator= new AccelerateDecelerateInterpolator();

        final ViewGroup.MarginLayoutParams  lp =
                (ViewGroup.MarginLayoutParams ) v.getLayoutParams();

        // initialHeight may be a layout constant such as MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // rather than pixels; getHeightSpec uses it to pick the spec.
        final int initialHeight = lp.height;
        final int targetHeight = getTargetHeight(v);

        // Height and margins are zeroed so the panel starts from nothing. This happens only after
        // their values were read as the animation targets.
        lp.height = 0;

        final int targetTopMargin =lp.topMargin;
        final int targetBottomMargin = lp.bottomMargin;

        lp.topMargin = 0;
        lp.bottomMargin = 0;

        ChangeYSizeAnimation.MarginSpec marginSpec = new ChangeYSizeAnimation.MarginSpec(targetTopMargin, targetBottomMargin);

        ChangeYSizeAnimation.HeightSpec heightSpec = getHeightSpec(initialHeight, targetHeight);

        ChangeYSizeAnimation anim = new ChangeYSizeAnimation(v , heightSpec , marginSpec);
        anim.setInterpolator(interpolator);
        anim.setDuration(300);

        v.startAnimation(anim);
    }

    private ChangeYSizeAnimation.HeightSpec getHeightSpec(int initialHeight, int targetHeight) {
        // Picks the spec by the panel's original layout mode and always gives it the measured
        // pixel height. For example, WRAP_CONTENT with a measured 240 yields
        // WrapContentHeightSpec(240).
        if (initialHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            return new ChangeYSizeAnimation.MatchParentHeightSpec(targetHeight);
        } else if (initialHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return new ChangeYSizeAnimation.WrapContentHeightSpec(targetHeight);
        } else {
            return new ChangeYSizeAnimation.HeightSpec(targetHeight);
        }
    }
    /**
     * Measures the panel's natural height. It calls the view's onMeasure through reflection, with
     * width at most the parent's measured width and height unspecified, then reads
     * getMeasuredHeight.
     */
    private int getTargetHeight(View v) {
        int targetHeight = -1;
        try {
            // getDeclaredMethod searches only the runtime class itself, so this works only when
            // that class declares onMeasure; otherwise the exception is caught.
            Method m = v.getClass().getDeclaredMethod("onMeasure",
                    int.class, int.class);
            m.setAccessible(true);
            m.invoke(
                    v,
                    View.MeasureSpec.makeMeasureSpec(
                            ((View)v.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED
                    )
            );
        } catch (Exception e)  {
            // fall back to the last measured height
        } finally {
            // The finally block runs on both paths, so the -1 initial value never reaches the
            // caller.
            targetHeight = v.getMeasuredHeight();
        }
        return targetHeight;
    }
}
