/*
 * Holds the child views of two list-row layouts so an adapter can bind data without searching the
 * view tree on each bind. Each nested holder passes its row view to BViewHolder, looks up its
 * children once by resource id in the constructor, and keeps them in fields that the getters hand
 * out. NormalViewHolder covers a listener row with avatar, name, tags, price, sales count, rating,
 * intro and complaint button. PopularViewHolder covers a smaller popular-list row. The constructor
 * must get a view inflated from the matching layout, because each cast assumes the widget type
 * under that id.
 */
package com.app.pinealgland.fragment.adapter.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BViewHolder;
import com.app.pinealgland.widget.TagListView;
import com.app.pinealgland.widget.XCRoundRectImageView;

public class ListenerHolder {
    /**
     * Row holder for the normal listener list. Its fields are package-private, so same-package
     * code can read them directly as well as through the getters.
     */
    public static class NormalViewHolder extends BViewHolder {
        TextView jianjieTextView;
        ImageView listen_online_back;
        ImageView imgOffline;
        ImageView vLabel;
        XCRoundRectImageView thumb;
        TextView nameLabel;
        ImageView recordBtn;
        LinearLayout layoutName;
        TagListView tagList;
        LinearLayout voice_ll;
        /**
         * Two views are declared on one line. time_tv is filled from R.id.time_tv and exposed
         * through getTime_tv.
         */
        TextView moneyTextView,time_tv;
        TextView soldTimeTextView;
        TextView haopinRaTextView;
        LinearLayout jianjie_are;
        //简介的显示
        TextView tvToggleJianJie;
        //点击简介
        RelativeLayout rlJianJie;
        //投诉
        ImageButton qingsuBtn;
        //特邀列表
        LinearLayout layoutTeYaoTag;
        //包含自己
        RelativeLayout listen_item;
        TextView jianjieTextView1;
        TextView tv_toggle_jianjie;
        /**
         * findViewById returns null for an id the inflated layout lacks, and the getter then
         * returns null, so binders must check. A view of another type under an id makes its cast
         * throw ClassCastException here, when the holder is created, not later when it is bound.
         */
        public NormalViewHolder(View v) {
            super(v);
            imgOffline = (ImageView) v.findViewById(R.id.img_offline);
            listen_online_back = (ImageView) v.findViewById(R.id.listen_online_back);
            // The custom XCRoundRectImageView is cast like the platform views, so the layout must
            // declare that widget class under R.id.thumb.
            thumb=(XCRoundRectImageView) v.findViewById(R.id.thumb);
            nameLabel = (TextView) v.findViewById(R.id.nameLabel);
            // The field for the record button is looked up under R.id.talk_label. Binders reach it
            // through getRecordBtn.
            recordBtn = (ImageView) v.findViewById(R.id.talk_label);
            layoutName = (LinearLayout) v.findViewById(R.id.layout_name);
            tagList = (TagListView) v.findViewById(R.id.tagList);
            moneyTextView = (TextView) v.findViewById(R.id.moneyTextView);
            soldTimeTextView = (TextView) v.findViewById(R.id.soldTime);
            haopinRaTextView = (TextView) v.findViewById(R.id.haopinRate);
            qingsuBtn = (ImageButton) v.findViewById(R.id.qingsu_btn);
            jianjieTextView = (TextView) v.findViewById(R.id.jianjie);
            // tvToggleJianJie and tv_toggle_jianjie below use the same id, so getTvToggleJianJie
            // and getTv_toggle_jianjie return the same TextView.
            tvToggleJianJie = (TextView) v.findViewById(R.id.tv_toggle_jianjie);
            listen_item = (RelativeLayout) v.findViewById(R.id.listen_item);
            rlJianJie = (RelativeLayout) v.findViewById(R.id.rl_jianjie);
            layoutTeYaoTag = (LinearLayout) v.findViewById(R.id.layout_teyao_tag);
            vLabel = (ImageView) v.findViewById(R.id.vLabel);
            voice_ll = (LinearLayout) v.findViewById(R.id.voice_ll);
            tv_toggle_jianjie = (TextView) v.findViewById(R.id.tv_toggle_jianjie);
            time_tv = (TextView) v.findViewById(R.id.time_tv);

        }
        public TextView getTime_tv() {
            return time_tv;
        }

        public LinearLayout getVoice_ll() {
            return voice_ll;
        }

        public XCRoundRectImageView getThumb() {
            return thumb;
        }

        public TextView getNameLabel() {
            return nameLabel;
        }

        public TagListView getTagList() {
            return tagList;
        }

        public TextView getMoneyTextView() {
            return moneyTextView;
        }

        public TextView getSoldTimeTextView() {
            return soldTimeTextView;
        }

        public TextView getHaopinRaTextView() {
            return haopinRaTextView;
        }

        public LinearLayout getJianjie_are() {
            return jianjie_are;
        }

        public TextView getJianjieTextView() {
            return jianjieTextView;
        }

        public TextView getJianjieTextView1() {
            return jianjieTextView1;
        }

        public TextView getTv_toggle_jianjie() {
            return tv_toggle_jianjie;
        }

        public TextView getTvToggleJianJie() {
            return tvToggleJianJie;
        }

        public ImageButton getQingsuBtn() {
            return qingsuBtn;
        }

        public ImageView getRecordBtn() {
            return recordBtn;
        }

        public RelativeLayout getListen_item() {
            return listen_item;
        }

        public RelativeLayout getRlJianJie() {
            return rlJianJie;
        }

        public ImageView getListen_online_back() {
            return listen_online_back;
        }

        public ImageView getImgOffline() {
            return imgOffline;
        }

        public ImageView getvLabel() {
            return vLabel;
        }

        public LinearLayout getLayoutName() {
            return layoutName;
        }

        public LinearLayout getLayoutTeYaoTag() {
            return layoutTeYaoTag;
        }
    }



    //热门列表
    public static class PopularViewHolder extends BViewHolder {
        private ImageView ivShow;
        private TextView tvPopContent;
        private TextView tvUserName;
        private RelativeLayout rlThumeArea;
        private LinearLayout llItemPop;
        private XCRoundRectImageView XCRThumb;

        /**
         * Works like NormalViewHolder: the six child views are looked up once from the popular-row
         * layout. Here the fields are private, so the getters are the only way to reach them.
         */
        public PopularViewHolder(View itemView) {
            super(itemView);
            ivShow = (ImageView) itemView.findViewById(R.id.ivShow);
            tvPopContent = (TextView) itemView.findViewById(R.id.tvPopContent);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            rlThumeArea = (RelativeLayout) itemView.findViewById(R.id.rlThumeArea);
            llItemPop = (LinearLayout) itemView.findViewById(R.id.llItemPop);
            XCRThumb = (XCRoundRectImageView) itemView.findViewById(R.id.XCRThumb);
        }

        public ImageView getIvShow() {
            return ivShow;
        }

        public TextView getTvPopContent() {
            return tvPopContent;
        }

        public XCRoundRectImageView getXCRThumb() {
            return XCRThumb;
        }

        public RelativeLayout getRlThumeArea() {
            return rlThumeArea;
        }

        public TextView getTvUserName() {
            return tvUserName;
        }

        public LinearLayout getLlItemPop() {
            return llItemPop;
        }
    }

}
