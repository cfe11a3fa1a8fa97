/*
 * Fetches the display slots on sale through BasePresender's requestDateByUid, turns each topic's
 * show entries into PopDateModel items tagged with the topic's title and id, and asks the view to
 * build one topic block for each topic that has dates. The last tapped topic type id is kept so
 * the view can detect a repeat tap. verityDate gates payment and shows the first failing reason.
 */
package com.app.pinealgland.activity.presender;

import android.text.TextUtils;

import com.app.pinealgland.activity.model.PopDateModel;
import com.app.pinealgland.activity.view.IView;
import com.app.pinealgland.entity.ADSaleInfoEntity;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;
import com.app.pinealgland.logic.BasePresender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the display slots on sale (/app/AD/getSaleInfo) and hands each topic with its dates to the
 * buy screen; checks the picked date before paying.
 */
public class BuyPopularPresender extends BasePresender {

    private IBuyPopularView mBuyPopularView;

    /**
     * -1 matches no typeId until setLastClickTypeId is called, unless a caller passes -1 itself.
     */
    private int lastClickTypeId = -1;

    public BuyPopularPresender(IBuyPopularView buyPopularView) {
        mBuyPopularView = buyPopularView;
    }

    public void init() {
        mBuyPopularView.showProcessDialog();
        requestDateByUid(HttpUrl.AD_GET_SALE_INFO, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // The progress dialog shown in init is closed on both success and failure.
                mBuyPopularView.cancelProcessDialog();
                try {
                    // Any exception in parsing or in the loop, such as a missing data field or a
                    // null topic list, ends the loop with the format toast; topic blocks already
                    // created stay on screen.
                    ADSaleInfoEntity entity = ADSaleInfoEntity.objectFromData(response.getString("data"));
                    // Only the first topic that is actually shown gets true: for topics A with no
                    // dates, then B and C, B is first.
                    boolean isFirst = true;
                    for (ADSaleInfoEntity.TopicEntity topic : entity.getTopic()) {
                        List<PopDateModel> models = new ArrayList<>();
                        // A null show list is treated the same as an empty one.
                        if (topic.getShow() != null) {
                            for (ADSaleInfoEntity.TopicEntity.ShowEntity show : topic.getShow()) {
                                PopDateModel model = new PopDateModel(show);
                                model.setTopicName(topic.getTitle());
                                model.setTopicId(topic.getId());
                                models.add(model);
                            }
                        }
                        // A topic without dates gets no button: the screen uses the first date's
                        // topic id as the button id.
                        if (models.isEmpty()) {
                            continue;
                        }
                        mBuyPopularView.createTopicView(topic.getTitle(), models, isFirst);
                        isFirst = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mBuyPopularView.showToast("服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
                mBuyPopularView.cancelProcessDialog();
                mBuyPopularView.showToast(msg);
            }
        });
    }

    public boolean isLastClickType(int typeId) {
        return lastClickTypeId == typeId;
    }

    public void setLastClickTypeId(int typeId) {
        lastClickTypeId = typeId;
    }

    /**
     * True when the purchase can't go ahead; the reason is shown as a toast.
     */
    public boolean verityDate(PopDateModel model) {
        // true means stop. The checks run in a fixed order and only the first failure is shown: a
        // sold-out date with an empty signature shows only the sold-out toast.
        if (model == null || !model.hasPopDate()) {
            mBuyPopularView.showToast("请选择展示日期");
            return true;
        }
        if (model.isUsed()) {
            mBuyPopularView.showToast("该日期已售完，请选择其他日期");
            return true;
        }
        // trim makes a signature of only spaces count as empty.
        if (TextUtils.isEmpty(mBuyPopularView.getEtPopSignatureText().trim())) {
            mBuyPopularView.showToast("请填写展示签名");
            return true;
        }
        return false;
    }

    public interface IBuyPopularView extends IView {

        /**
         * models is never empty.
         */
        void createTopicView(String topicName, List<PopDateModel> models, boolean isFirst);

        void showProcessDialog();

        void cancelProcessDialog();

        void showToast(String msg);

        /**
         * Shows the price of the picked date.
         */
        void reflashSumView(String num);

        String getEtPopSignatureText();
    }
}
