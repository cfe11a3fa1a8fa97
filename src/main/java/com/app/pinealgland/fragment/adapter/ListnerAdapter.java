/*
 * Turns a paged list of listener entries into two row kinds: a normal card, and a popular card at
 * positions 2, 5 and 8 whenever that entry has a non-empty id. The base PageAdapter asks for a
 * layout id, a holder and a binding by position, and all three switch on getItemViewType so they
 * agree for a given row. Normal cards bind head, online state, intro voice, price, sold hours,
 * rating, a collapsible introduction and label chips, and pass voice playback and label dialogs to
 * INewListenerView. lastClickPos and tempHolder record the last voice row passed to isLast.
 */
package com.app.pinealgland.fragment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.adapter.BViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.fragment.adapter.holder.ListenerHolder;
import com.app.pinealgland.fragment.view.INewListenerView;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.logic.user.UserHelper;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.app.pinealgland.utils.Dimension;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ResourceAsColor")
public class ListnerAdapter extends PageAdapter<ListenerEntity, BViewHolder> {

    /**
     * Android adapters need each view type to lie in 0 to getViewTypeCount()-1, so these two
     * values must stay 0 and 1 while that count is 2.
     */
    private final int HOLDER_NORMAL = 0; // 0 main view holder
    private final int HOLDER_POPULAR = 1; // 1 sub view holder

    private Context mContext;
    private IDataQuery<ListenerEntity> mDataQuery;
    private INewListenerView mNewListenerView;
    /**
     * Holds a position plus one, so the starting value 0 cannot be mistaken for position 0;
     * getLastClickPos converts it back.
     */
    private int lastClickPos;
    /**
     * The holder given with the latest setLastClickPos call; isLast only runs its reset while this
     * is non-null.
     */
    private ListenerHolder.NormalViewHolder tempHolder;

    public ListnerAdapter(Context context, int pageSize, IDataQuery<ListenerEntity> dataQuery, INewListenerView newListenerView) {
        super(context, pageSize);
        mContext = context;
        this.mDataQuery = dataQuery;
        this.mNewListenerView = newListenerView;
        resetData();
    }

    @Override
    protected IDataQuery<ListenerEntity> getDataQuery() {
        return mDataQuery;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Arrays.binarySearch on the sorted array returns the index when found and a negative value
     * otherwise, so "> -1" means the position is listed. Position 5 gives index 1, and the row is
     * popular only if its id is non-empty; position 4 gives a negative value and is normal.
     * Because of &&, getItem is read only for the listed positions.
     */
    @Override
    public int getItemViewType(int position) {
        // positions 2, 5 and 8 show a popular item when it has an id
       return (Arrays.binarySearch(new int[]{2, 5, 8}, position) > -1) && !TextUtils.isEmpty(getItem(position).getId()) ? HOLDER_POPULAR : HOLDER_NORMAL;
    }

    /**
     * get the layout of the item
     * @param position 下标
     */
    @Override
    protected int getItemLayoutViewId(int position) {
        switch (getItemViewType(position)) {
            case HOLDER_NORMAL:
                return R.layout.item_new_listener;
            case HOLDER_POPULAR:
                return R.layout.item_listener_popular;
        }
        return 0;
    }

    @Override
    protected BViewHolder getVieHolder(View view, int position) {
        switch (getItemViewType(position)) {
            case HOLDER_NORMAL:
                return new ListenerHolder.NormalViewHolder(view);
            case HOLDER_POPULAR:
                return new ListenerHolder.PopularViewHolder(view);
        }
        return null;
    }

    /**
     * to load the view
     * @param baseHolder
     * @param entity 实体对象
     */
    @SuppressLint("NewApi")
    @Override
    protected void setViewHanlder(BViewHolder baseHolder, final ListenerEntity entity, int position) {
        // Each cast relies on the holder having been built by getVieHolder for the same view type,
        // because both methods switch on getItemViewType(position).
        switch (getItemViewType(position)) {
            case HOLDER_NORMAL:
                ListenerHolder.NormalViewHolder viewHolder = (ListenerHolder.NormalViewHolder)baseHolder;
                loadNormalView(viewHolder, entity, position);
                break;
            case HOLDER_POPULAR:
                ListenerHolder.PopularViewHolder popularViewHolder = (ListenerHolder.PopularViewHolder) baseHolder;
                loadPopularView(popularViewHolder, entity, position);
                break;
        }
    }

    /**
     * normal加载
     * @param viewHolder
     * @param entity
     * @param position
     */
    private void loadNormalView(final ListenerHolder.NormalViewHolder viewHolder,
                                final ListenerEntity entity, final int position) {
        // 加载用户头像
        UserViewHelper.loadAllUserTypeLevelImg(viewHolder.getvLabel(), entity.getUid(), entity.getType(), entity.getIsV());
        // The big picture url is used for the round head.
        UserViewHelper.loadAllUserHead(entity.getUid(), entity.getPic().getBig(), viewHolder.getThumb());
        // 加载是否在线
        if (entity.getOnline().equals("1")) {
            viewHolder.getImgOffline().setVisibility(View.GONE);//设置遮罩
            if (entity.getOffline().equals("1")) {//有语音状态
                viewHolder.getListen_online_back().setVisibility(View.VISIBLE);
            } else {//无语音状态
                viewHolder.getListen_online_back().setVisibility(View.GONE);
            }
        } else {//离线状态
            viewHolder.getListen_online_back().setVisibility(View.GONE);
            viewHolder.getImgOffline().setVisibility(View.VISIBLE);
        }
        // 加载音频
        if (entity.getUserIntroVoice() != null) {
            viewHolder.getVoice_ll().setVisibility(View.VISIBLE);
            if (entity.isFmale()) {
                viewHolder.getVoice_ll().setBackgroundResource(R.drawable.voice_back_fmale);
                viewHolder.getTime_tv().setTextColor(mContext.getResources().getColor(R.color.card_voice_button_fmale));
                viewHolder.getRecordBtn().setBackgroundResource(R.drawable.animation_voice_fmale);
            } else {
                viewHolder.getTime_tv().setTextColor(mContext.getResources().getColor(R.color.card_voice_button_male));
                viewHolder.getVoice_ll().setBackgroundResource(R.drawable.voice_back_male);
                viewHolder.getRecordBtn().setBackgroundResource(R.drawable.animation_voice_male);
            }
            viewHolder.getVoice_ll().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap creates a new single-thread executor so showMediaPlaying runs off
                    // the UI thread; shutdown lets the one submitted task finish and then releases
                    // the thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 播放音频
                            mNewListenerView.showMediaPlaying(entity, position, viewHolder);
                        }
                    });
                    executor.shutdown();
                }
            });
        } else {
            viewHolder.getVoice_ll().setVisibility(View.GONE);
        }

        viewHolder.getListen_item().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chat opens only for another user's row; playback is stopped first so audio
                // doesn't carry into the chat screen.
                if (!entity.getUid().equals(Account.getInstance().getUid())) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    //停掉在播放的声音
                    mNewListenerView.destoryMediaPlay();
                    ActivityIntentHelper.toChatActivity((Activity) mContext, entity.getUid());
                } else {
                    ListnerAdapter.this.showToast("不能和自己倾诉哦~", false);
                }
            }
        });
        viewHolder.getThumb().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The zone screen is opened only when the current account has a uid.
                if (Account.getInstance().getUid() != null) {
                    Intent intentZone = new Intent(getContext(), NewZoneActivity.class);
                    intentZone.putExtra("uid", entity.getUid());
                    getContext().startActivity(intentZone);
                }
            }
        });
        viewHolder.getNameLabel().setText(entity.getUsername());

        // Female rows get the "起" suffix and male rows don't, so a minimum charge of 30 shows as
        // "￥30起" or "￥30".
        if (entity.isFmale()) {
            viewHolder.getMoneyTextView().setText("￥" + entity.getMiniCharge()+"起");
            viewHolder.getMoneyTextView().setTextColor(mContext.getResources().getColor(R.color.card_voice_button_fmale));
            viewHolder.getMoneyTextView().setBackgroundResource(R.drawable.label_price_fmale);
        } else {
            viewHolder.getMoneyTextView().setText("￥" + entity.getMiniCharge());
            viewHolder.getMoneyTextView().setTextColor(mContext.getResources().getColor(R.color.card_voice_button_male));
            viewHolder.getMoneyTextView().setBackgroundResource(R.drawable.label_price_male);
        }
        viewHolder.getSoldTimeTextView().setText("已售" + entity.getCallTime() + "小时");
        // The rank string is parsed as a float, multiplied by ten and truncated, so "9.56" becomes
        // 95.6, then 95, and shows "95%好评>".
        int haopin = (int) (Float.valueOf(entity.getRank()) * 10);
        viewHolder.getHaopinRaTextView().setText(String.valueOf(haopin) + "%好评>");
        viewHolder.getHaopinRaTextView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserReplyActivity.class);
                intent.putExtra("uid", entity.getUid());
                mContext.startActivity(intent);
            }
        });
        // The introduction takes its expanded or collapsed form from the entity, so a recycled
        // view shows the state last chosen for this entry, not for the previous one.
        initJianjie(entity, viewHolder);
        // A single listener is shared by the container and the text, so a tap on either toggles
        // the same state.
        OnClickListener onclickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickJianjie(entity, viewHolder);
            }
        };
        viewHolder.getRlJianJie().setOnClickListener(onclickListener);
        viewHolder.getJianjieTextView().setOnClickListener(onclickListener);
        // The span covers indexes 0 to 3, which are the three characters of the "简介：" prefix, so
        // only the prefix turns gray.
        viewHolder.getJianjieTextView().setText(setAssignTextColor("简介：" + entity.getIntroduce(), 0, 3, R.color.gray_normal));// 设置简介内容
        // Recycled holders still hold chips from their last binding, so the container is emptied
        // before new chips are added.
        viewHolder.getLayoutTeYaoTag().removeAllViews();
        String strLabel =  "", strLabelColor = "", strRemark = "";
        // 加载特邀Tag标签
        String []labels = null,labelColors = null,remark = null;
        if(entity.getLabel()!=null){
            labels = entity.getLabel().split("_");
        }
        if(entity.getLabelColor()!=null){
            labelColors = entity.getLabelColor().split("_");
        }
        if(entity.getRemark()!=null){
            remark = entity.getRemark().split("_");
        }
        for (int i = 0; i < entity.getLabelCount(); i++) {
            if(labels!=null){
                strLabel = labels[i];
            }
            if(labelColors!=null){
                strLabelColor = labelColors[i];
            }
            if(remark!=null){
                strRemark = remark[i];
            }
            createLabelView(viewHolder, strLabel, strLabelColor, strRemark);
        }
    }

    /**
     * Flipping the flag on the entity, not only on the view, lets initJianjie restore the state
     * when the row is bound again; the toggle reads "[展开]" when collapsed and "[收起]" when
     * expanded.
     */
    public void clickJianjie(final ListenerEntity entity, final ListenerHolder.NormalViewHolder viewHolder) {
        if (entity.isOpen()) {
            showCloseView(viewHolder);
            entity.setOpen(false);
            viewHolder.getTv_toggle_jianjie().setText("[展开]");
        } else {
            showOpenView(viewHolder);
            entity.setOpen(true);
            viewHolder.getTv_toggle_jianjie().setText("[收起]");
        }
    }

    public void initJianjie(final ListenerEntity entity, final ListenerHolder.NormalViewHolder viewHolder) {
        if (entity.isOpen()) {
            showOpenView(viewHolder);
        } else {
            showCloseView(viewHolder);
        }
    }

    public void showCloseView(final ListenerHolder.NormalViewHolder viewHolder) {
        // Collapsed form: two lines with an ellipsis at the end; valueOf("END") resolves to
        // TruncateAt.END.
        viewHolder.getJianjieTextView().setLines(2);
        viewHolder.getJianjieTextView().setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    }

    public void showOpenView(final ListenerHolder.NormalViewHolder viewHolder) {
        // Expanded form: the ellipsis is removed and single-line mode is switched off so the text
        // can run past the collapsed limit.
        viewHolder.getJianjieTextView().setEllipsize(null);
        viewHolder.getJianjieTextView().setSingleLine(false);
    }

    /**
     * 设置文字中指定范围的颜色
     *
     * @param strs  需要设置的文字
     * @param start 开始位置
     * @param end   结束位置
     * @return SpannableStringBuilder 要显示的文字
     */

    private SpannableStringBuilder setAssignTextColor(String strs, int start, int end, int color) {
        // start is inclusive and end is exclusive; with SPAN_EXCLUSIVE_INCLUSIVE, text typed at
        // the end of the range would take the colour as well.
        SpannableStringBuilder style = new SpannableStringBuilder(strs);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    private void createLabelView(final ListenerHolder.NormalViewHolder viewHolder, String label, String labelColors, String remark){
        final TextView tvLabel = new TextView(mContext);
        // This first tag is replaced by the remark further down, so the click handler reads the
        // remark, not the label.
        tvLabel.setTag(label);
        tvLabel.setText(label);
        // Color.parseColor reads strings such as "#RRGGBB" or a colour name.
        int color = Color.parseColor(labelColors);
        tvLabel.setTextColor(Color.WHITE);
        tvLabel.setTextSize(11);
        tvLabel.setBackgroundColor(color);
        tvLabel.setPadding(3, 0, 3, 0);
        viewHolder.getLayoutTeYaoTag().addView(tvLabel);
        // The layout params are read only after addView, because a view gets its LinearLayout
        // params from the parent when it is added. Margins and padding are raw pixels, while the
        // size is 15dp converted by Dimension.dp.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvLabel.getLayoutParams();
        lp.setMargins(9, 9, 9, 9);
        lp.width = Dimension.dp(15, mContext);
        lp.height = Dimension.dp(15, mContext);
        tvLabel.setLayoutParams(lp);
        tvLabel.setTag(remark);
        tvLabel.setGravity(Gravity.CENTER);
        tvLabel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String tag = (String) tvLabel.getTag();
                // A chip with an empty remark does nothing on tap.
                if (!TextUtils.isEmpty(tag) && mNewListenerView != null) {
                    mNewListenerView.openDialog(v, tag);
                }
            }
        });
    }

    /**
     * Turns the stored one-based value back into a position and never returns less than 0: a
     * stored 0 gives 0, and a stored 4 gives 3.
     */
    public int getLastClickPos() {
        return lastClickPos-1==-1?0:lastClickPos-1;
    }

    public void setLastClickPos(int lastClickPos,final ListenerHolder.NormalViewHolder viewHolder) {
        this.lastClickPos = lastClickPos;
        tempHolder = viewHolder;
    }

    /**
     * Reports whether the same row was passed twice in a row, then records this row as the last
     * one. With position 2 stored as 3, a call for position 2 returns true and resets nothing; a
     * call for position 5 stores 6, returns false and posts a reset of this holder's voice button.
     */
    public boolean isLast(final int postion, final ListenerHolder.NormalViewHolder viewHolder) {
        boolean isEquals = lastClickPos == postion + 1;
        setLastClickPos(postion+1,viewHolder);
        if(!isEquals && null!=tempHolder){
            // The reset is posted to the button so it runs on the UI thread after the current
            // work. It stops any running animation and puts back the gender's colour and animation
            // drawable.
            viewHolder.getRecordBtn().post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable animationDrawable = (AnimationDrawable)
                            viewHolder.getRecordBtn().getBackground();
                    if (null != animationDrawable)
                        animationDrawable.stop();
                    viewHolder.getRecordBtn().setBackgroundDrawable(null);
                    if (getItem(postion).isFmale()) {
                        viewHolder.getTime_tv().setTextColor(mContext.getResources().getColor(R.color.card_voice_button_fmale));
                        viewHolder.getRecordBtn().setBackgroundResource(R.drawable.animation_voice_fmale);
                    } else {
                        viewHolder.getTime_tv().setTextColor(mContext.getResources().getColor(R.color.card_voice_button_male));
                        viewHolder.getRecordBtn().setBackgroundResource(R.drawable.animation_voice_male);
                    }
                    // Asks both views to redraw with the restored look.
                    viewHolder.getTime_tv().postInvalidate();
                    viewHolder.getRecordBtn().postInvalidate();
                }
            });
        }
        return isEquals;
    }

    /**
     * 加载popular  view
     * @param popularViewHolder
     * @param entity
     * @param position
     */
    private void loadPopularView(ListenerHolder.PopularViewHolder popularViewHolder, final ListenerEntity entity, int position) {
        // A popular card shows only the head, name and introduction; its two click targets are set
        // up below.
        UserViewHelper.loadAllUserHead(entity.getUid(), entity.getPic().getBig(), popularViewHolder.getXCRThumb());
        popularViewHolder.getTvUserName().setText(entity.getUsername());
        popularViewHolder.getTvPopContent().setText(entity.getIntroduce());
        popularViewHolder.getIvShow().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For consultants the show button opens the popular purchase screen; for everyone
                // else it opens a chat with the entry's user.
                if (UserHelper.isConsultant()) {
                    ActivityIntentHelper.toBuyPopularActivity((Activity) mContext);
                } else {
                    ActivityIntentHelper.toChatActivity((Activity) mContext, entity.getUid());
                }
            }
        });
        popularViewHolder.getLlItemPop().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on your own popular entry opens its date screen by the entry id; on anyone
                // else's it opens a chat.
                if (UserHelper.isMyself(entity.getUid()) ) {
                    ActivityIntentHelper.toPopularDateActivity((Activity) mContext, entity.getId());
                } else {
                    ActivityIntentHelper.toChatActivity((Activity) mContext, entity.getUid());
                }
            }
        });
    }
}
