/*
 * Drives the newer home page: it loads home data through HomePageModel, keeps the result, and
 * fills the banner, entrance, question, event and help sections. It also runs a five-second timer
 * that rotates one trend entry through the view. The timer thread only posts numbered messages to
 * a Handler, and the Handler picks the entry and updates the view on the thread that created this
 * presenter. Banner clicks read the model's cached entity, while trend clicks and the rotation use
 * the entity kept from the last successful load.
 */
package com.app.pinealgland.fragment.presender;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.FocusEntity;
import com.app.pinealgland.entity.NewHomePageEntity;
import com.app.pinealgland.entity.ZhiboEntity;
import com.app.pinealgland.fragment.model.HomePageModel;
import com.app.pinealgland.fragment.view.INewHomePageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewHomePagePresenter {
    private final static String FOCUS_LONG_STORY = "1";
    private final static String FOCUS_LISTENER = "5";
    private final static String FOCUS_RADIO = "3";
    private final static String FOCUS_WEB_SIZE = "4";
    private final static String FOCUS_ZHIBO = "6";

    private INewHomePageView mNewHomePageView;
    private HomePageModel mHomePageModel;
    private NewHomePageEntity newHomePageEntity;

    /**
     * On failure or error, the view is told to fall back to its default background, and no entity
     * is stored.
     */
    public NewHomePagePresenter(Context mContext, INewHomePageView mNewHomePageView) {
        this.mNewHomePageView = mNewHomePageView;
        mHomePageModel = new HomePageModel();
        mHomePageModel.init(mContext);
        mHomePageModel.getNewHomePageInfo(new HomePageModel.OnRefreshView() {
            @Override
            public void onRefresh(NewHomePageEntity homePageEntity) {
                newHomePageEntity = homePageEntity;
                refreshViewByData();
            }

            @Override
            public void onFail() {
                mNewHomePageView.setDefaultBack();
            }

            @Override
            public void onError() {
                mNewHomePageView.setDefaultBack();
            }
        }, mContext);
    }

    public NewHomePageEntity getNewHomePageEntity() {
        return newHomePageEntity;
    }

    /**
     * Cancelled and replaced on each start, so repeated refreshes keep one running rotation.
     */
    private Timer timer;

    // 每5秒轮播一条动态
    private void start() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Fires immediately and then every 5000 ms. The counter i is not reset on restart, so the
        // rotation carries on from where it had reached.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(i);
                i++;
            }
        }, 0, 5000);
    }

    private String getCustomType() {
        String type = null;
        if (SharePref.getInstance().getString("home_topic_type") != null) {
            type = SharePref.getInstance().getString("home_topic_pic");
        }
        return type;
    }

    /**
     * i counts posted rotation messages; index is the trend entry currently shown, which
     * clickDongtai also uses.
     */
    private int index, index2, i;
    private Map<String, Integer> map;
    private String[] s;

    /**
     * Builds a new map on each call, from topic type strings to their drawable resources.
     */
    public Map<String, Integer> getTopicImage() {
        map = new HashMap<>();
        map.put("9", R.drawable.topic_tongxing);
        map.put("3", R.drawable.topic_zhichang);
        map.put("11", R.drawable.topic_chaungye);
        map.put("1", R.drawable.topic_qingsu);
        map.put("8", R.drawable.topic_zhiming);
        map.put("10", R.drawable.topic_gaokao);
        map.put("2", R.drawable.topic_hunyin);
        map.put("4", R.drawable.topic_jiating);
        map.put("1000", R.drawable.topic_gengduo);
        map.put("12", R.drawable.topic_haiwai);
        map.put("13", R.drawable.topic_liangxing);
        map.put("14", R.drawable.topic_qingcong);
        map.put("100", R.drawable.topic_qita);
        return map;
    }

    /**
     * Restarts the trend rotation first, then refreshes the other sections. It needs a loaded
     * entity, because every step after start reads it directly.
     */
    public void refreshViewByData() {
        start();
        refreshBanner();
        refreshDubu();
        refreshHint();
        refreshHuodong();
        showHelp();
    }

    public void showHelp() {
        mNewHomePageView.showHelp(newHomePageEntity.getIcon());
    }

    public void refreshHuodong() {
        mNewHomePageView.refresgHuodong(newHomePageEntity.getHuodong());
    }

    public void refreshHint() {
        mNewHomePageView.refresgQuestion(newHomePageEntity.getQuestion());
    }


    public void refreshDubu() {
        MyLog.e("" + newHomePageEntity.getEntrences().toString());
        mNewHomePageView.refreshDiBu(newHomePageEntity.getEntrences());
    }

    public void refreshBanner() {
        if (newHomePageEntity.getFocusEntity() != null) {
            mNewHomePageView.refreshBanner(newHomePageEntity.getFocusEntity().getUrlList());
        }
    }

    /**
     * Like the older home page, the banner position indexes parallel lists in the cached focus
     * entity, and the subtype at that position picks one destination. Subtype "6" expects a
     * ZhiboEntity at the same position of the sub-data list.
     */
    public void gotoFocus(int position) {
        FocusEntity focusEntity = mHomePageModel.getCacheEntity().getFocusEntity();
        String subType = focusEntity.getSubType().get(position);
        if (FOCUS_LONG_STORY.equals(subType)) {
            mNewHomePageView.gotoAriticle(focusEntity.getTitle().get(position),
                    focusEntity.getIdList().get(position),
                    focusEntity.getCommentNum().get(position),
                    focusEntity.getPraiseNum().get(position),
                    focusEntity.getUrlList().get(position));
        } else if (FOCUS_LISTENER.equals(subType)) {
            mNewHomePageView.gotoChat(focusEntity.getIdList().get(position));
        } else if (FOCUS_RADIO.equals(subType)) {
            mNewHomePageView.gotoStation(focusEntity.getIdList().get(position));
        } else if (FOCUS_WEB_SIZE.equals(subType)) {
            mNewHomePageView.gotoWebSite(focusEntity.getWebsite().get(position));
        } else if (FOCUS_ZHIBO.equals(subType)) {
            mNewHomePageView.gotoZhibo((ZhiboEntity) focusEntity.getSubData().get(position));
        }
    }

    /**
     * Opens the chat of the trend entry the rotation last displayed; before any load, or with no
     * trend list, it does nothing.
     */
    public void clickDongtai() {
        if (newHomePageEntity != null && newHomePageEntity.getHomeTrendEntities() != null) {
            mNewHomePageView.gotoChat(newHomePageEntity.getHomeTrendEntities().get(index).getUid());
        }
    }

    /**
     * Created during field initialisation, which runs before the constructor body, so it exists
     * before any load can start the timer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty or missing trend list skips the update, which also keeps the modulo below
            // from dividing by zero.
            if (newHomePageEntity.getHomeTrendEntities() == null
                    || newHomePageEntity.getHomeTrendEntities().isEmpty()) {
                return;
            }
            // Wraps the message count onto the list. For example, with 3 trends, messages 0, 1, 2,
            // 3 and 4 show entries 0, 1, 2, 0 and 1.
            index = msg.what % newHomePageEntity.getHomeTrendEntities().size();
            mNewHomePageView.refreshDongTaiListener(newHomePageEntity
                    .getHomeTrendEntities()
                    .get(index).getAuthor());
            mNewHomePageView.refreshDongTaiUserName(newHomePageEntity
                    .getHomeTrendEntities()
                    .get(index).getUsername());
            mNewHomePageView.refreshDongTaiPrice(newHomePageEntity
                    .getHomeTrendEntities()
                    .get(index).getCharge());
            mNewHomePageView.refreshDongTaiType(newHomePageEntity
                            .getHomeTrendEntities()
                            .get(index).getTitle(),
                    newHomePageEntity
                            .getHomeTrendEntities()
                            .get(index).getTitle1(),
                    newHomePageEntity
                            .getHomeTrendEntities()
                            .get(index).getTitle2()
            );
            // Always clears the custom type picture.
            mNewHomePageView.refreshCustomTypePic(null);
        }
    };
}
