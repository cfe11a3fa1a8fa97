/*
 * Drives the older home page: it loads home data through HomePageModel and pushes each section
 * into the view. It also turns clicks on topics, active-user heads, the station and banner slots
 * into navigation calls on the view. Most click handlers read the model's cached entity rather
 * than the entity passed to refreshViewByData, so they rely on the model having cached a load
 * first. Topic selection also needs a MainPresenter supplied through setmMainPresenter before
 * updateTopicById is used.
 */
package com.app.pinealgland.fragment.presender;

import android.content.Context;
import android.text.TextUtils;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.presender.MainPresenter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NewHomePageEntity;
import com.app.pinealgland.fragment.model.HomePageModel;
import com.app.pinealgland.fragment.view.IHomePageView;

public class HomePagePresenter {
    /**
     * Banner subtype codes compared in gotoFocus against the subtype list of the focus entity.
     */
    private final static String FOCUS_LONG_STORY = "1";
    private final static String FOCUS_LISTENER = "5";
    private final static String FOCUS_RADIO = "3";
    private final static String FOCUS_WEB_SIZE = "4";

    private IHomePageView mHomePageView;
    private HomePageModel mHomePageModel;
    private MainPresenter mMainPresenter;

    /**
     * Starts the home data request at construction; a successful result fills the view, while
     * failure and error callbacks leave the view untouched.
     */
    public HomePagePresenter(Context mContext, IHomePageView mHomePageView) {
        this.mHomePageView = mHomePageView;
        mHomePageModel = new HomePageModel();
        mHomePageModel.init(mContext);
        mHomePageModel.getHomePageInfo(new HomePageModel.OnRefreshView() {
            @Override
            public void onRefresh(NewHomePageEntity homePageEntity) {
                refreshViewByData(homePageEntity);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Shows the join button only for an account of type "0" that is either the main identity (uid
     * equals subuid) or has subuid "0". For example, type "0" with uid "7" and subuid "9" hides
     * the button.
     */
    public void updateViewByUser() {
        if ("0".equals(Account.getInstance().getType()) &&
                (Account.getInstance().getUid().equals(Account.getInstance().getSubuid())
                        || "0".equals(Account.getInstance().getSubuid())
                )) {
            mHomePageView.displayJoinBtn();
        } else {
            mHomePageView.hideJoinBtn();
        }
    }

    /**
     * Each section is guarded on its own, so a missing focus or trend list skips that banner
     * without stopping the sections after it. Article and topic data are passed through even when
     * null.
     */
    public void refreshViewByData(NewHomePageEntity homePageEntity) {
        if (homePageEntity.getFocusEntity() != null) {
            mHomePageView.refreshBanner(homePageEntity.getFocusEntity().getUrlList());
        }
        if (homePageEntity.getHomeTrendEntities() != null) {
            mHomePageView.refreshDongTaiBanner(homePageEntity.getHomeTrendEntities());
        }
        mHomePageView.displayAriticle(homePageEntity.getArticleEntity());
        mHomePageView.displayTopic(homePageEntity.getTopicEntities());
        if (homePageEntity.getStation() != null && !homePageEntity.getStation().isEmpty()) {
            // Only the first station entry is shown. An empty list leaves the station section as it is.
            mHomePageView.displayStationBackPic(homePageEntity.getStation().get(0).getBackPic());
            mHomePageView.displayStationUsername(homePageEntity.getStation().get(0).getUsername());
            mHomePageView.displayStationSubUsername(homePageEntity.getStation().get(0).getSubUsername());
            mHomePageView.displayStationSubUserPic(homePageEntity.getStation().get(0).getSubPic());
            mHomePageView.displayStationPlayNum(homePageEntity.getStation().get(0).getPlayNum());
            mHomePageView.displayStationTitle(homePageEntity.getStation().get(0).getTitle());
            mHomePageView.displayStationUserPic(homePageEntity.getStation().get(0).getUserPic().getSmall());
        }
        // Active user i fills view slot i. A null entry skips its slot, which keeps whatever that
        // slot showed before.
        if (homePageEntity.getUser() != null) {
            for (int i = 0; i < homePageEntity.getUser().size(); i++) {
                if (homePageEntity.getUser().get(i) != null) {
                    mHomePageView.displayHuoYuePic(i, homePageEntity.getUser().get(i).getPic().getSmall());
                    mHomePageView.displayHuoYueUserName(i, homePageEntity.getUser().get(i).getName());
                }
            }
        }
    }

    /**
     * Always switches to the rb2 tab first, then sets the topic type code for the clicked area. An
     * id not in the switch only switches the tab.
     */
    public void updateTopicById(int v) {
        mHomePageView.topicFragmentCheck(R.id.rb2);
        switch (v) {
            case R.id.page_qinggan_are:
                mMainPresenter.setTopicType("1");
                break;
            case R.id.page_hunyin_are:
                mMainPresenter.setTopicType("2");
                break;
            case R.id.page_zhichang_are:
                mMainPresenter.setTopicType("3");
                break;
            case R.id.page_jiatin_are:
                mMainPresenter.setTopicType("4");
                break;
            case R.id.page_qita_are:
                mMainPresenter.setTopicType("100");
                break;
        }
    }

    /**
     * The five head views map in order to cached users 0 to 4, so the cached user list needs at
     * least as many entries as the clicked head's position.
     */
    public void gotoUserZone(int v) {
        switch (v) {
            case R.id.page_huoye_head1:
                mHomePageView.gotoUserZone(mHomePageModel.getCacheEntity().getUser().get(0).getUid());
                break;
            case R.id.page_huoye_head2:
                mHomePageView.gotoUserZone(mHomePageModel.getCacheEntity().getUser().get(1).getUid());
                break;
            case R.id.page_huoye_head3:
                mHomePageView.gotoUserZone(mHomePageModel.getCacheEntity().getUser().get(2).getUid());
                break;
            case R.id.page_huoye_head4:
                mHomePageView.gotoUserZone(mHomePageModel.getCacheEntity().getUser().get(3).getUid());
                break;
            case R.id.page_huoye_head5:
                mHomePageView.gotoUserZone(mHomePageModel.getCacheEntity().getUser().get(4).getUid());
                break;
        }
    }

    /**
     * Checks run in order: an empty account type shows a network toast, type "1" and type "2" each
     * show their own message, and only then is the main-identity rule applied. For example, type
     * "0" with subuid "0" opens the application, while type "0" with a different non-zero subuid
     * shows the anonymous-user message.
     */
    public void gotoApplyListener() {
        if (TextUtils.isEmpty(Account.getInstance().getType())) {
            mHomePageView.showNormalToast("亲~网络出现异常了哦");
        } else if ("1".equals(Account.getInstance().getType())) {
            mHomePageView.showTopToast("亲，您已经是慧员了~");
        } else if ("2".equals(Account.getInstance().getType())) {
            mHomePageView.showTopToast("正在审核中请耐心等候");
        } else if (Account.getInstance().getUid().equals(Account.getInstance().getSubuid()) ||
                "0".equals(Account.getInstance().getSubuid())) {
            mHomePageView.gotoApplyListener();
        } else {
            mHomePageView.showTopToast("匿名用户不能申请慧员哦");
        }
    }

    /**
     * Returns the id of the first cached station entry, matching the entry refreshViewByData
     * displays.
     */
    public String getAudioId() {
        return mHomePageModel.getCacheEntity().getStation().get(0).getId();
    }

    /**
     * Any exception here, for example from an empty station list or a missing cache, is caught and
     * ignored, so the click does nothing.
     */
    public void gotoStation() {
        try {
            mHomePageView.gotoStation(mHomePageModel.getCacheEntity().getStation()
                    .get(0).getId());
        }catch (Exception e){}
    }

    /**
     * Banner slot position indexes several parallel lists in the focus entity: subtype, title, id,
     * comment count, praise count and website. The subtype at that position picks the destination.
     * The four constants are different strings, so at most one branch runs. For example, subtypes
     * ["4","1"] and position 0 open website.get(0).
     */
    public void gotoFocus(int position) {
        if (FOCUS_LONG_STORY.equals(mHomePageModel.getCacheEntity()
                .getFocusEntity().getSubType().get(position))) {
            mHomePageView.gotoAriticle(mHomePageModel.getCacheEntity()
                            .getFocusEntity().getTitle().get(position),
                    mHomePageModel.getCacheEntity()
                            .getFocusEntity().getIdList().get(position),
                    mHomePageModel.getCacheEntity()
                            .getFocusEntity().getCommentNum().get(position),
                    mHomePageModel.getCacheEntity()
                            .getFocusEntity().getPraiseNum().get(position));
        }
        if (FOCUS_LISTENER.equals(mHomePageModel.getCacheEntity()
                .getFocusEntity().getSubType().get(position))) {
            mHomePageView.gotoChat(mHomePageModel.getCacheEntity()
                    .getFocusEntity().getIdList().get(position));
        }
        if (FOCUS_RADIO.equals(mHomePageModel.getCacheEntity()
                .getFocusEntity().getSubType().get(position))) {
            mHomePageView.gotoStation(mHomePageModel.getCacheEntity()
                    .getFocusEntity().getIdList().get(position));
        }
        if (FOCUS_WEB_SIZE.equals(mHomePageModel.getCacheEntity()
                .getFocusEntity().getSubType().get(position))) {
            mHomePageView.gotoWebSite(mHomePageModel.getCacheEntity()
                    .getFocusEntity().getWebsite().get(position));
        }

    }

    /**
     * Must be set before updateTopicById is called, since that method uses it for every listed
     * topic area.
     */
    public void setmMainPresenter(MainPresenter mMainPresenter) {
        this.mMainPresenter = mMainPresenter;
    }
}
