/*
 * Connects a NewListenerViewHolderNormal to the twenty-two views of a listener row. bind looks up
 * each id in the source view, casts the result to the field's declared type and stores it on the
 * holder. unbind nulls the same twenty-two fields. The presenter's row code reads these fields on
 * every bind, so any id added to the holder needs a matching pair of lines in both methods.
 */
package com.app.pinealgland.ui.listener.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class NewListenerFragmentPresenter$NewListenerViewHolderNormal$$ViewBinder<T extends NewListenerFragmentPresenter.NewListenerViewHolderNormal> implements ButterKnife.ViewBinder<T> {
    /**
     * Fields are filled in the order written; the first missing or mistyped view throws, and every
     * field after it stays unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is not in the row layout, and castView fails when the
        // view does not match the field type, for example an ImageView id bound to a TextView
        // field. The quoted text goes into that error message.
        view = finder.findRequiredView(source, R.id.thumb, "field 'thumb'");
        target.thumb = finder.castView(view, R.id.thumb, "field 'thumb'");
        // Ids in snake_case map to camelCase fields here, as img_offline to imgOffline; the
        // message string uses the field name, not the id.
        view = finder.findRequiredView(source, R.id.img_offline, "field 'imgOffline'");
        target.imgOffline = finder.castView(view, R.id.img_offline, "field 'imgOffline'");
        view = finder.findRequiredView(source, R.id.listen_online_back, "field 'listenOnlineBack'");
        target.listenOnlineBack = finder.castView(view, R.id.listen_online_back, "field 'listenOnlineBack'");
        view = finder.findRequiredView(source, R.id.thumb_are, "field 'thumbAre'");
        target.thumbAre = finder.castView(view, R.id.thumb_are, "field 'thumbAre'");
        view = finder.findRequiredView(source, R.id.vLabel, "field 'vLabel'");
        target.vLabel = finder.castView(view, R.id.vLabel, "field 'vLabel'");
        view = finder.findRequiredView(source, R.id.nameLabel, "field 'nameLabel'");
        target.nameLabel = finder.castView(view, R.id.nameLabel, "field 'nameLabel'");
        view = finder.findRequiredView(source, R.id.layout_name, "field 'layoutName'");
        target.layoutName = finder.castView(view, R.id.layout_name, "field 'layoutName'");
        view = finder.findRequiredView(source, R.id.talk_label, "field 'talkLabel'");
        target.talkLabel = finder.castView(view, R.id.talk_label, "field 'talkLabel'");
        view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
        target.timeTv = finder.castView(view, R.id.time_tv, "field 'timeTv'");
        view = finder.findRequiredView(source, R.id.voice_ll, "field 'voiceLl'");
        target.voiceLl = finder.castView(view, R.id.voice_ll, "field 'voiceLl'");
        // layoutTeyaoTag and tagList are containers whose children the presenter clears and
        // rebuilds on each bind, so only the containers themselves are bound.
        view = finder.findRequiredView(source, R.id.layout_teyao_tag, "field 'layoutTeyaoTag'");
        target.layoutTeyaoTag = finder.castView(view, R.id.layout_teyao_tag, "field 'layoutTeyaoTag'");
        view = finder.findRequiredView(source, R.id.tagList, "field 'tagList'");
        target.tagList = finder.castView(view, R.id.tagList, "field 'tagList'");
        view = finder.findRequiredView(source, R.id.moneyTextView, "field 'moneyTextView'");
        target.moneyTextView = finder.castView(view, R.id.moneyTextView, "field 'moneyTextView'");
        view = finder.findRequiredView(source, R.id.moneyLabel, "field 'moneyLabel'");
        target.moneyLabel = finder.castView(view, R.id.moneyLabel, "field 'moneyLabel'");
        view = finder.findRequiredView(source, R.id.layout_price, "field 'layoutPrice'");
        target.layoutPrice = finder.castView(view, R.id.layout_price, "field 'layoutPrice'");
        view = finder.findRequiredView(source, R.id.soldTime, "field 'soldTime'");
        target.soldTime = finder.castView(view, R.id.soldTime, "field 'soldTime'");
        view = finder.findRequiredView(source, R.id.haopinRate, "field 'haopinRate'");
        target.haopinRate = finder.castView(view, R.id.haopinRate, "field 'haopinRate'");
        view = finder.findRequiredView(source, R.id.listen_item, "field 'listenItem'");
        target.listenItem = finder.castView(view, R.id.listen_item, "field 'listenItem'");
        view = finder.findRequiredView(source, R.id.qingsu_btn, "field 'qingsuBtn'");
        target.qingsuBtn = finder.castView(view, R.id.qingsu_btn, "field 'qingsuBtn'");
        view = finder.findRequiredView(source, R.id.jianjie, "field 'jianjie'");
        target.jianjie = finder.castView(view, R.id.jianjie, "field 'jianjie'");
        view = finder.findRequiredView(source, R.id.tv_toggle_jianjie, "field 'tvToggleJianjie'");
        target.tvToggleJianjie = finder.castView(view, R.id.tv_toggle_jianjie, "field 'tvToggleJianjie'");
        view = finder.findRequiredView(source, R.id.rl_jianjie, "field 'rlJianjie'");
        target.rlJianjie = finder.castView(view, R.id.rl_jianjie, "field 'rlJianjie'");
    }

    /**
     * Clears exactly the fields that bind sets, one for one; a field added to bind without a
     * matching line here keeps its view after unbind.
     */
    @Override
    public void unbind(T target) {
        target.thumb = null;
        target.imgOffline = null;
        target.listenOnlineBack = null;
        target.thumbAre = null;
        target.vLabel = null;
        target.nameLabel = null;
        target.layoutName = null;
        target.talkLabel = null;
        target.timeTv = null;
        target.voiceLl = null;
        target.layoutTeyaoTag = null;
        target.tagList = null;
        target.moneyTextView = null;
        target.moneyLabel = null;
        target.layoutPrice = null;
        target.soldTime = null;
        target.haopinRate = null;
        target.listenItem = null;
        target.qingsuBtn = null;
        target.jianjie = null;
        target.tvToggleJianjie = null;
        target.rlJianjie = null;
    }
}
