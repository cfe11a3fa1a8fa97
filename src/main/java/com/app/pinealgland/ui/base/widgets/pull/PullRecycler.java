/*
 * Wraps a RecyclerView in a SuperSwipeRefreshLayout and reports both pull-down refresh and
 * scroll-triggered load more through one OnRecycleRefreshListener. mCurrentState records which of
 * the two is running. A downward scroll near the end starts load more only while idle. When its
 * data arrives, the owner calls onRefreshCompleted, which undoes the matching UI (spinner, or
 * adapter footer) and returns to idle. The swipe layout calls back into this view's
 * OnPullRefreshListener methods, which also switch the header between a frame animation and a
 * static image. Set the layout manager before the adapter, and set both adapter and listener
 * before any refresh or scroll fires.
 */
package com.app.pinealgland.ui.base.widgets.pull;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.ui.base.widgets.pull.layoutmanager.ILayoutManager;

/**
 * Description This layout was consisted by two parts
 * One of them is Recycler View which is used to show the list data;
 * the other one is SuperSwipeRefreshLayout which is used to implement of
 * pull down to refresh
 */
public class PullRecycler extends FrameLayout implements SuperSwipeRefreshLayout.OnPullRefreshListener{


    /**
     *
     *          Property
     *
     */

    public static final int ACTION_IDIE = 0;
    public static final int ACTION_PULL_TO_REFRESH = 1;
    public static final int ACTION_LOAD_MORE_REFRESH = 2;

    /**
     * Only one action runs at a time: load more starts only from ACTION_IDIE, and
     * onRefreshCompleted always returns here.
     */
    private int mCurrentState = ACTION_IDIE;

    private SuperSwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mRecycleView;

    /**
     * Load more fires once fewer than this many items remain past the last visible position.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private OnRecycleRefreshListener listener;

    private ILayoutManager mLayoutManager;

    private BaseListAdapter adapter;

    private boolean isLoadMoreEnabled = false;

    /**
     * Kept so onRefreshCompleted re-enables pulling after a load more only if the owner allows it.
     */
    private boolean isPullToRefreshEnable = true;

    /**
     * When false, setRefreshing skips the posted spinner and runs the refresh path straight away.
     */
    private boolean isPullToRefreshAnimationEnable = true;

    private ImageView animView;

    private TextView animTV;

    /**
     * annimation text
     */
    private static String randomRefershTitle[] ={
            "谈心事，说坎坷，一上松果没困惑",
             "聊天安全有保障，内心秘密与人说",
             "松果智慧集高手，解决问题办法多",
            "随时随地发心情，众人指点解心锁",
            "公开课里淘干货，知识经验收益多",
            "互相交流关心事，畅所欲言在松果",
            "买卖知识和经验，松果智慧有收获",
            "文章电台齐分享，提高格调选松果",
            "别人智慧为你用，选择松果不会错",
            "千言万语一句话，上松果，没困惑",
    };


    /**
     * Set by onRefresh and cleared by onPullEnable, so a new header title is picked at most once
     * per refresh cycle; volatile makes writes visible across threads.
     */
    private volatile boolean flag = true;



    /**
     *
     *          Constructor
     *
     */

    public PullRecycler(Context context){
        super(context);
        setUpView();
    }

    public PullRecycler(Context context, AttributeSet attrs){
        super(context, attrs);
        setUpView();
    }

    public PullRecycler(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setUpView();
    }


    /**
     *
     *          Setup View
     *
     */
    private void setUpView(){
        // Inflating with attachToRoot true adds the layout as this frame's child, so the
        // findViewById calls below can reach its views.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_pull_to_refresh, this, true);

        mSwipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // attachToRoot is false because the swipe layout takes the header through setHeaderView
        // instead.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.widget_pull_to_refresh_header, mSwipeRefreshLayout, false);
        mSwipeRefreshLayout.setHeaderView(headerView);
        animView = (ImageView) headerView.findViewById(R.id.header_content_image);
        animTV = (TextView) headerView.findViewById(R.id.header_title_tv);
        // Pull events from the swipe layout come back to this view's onRefresh and onPullEnable.
        mSwipeRefreshLayout.setOnPullRefreshListener(this);

        //初始化刷新列表
        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the list scrolled toward its end; the idle check stops a second
                // load more, or one during a pull refresh, from starting.
                if (dy > 0 && mCurrentState == ACTION_IDIE && isLoadMoreEnabled) {

                    if(checkIfNeedLoadMore()){
                        // State is set before notifying, so later scroll events skip this block;
                        // disabling the swipe layout blocks a pull refresh until
                        // onRefreshCompleted.
                        mCurrentState = ACTION_LOAD_MORE_REFRESH;
                        adapter.onLoadMoreStateChange(true);
                        mSwipeRefreshLayout.setEnabled(false);
                        listener.onRefresh(ACTION_LOAD_MORE_REFRESH);
                    }
                }
            }
        });
    }

    public void setLayoutManager(ILayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
        // Must run before setAdapter and before any scrolling, since both use mLayoutManager.
        mRecycleView.setLayoutManager(mLayoutManager.getLayoutManeger());
    }

    /**
     *          Setting Method
     */


    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        if(null != itemDecoration) {
            mRecycleView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Enable Load More Feature
     * @param enable
     */
    public void enableLoadMore(boolean enable){
        this.isLoadMoreEnabled = enable;
    }

    /**
     * Set enable to pull down resresh recycler list
     * @param enable
     */
    public void enablePullToRefresh(boolean enable){
        // The stored value also decides whether pulling is re-enabled after a load more finishes.
        this.isPullToRefreshEnable = enable;
        mSwipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Set enable of animation of refresh header
     * @param isLoading
     */
    public void setRefreshAnimation(boolean isLoading){
        this.isPullToRefreshAnimationEnable = isLoading;
    }

    /**
     * If call this method when view created, you need to
     * call after post Runnable is finished, or
     * it will not do refresh
     */
    public void setRefreshing(){

        // Posting defers the spinner, header animation and listener call to the swipe layout's
        // message queue, which lets a call made during view creation run after layout.
        if(isPullToRefreshAnimationEnable) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    onPullEnable(true);
                    onRefresh();
                }
            });
        } else {
            // Without the animation the spinner is never shown, and the listener is called
            // synchronously.
            onPullEnable(true);
            onRefresh();
        }
    }

    /**
     *
     * @param adapter the implement of BaseListAdapter
     */
    public void setAdapter(BaseListAdapter adapter){
        this.adapter = adapter;
        mRecycleView.setAdapter(adapter);
        // Needs setLayoutManager to have run first, or mLayoutManager is null here.
        mLayoutManager.setUpAdapter(adapter);
    }

    /**
     * @param listener is This PullRecycler need to be implement
     */
    public void setRefreshListener(OnRecycleRefreshListener listener){

        this.listener = listener;
    }

    private boolean checkIfNeedLoadMore() {

        int lastVisibleItemPosition = mLayoutManager.findLastVisiblePosition();
        int totalCount = mLayoutManager.getLayoutManeger().getItemCount();

        // Example: 20 items with last visible position 16 gives 4, which triggers; position 15
        // gives 5, which does not.
        if (totalCount - lastVisibleItemPosition < VISIBLE_THRESHOLD) {

            return true;
        }

        return false;
    }



    /**************************************Implement of OnPullRefreshListener**********************************/

    @Override
    public void onRefresh() {
        // Overwrites any current state. A load more still in progress is ended first, which hides
        // its footer and restores pulling.
        if (mCurrentState == PullRecycler.ACTION_LOAD_MORE_REFRESH) {
            onRefreshCompleted();
        }
        // Re-arms the title pick, so the next onPullEnable shows a fresh line.
        flag = true;
        mCurrentState = PullRecycler.ACTION_PULL_TO_REFRESH;
        listener.onRefresh(PullRecycler.ACTION_PULL_TO_REFRESH);
    }

    @Override
    public void onPullDistance(int distance) {

    }

    @Override
    public void onPullEnable(boolean enable) {
        // Math.random is below 1, so the index runs from 0 to length-1; with 10 titles and 0.37 it
        // is 3.
        if(flag) {
            // 随便取一条刷新title显示
            animTV.setText(randomRefershTitle[(int) (Math.random() * randomRefershTitle.length)]);
            flag = false;
        }
        if(enable){
            // The image is cleared so it does not sit over the animation set as background.
            animView.setImageDrawable(null);
            animView.setBackgroundResource(R.drawable.animation_pull_to_refresh);
            // The cast needs the background to be an AnimationDrawable, and start is required for
            // its frames to play.
            AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
            // Null when the background was already removed, such as on a second disable in a row.
            if(animationDrawable!=null) {
                animationDrawable.stop();
                animView.setBackgroundDrawable(null);
            }
            animView.setImageDrawable(getResources().getDrawable(R.drawable.pull_refresh_header_img));
        }
    }

    /**
     * Manual Method
     */
    public void onRefreshCompleted(){
        // Each state undoes only what its own start changed: the pull spinner, or the adapter
        // footer and the disabled swipe layout.
        switch (mCurrentState){
            case PullRecycler.ACTION_PULL_TO_REFRESH:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case PullRecycler.ACTION_LOAD_MORE_REFRESH:
                adapter.onLoadMoreStateChange(false);
                if (isPullToRefreshEnable) mSwipeRefreshLayout.setEnabled(true);
                break;
            case PullRecycler.ACTION_IDIE:
            default:
                break;
        }

        // Reset even when idle, so extra calls do nothing more.
        mCurrentState = ACTION_IDIE;

    }

    /**
     * This Interface is for listening events if the recycler-list
     * need to be refresh
     */
    public interface OnRecycleRefreshListener{
        void onRefresh(int action);
    }

    /**
     * Static, so it replaces the titles for every PullRecycler; onPullEnable indexes into it, so
     * it must not be empty.
     */
    public static void setRandomRefershTitle(String[] randomRefershTitle) {
        PullRecycler.randomRefershTitle = randomRefershTitle;
    }

    public void smoothToBottom(){
        // Targets the last adapter position, so an adapter must already be set.
        mRecycleView.smoothScrollToPosition(mRecycleView.getAdapter().getItemCount()-1);
    }
}
