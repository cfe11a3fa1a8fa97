/*
 * Shows the current user's groups in a pull-to-refresh list and keeps that list in step with group
 * broadcasts sent from elsewhere in the app. onViewCreated sets up the shared image loader, binds
 * the views, builds the GroupAdapter, wires the all-groups row, creates the AllGroupPresenter with
 * this fragment as its view and registers a receiver. onStart then reloads the list each time the
 * fragment starts, with the spinner covering the content until the adapter reports back. Rename,
 * quit and refresh broadcasts hand the adapter's list to the presenter to change in place.
 * onDestroyView resets the presenter and unregisters the receiver, so it must stay paired with the
 * registration in onViewCreated.
 */
package com.app.pinealgland.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.AllGroupActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.adapter.GroupAdapter;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.activity.presender.AllGroupPresenter;
import com.app.pinealgland.activity.view.IAllGroupView;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.entity.GroupEntity;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

public class GroupFragment extends BaseFragment implements IAllGroupView {
    private LinearLayout llContent;
    private ProgressBar pbLoading;

    private RelativeLayout searchArea;
    private PullToRefreshListView ptrListView;
    private AllGroupPresenter mPresenter;
    private GroupAdapter adapter;
    private RelativeLayout rlAllGroup;
    private TextView nameLabelAllGroup;
    private TextView msgLabelAllGroup;
    private XCRoundRectImageView thumbAllGroup;
    private GroupBoardCast groupBoardCast;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null root, the layout params on the root element of the layout are not resolved
        // against a container.
        return inflater.inflate(R.layout.fragment_songyu_group, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView finds every child through mView, so this must be set before initView runs.
        mView = view;
        // This must come before initView, which displays the all-groups thumbnail through the
        // singleton ImageLoader and needs it initialised first.
        initImageLoader(getActivity());
        initView();
        initPtrListView();
        setListener();
        // The presenter is created before the receiver is registered, so a broadcast handled by
        // GroupBoardCast always finds mPresenter set.
        mPresenter = new AllGroupPresenter(this);
        registerGroupRefreshBoradcast();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, including on return from AllGroupActivity or ChatActivity.
        queryData();
    }

    private void queryData() {
        hideContent();
        // The spinner hides the content and the refresh header shows, until mQueryCallback undoes
        // both when the adapter reload finishes.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.reset();
        getActivity().unregisterReceiver(groupBoardCast);
    }

    private void setListener() {
        rlAllGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "N_Message_Allgroups");
                startActivity(new Intent(getActivity(), AllGroupActivity.class));
            }
        });
    }

    private void initPtrListView() {
        // Page size 200, so one request normally covers the whole group list.
        adapter = new GroupAdapter(getActivity(), 200);
        ptrListView.setAdapter(adapter);
    }


    private void initView() {
        pbLoading = (ProgressBar) mView.findViewById(R.id.loadingBar);
        llContent = (LinearLayout) mView.findViewById(R.id.ll_content);
        ptrListView = (PullToRefreshListView) mView.findViewById(R.id.ptrListView);
        searchArea = (RelativeLayout) mView.findViewById(R.id.searchArea);
        rlAllGroup = (RelativeLayout) mView.findViewById(R.id.rl_all_group);
        nameLabelAllGroup = (TextView) mView.findViewById(R.id.nameLabel_all_group);
        msgLabelAllGroup = (TextView) mView.findViewById(R.id.msgLabel_all_group);
        thumbAllGroup = (XCRoundRectImageView) mView.findViewById(R.id.thumb_all_group);

        ImageLoader.getInstance().displayImage("http://www.app-server.example/image/group_type_all.png", thumbAllGroup);
    }

    private void initImageLoader(Context context) {
        // RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888, and the default options
        // keep bitmaps only in the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)                            // 设置下载的图片是否缓存在SD卡中
                .cacheInMemory(false)                            // 设置下载的图片是否缓存在内存中
                .bitmapConfig(Bitmap.Config.RGB_565)            //设置图片的解码类型
                .build();                                        //构建完成

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(2 * 1024 * 1024)// 2Mb
                .build();


        ImageLoader.getInstance().init(configuration);
    }

    public void registerGroupRefreshBoradcast() {
        IntentFilter intentFilter = new IntentFilter();
        groupBoardCast = new GroupBoardCast();
        intentFilter.addAction("refresh_group");
        intentFilter.addAction("renameGroup");
        intentFilter.addAction("quitGroup");
        getActivity().registerReceiver(groupBoardCast, intentFilter);
    }

    /**
     * Success and failure do the same thing, so the spinner never stays up once a query ends; the
     * size and the message are not used.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int size) {
            showContent();
            ptrListView.onRefreshComplete();
        }


        @Override
        public void onDataQueryFail(String msg) {
            showContent();
            ptrListView.onRefreshComplete();
        }
    };

    /**
     * 显示内容
     */
    private void showContent() {
        pbLoading.setVisibility(View.INVISIBLE);
        llContent.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏内容
     */
    private void hideContent() {
        pbLoading.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTips(String text) {

    }

    @Override
    public void toChatActivity(String id, String groupName, String isBlocking) {
        // Opens the chat in group mode, passing the group id under the "uid" extra and isBlocking
        // as a string.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("uid", id);
        intent.putExtra("groupName", groupName);
        intent.putExtra("chatType", ChatPresenter.CHATTYPE_GROUP);
        intent.putExtra("isBlocking", isBlocking);
        startActivity(intent);
    }

    @Override
    public void showApplyDialog(GroupEntity groupEntity) {

    }

    @Override
    public void showBuyDialog(GroupEntity groupEntity) {

    }

    @Override
    public void toPayWayActivity(Intent intent) {

    }

    @Override
    public void refreshGroupList() {
        // The presenter updates the adapter's data first; notifyDataSetChanged then redraws the
        // rows from it.
        mPresenter.updateGroupList(adapter);
        adapter.notifyDataSetChanged();
    }

    class GroupBoardCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each intent carries one action, so at most one of these three branches runs.
            if (intent.getAction().equals("refresh_group")) {
                refreshGroupList();
            }
            if (intent.getAction().equals("renameGroup")) {
                // The adapter's own list is passed, so the presenter changes the rows in place
                // using the "renameGroup" and "name" extras.
                mPresenter.refreshGroupInfo(adapter.getList(), intent.getStringExtra("renameGroup"), intent.getStringExtra("name"));
            }
            if (intent.getAction().equals("quitGroup")) {
                String groupNo = intent.getStringExtra("deleteGroupNo");
                // The group to remove is identified by the "deleteGroupNo" extra.
                mPresenter.deleteSuccess(groupNo, adapter.getList());
            }
        }
    }

}
