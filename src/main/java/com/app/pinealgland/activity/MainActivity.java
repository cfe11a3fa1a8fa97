/*
 * Hosts the bottom-bar tabs, swapping lazily created fragments in one content area, and passes
 * chat and app events on to them. Checking a radio button in mRadioGroup calls checkFragment. The
 * first time, that adds the fragment; after that it only hides all known fragments and shows the
 * chosen one. MainPresenter handles routing from push intents, new chat messages and the mine
 * badge, and calls back through the IMainView methods here. onCreate registers with
 * AppApplication, EventBus and the chat manager and starts ReceiveMsgService; onDestroy removes
 * those registrations.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.presender.MainPresenter;
import com.app.pinealgland.activity.view.IMainView;
import com.app.pinealgland.fragment.MineFragment;
import com.app.pinealgland.fragment.MsgFragment;
import com.app.pinealgland.fragment.NewHomePageFragment;
import com.app.pinealgland.fragment.PublicClassFragment;
import com.app.pinealgland.fragment.SongYuFragment;
import com.app.pinealgland.fragment.TopicFragment;
import com.app.pinealgland.mine.activity.HuDongActivity;
import com.app.pinealgland.service.ReceiveMsgService;
import com.app.pinealgland.ui.listener.view.NewListenerFragment;
import com.app.pinealgland.utils.ExistAppHelper;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the bottom bar's tabs (home, listeners, classes, messages, mine) and the
 * topic page shown over them.
 */
public class MainActivity extends BaseActivity implements IMainView, EMEventListener {

    private MainPresenter mMainPresenter;
    private RadioGroup mRadioGroup;
    private TextView mUnreadMsgLabel;
    private TextView mMineMsgLabel;

    /**
     * Every fragment shown so far, in the order first added. checkFragment hides all of these
     * before showing one, so a fragment must enter only through it.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private NewHomePageFragment mHomePageFragment;
    private NewListenerFragment mNewListenerFragment;
    private PublicClassFragment mPublicClassFragment;
    private SongYuFragment mSongYuFragment;
    private MineFragment mMineFragment;
    private TopicFragment mTopicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static handle other code can reach. onDestroy clears it only if it still points here, so
        // a newer instance set in between is kept.
        AppApplication.mainActivity = this;
        mUnreadMsgLabel = (TextView) findViewById(R.id.tv_unread_msg_number);
        mMineMsgLabel = (TextView) findViewById(R.id.tv_mine_msg_number);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_main_bottom_navigation_bar);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home_page:
                        checkHomeFragment();
                        break;
                    case R.id.rb_listener:
                        checkFragment(getNewListenerFragment());
                        break;
                    case R.id.rb_zhibo:
                        if (mPublicClassFragment == null) {
                            mPublicClassFragment = new PublicClassFragment();
                        }
                        checkFragment(mPublicClassFragment);
                        break;
                    case R.id.rb_msg:
                        checkFragment(getmSongYuFragment());
                        break;
                    case R.id.rb_mine:
                        if (mMineFragment == null) {
                            mMineFragment = new MineFragment();
                            Bundle args = new Bundle();
                            // The "type" extra is copied into the fragment's arguments only when
                            // it is first created; later intents do not update it.
                            args.putInt("type", getIntent().getIntExtra("type", 0));
                            mMineFragment.setArguments(args);
                        }
                        checkFragment(mMineFragment);
                        break;
                }
            }
        });
        // Created before any tab is shown, because onResume, onNewIntent and the chat callbacks
        // all use the presenter.
        mMainPresenter = new MainPresenter(this);
        check(R.id.rb_home_page);
        EventBus.getDefault().register(this);
        // Only new chat and command messages reach onEvent(EMNotifierEvent); the listener is
        // removed in onDestroy.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventNewCMDMessage});
        startService(new Intent(this, ReceiveMsgService.class));
        mMainPresenter.gotoActivityByUMengType(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls see this intent, such as the one
        // that reads the mine fragment's "type".
        setIntent(intent);
        mMainPresenter.gotoActivityByUMengType(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both badges are recomputed each time the screen returns to the foreground.
        updateUnReadMsgLabel();
        mMainPresenter.updateMineNum();
    }

    @Override
    protected void onDestroy() {
        mMainPresenter.unRegisterMainBroadcast();
        EventBus.getDefault().unregister(this);
        EMChatManager.getInstance().unregisterEventListener(this);
        if (AppApplication.mainActivity == this) {
            AppApplication.mainActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to ExistAppHelper, and returning true keeps the system from finishing the
        // activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExistAppHelper.existApp(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Chat callbacks pass in the message fragment, which is null until the messages tab has
        // been created.
        mMainPresenter.handlerEMMessage(event, getMsgFragment());
    }

    @Subscribe
    public void onEvent(String event) {
        // EventBus strings: "update_msg_list" reloads the message list only if that fragment
        // exists, and "update_UnRead_Msg_Label" recounts the unread badge.
        if ("update_msg_list".equals(event)) {
            MsgFragment msgFragment = getMsgFragment();
            if (msgFragment != null) {
                msgFragment.updateMsgList();
            }
        } else if ("update_UnRead_Msg_Label".equals(event)) {
            updateUnReadMsgLabel();
        }
    }

    /**
     * Checks the bottom bar's radio button with this id, which shows its tab.
     */
    public void check(int radioId) {
        mRadioGroup.check(radioId);
    }

    /**
     * Shows this fragment in the content area and hides the others.
     */
    public void checkFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added to the container only on its first show; later shows reuse the same
        // instance and keep its state.
        if (!mFragments.contains(fragment)) {
            mFragments.add(fragment);
            transaction.add(R.id.fl_main_content, fragment);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            // Hides every fragment, including the target, before showing the target, so exactly
            // one is visible after the commit.
            transaction.hide(mFragments.get(i));
        }
        transaction.show(fragment);
        // commitAllowingStateLoss lets a tab change made after state saving go through instead of
        // throwing. executePendingTransactions applies it at once, so the fragment is attached
        // when this method returns.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // The bottom bar is hidden only while the topic fragment is shown and comes back for every
        // other tab.
        findViewById(R.id.layout_bottom_navigation).setVisibility(
                fragment == mTopicFragment ? View.GONE : View.VISIBLE);
    }

    public void checkHomeFragment() {
        if (mHomePageFragment == null) {
            mHomePageFragment = new NewHomePageFragment();
        }
        checkFragment(mHomePageFragment);
    }

    public TopicFragment getTopicFragment() {
        if (mTopicFragment == null) {
            mTopicFragment = new TopicFragment();
        }
        return mTopicFragment;
    }

    public NewListenerFragment getNewListenerFragment() {
        if (mNewListenerFragment == null) {
            mNewListenerFragment = new NewListenerFragment();
        }
        return mNewListenerFragment;
    }

    public SongYuFragment getmSongYuFragment() {
        if (mSongYuFragment == null) {
            mSongYuFragment = new SongYuFragment();
        }
        return mSongYuFragment;
    }

    private MsgFragment getMsgFragment() {
        // The message list lives inside SongYuFragment, so it can be reached only after the
        // messages tab has been opened once.
        return mSongYuFragment == null ? null : mSongYuFragment.getMsgFragment();
    }

    public MainPresenter getmMainPresenter() {
        return mMainPresenter;
    }

    @Override
    public void showMainToast(String message, boolean show) {
        showTopToast(message, show);
    }

    @Override
    public void updateMineMsgLabel(int unReadMsgCount) {
        showCount(mMineMsgLabel, unReadMsgCount);
    }

    @Override
    public void updateUnReadMsgLabel() {
        // Posted to the UI thread because this is also reached from EventBus and chat callbacks,
        // which may run off it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCount(mUnreadMsgLabel, EMChatManager.getInstance().getUnreadMsgsCount());
            }
        });
    }

    private void showCount(TextView label, int count) {
        if (count > 0) {
            // Counts above 99 show "99+": 150 shows "99+" and 7 shows "7". Zero or a negative
            // count hides the label but keeps its space (INVISIBLE).
            label.setText(count > 99 ? "99+" : String.valueOf(count));
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void gotoCallIn(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void gotoAudio(String sid) {
        Intent intent = new Intent(this, PlayRecordListActivity.class);
        intent.putExtra("id", sid);
        startActivity(intent);
    }

    @Override
    public void gotoHuDong() {
        startActivity(new Intent(this, HuDongActivity.class));
    }

    @Override
    public void gotoTopicDetail(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void gotoLongStory(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void gotoLongStoryComment(String conId) {
        Intent intent = new Intent(this, LongStoryCommentActivity.class);
        intent.putExtra("topic_id", conId);
        startActivity(intent);
    }
}
