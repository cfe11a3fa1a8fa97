/*
 * Plays a gift reward banner. playerReward packs the message, gift type and icon into a Message,
 * and the handler shows the current user's avatar and name with the message, the gift icon and a
 * combo count. Sending the same gift type within 1.5 s of the previous one raises the count;
 * otherwise it restarts at 1. Counts above 1 appear as an x followed by up to four digit images,
 * each popping in with a shared scale animation. The whole banner is shown when the loaded reward
 * animation starts and hidden when it ends.
 */
package com.app.pinealgland.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RewardAminView extends FrameLayout {

    Context mContext;
    RelativeLayout rewardView;
    CircleImageView rewardUserPic;
    TextView rewardUserName,rewardContent;
    ImageView iv_gift_icon,iv_num_1,iv_num_2,iv_num_3,iv_x,iv_num_4;
    Animation animation;
    /**
     * Combo count passed to updateGiftView; it resets to 1 whenever the gift type changes or 1.5 s
     * pass.
     */
    private int  i=1;
    private ScaleAnimation scaleAnimation;
    /**
     * Times of the previous and current gift messages, whose difference decides whether the combo
     * continues. Both start at 0 and giftType starts null, so the first gift always gets count 1.
     */
    private long lastTimeGift;
    private long currentTimeGift;
    private String giftType;
    public RewardAminView(Context context) {
        this(context, null);
    }

    public RewardAminView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardAminView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initView();
        // Scales from 1.5x down to normal size about each view's center over 300 ms. The same
        // instance is restarted on every digit and on the x.
        scaleAnimation=new ScaleAnimation(1.5f,1.0f,1.5f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);

        setRedardAnim();
    }

    private void initView(){
        // Inflated with a null parent, so the XML root's layout_ attributes are not applied when
        // it is added here.
        rewardView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.content_reward_amin,null);
        addView(rewardView);
        rewardUserPic=(CircleImageView)rewardView.findViewById(R.id.reward_avatar);
        rewardUserName=(TextView)rewardView.findViewById(R.id.tv_reward_username);
        rewardContent=(TextView)rewardView.findViewById(R.id.tv_reward_content);
        iv_gift_icon=(ImageView)rewardView.findViewById(R.id.iv_gift_icon);
        iv_x=(ImageView)rewardView.findViewById(R.id.iv_x);
        iv_num_1=(ImageView)rewardView.findViewById(R.id.iv_num_1);
        iv_num_2=(ImageView)rewardView.findViewById(R.id.iv_num_2);
        iv_num_3=(ImageView)rewardView.findViewById(R.id.iv_num_3);
        iv_num_4=(ImageView)rewardView.findViewById(R.id.iv_num_4);
    }

    /**
     * Maps a digit 0–9 to its drawable and then restarts the pop animation; any other value keeps
     * the previous image but still animates.
     */
    private void setImage(ImageView imageView,int I){
        switch (I) {
            case 0:
                imageView.setImageResource(R.drawable.no0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.no1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.no2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.no3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.no4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.no5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.no6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.no7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.no8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.no9);
                break;

            default:
                break;
        }
        imageView.startAnimation(scaleAnimation);
    }

    private void updateGiftView(String uid, String username, String msg, int gift_id,int count){
        ImageLoader.getInstance().displayImage(User.getUserPic(uid, "big.png"), rewardUserPic);
        rewardUserName.setText(username);
        rewardContent.setText(msg);
        iv_gift_icon.setImageResource(gift_id);
        // Digits fill from the left: iv_num_1 takes the most significant digit, and unused slots
        // become INVISIBLE so they keep their space. For count 37, 37/10=3 goes to slot 1, 37%10=7
        // goes to slot 2, and slots 3 and 4 are hidden.
        if(count>1){
            iv_x.setVisibility(View.VISIBLE);
            // Counts from 1000 up: 1234 gives 1234/1000=1, 1234/100%10=2, 1234%100/10=3 and
            // 1234%10=4.
            if(count/1000>0){
                iv_num_1.setVisibility(VISIBLE);
                iv_num_2.setVisibility(VISIBLE);
                iv_num_3.setVisibility(VISIBLE);
                iv_num_4.setVisibility(VISIBLE);
                setImage(iv_num_1,count/1000);
                setImage(iv_num_2,count/100%10);
                setImage(iv_num_3,count%100/10);
                setImage(iv_num_4,count%10);
            }else if(count/100>0){
                iv_num_1.setVisibility(VISIBLE);
                iv_num_2.setVisibility(VISIBLE);
                iv_num_3.setVisibility(VISIBLE);
                iv_num_4.setVisibility(INVISIBLE);
                setImage(iv_num_1,count/100);
                setImage(iv_num_2,count%100/10);
                setImage(iv_num_3,count%10);
            }else if(count/10>0){
                iv_num_1.setVisibility(VISIBLE);
                iv_num_2.setVisibility(VISIBLE);
                iv_num_3.setVisibility(INVISIBLE);
                iv_num_4.setVisibility(INVISIBLE);
                setImage(iv_num_1,count/10);
                setImage(iv_num_2,count%10);
            }else{
                iv_num_1.setVisibility(VISIBLE);
                iv_num_2.setVisibility(INVISIBLE);
                iv_num_3.setVisibility(INVISIBLE);
                iv_num_4.setVisibility(INVISIBLE);
                setImage(iv_num_1,count);
            }
            iv_x.startAnimation(scaleAnimation);
        }else{
            iv_x.setVisibility(View.INVISIBLE);
            iv_num_1.setVisibility(View.INVISIBLE);
            iv_num_2.setVisibility(View.INVISIBLE);
            iv_num_3.setVisibility(View.INVISIBLE);
            iv_num_4.setVisibility(View.INVISIBLE);
        }
        // Starting the banner animation makes the view visible through its listener, and the view
        // hides again when the animation ends.
        rewardView.startAnimation(animation);
    }
    private void setRedardAnim(){
        // Loaded once and shared by every play. Its listener shows the banner at start and hides
        // it at end, so each play finishes with the banner invisible.
        animation = AnimationUtils.loadAnimation(mContext, R.anim.reward_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rewardView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               rewardView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Can be called from any thread: the data goes to the handler, which runs on the looper of the
     * thread that created this view.
     */
    public void playerReward(String giftMsg,String giftType,int giftIconId){
        Message msg=Message.obtain();
        Bundle bundle=new Bundle();
        bundle.putString("giftMsg",giftMsg);
        bundle.putString("giftType",giftType);
        bundle.putInt("giftIconId",giftIconId);
        msg.obj=bundle;
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle= (Bundle) msg.obj;
            String giftMsg=bundle.getString("giftMsg");
            String giftType=bundle.getString("giftType");
            int giftIconId=bundle.getInt("giftIconId",0);
            // Shifts the stored time so the gap is measured between consecutive messages; gifts at
            // 1000 ms and 2200 ms differ by 1200 ms, which is under 1500, so the combo continues.
            lastTimeGift =currentTimeGift;
            currentTimeGift =System.currentTimeMillis();
            // the same gift sent again within 1.5s increases the combo count
            if(currentTimeGift - lastTimeGift <1500&&giftType.equals(RewardAminView.this.giftType)){
                i++;
            }else{
              i=1;
            }
            // The banner shows the logged-in account's uid and name, not a sender passed in with
            // the message.
            updateGiftView(Account.getInstance().getUid(), Account.getInstance().getUsername(), giftMsg, giftIconId,i);
            // Stored after the comparison, so the next message is compared against this one's
            // type.
            RewardAminView.this.giftType=giftType;
        }
    };

}
