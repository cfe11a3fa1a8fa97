/*
 * Shows a grid of six preset reward amounts and passes the chosen one to the payment screen. The
 * selection lives in each entry's `isSelected` flag, mirrored in `mPrice`. The default "16"
 * matches the entry that starts selected. Both the listener row and the second payee row call
 * `gotoPaid`, which starts `PaywayActivity` with request code 2. A successful result is passed
 * back to this screen's caller and the screen closes. The cancel icon and the outer layout simply
 * close the screen.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;

public class RewardActivity extends BaseActivity {
    private GridView gridView;
    private RewardAdapter adapter;
    private OrderEntity orderEntity;
    private UserEntity userEntity;
    /**
     * Holds the amount that is sent. It must match whichever `RewardEntity` has `isSelected` set,
     * which is why it starts at "16".
     */
    private String mPrice = "16";
    private String sid;
    /**
     * When true, it changes the listener row's label and is forwarded to the payment screen.
     */
    private boolean isEncourage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        userEntity = getIntent().getParcelableExtra("user");
        orderEntity = getIntent().getParcelableExtra("order");
        sid = getIntent().getStringExtra("sid");
        isEncourage = getIntent().getBooleanExtra("isEncourage", false);
        initView();
    }

    private void initView(){
        adapter = new RewardAdapter(this);
        gridView = (GridView)findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        adapter.addItem(new RewardEntity("6.6",false));
        adapter.addItem(new RewardEntity("16",true));
        adapter.addItem(new RewardEntity("66",false));
        adapter.addItem(new RewardEntity("366",false));
        adapter.addItem(new RewardEntity("666", false));
        adapter.addItem(new RewardEntity("999", false));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every entry and then marks only the tapped one, keeping a single
                // selection. For example, tapping position 2 sets `mPrice` to "66".
                for(int i=0;i<parent.getAdapter().getCount();i++){
                    RewardEntity entity = (RewardEntity)parent.getAdapter().getItem(i);
                    entity.setIsSelected(false);
                    if(i ==position){
                        entity.setIsSelected(true);
                        mPrice = entity.getPrice();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });



        ImageView imgCancel = (ImageView) findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout layoutReward = (RelativeLayout) findViewById(R.id.layout_reward);
        layoutReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // no use
        (findViewById(R.id.customButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView tvListener = (TextView) findViewById(R.id.tv_listener);
        if(isEncourage) {
            tvListener.setText("鼓励对方");
        }

        (findViewById(R.id.layout_listener)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `userEntity` comes from the "user" extra in `onCreate`, so this row needs that
                // extra to have been supplied.
                gotoPaid(userEntity.getUsername(),userEntity.getUid());
            }
        });

        (findViewById(R.id.layout_songguo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays the second payee using the fixed name and uid passed here.
                gotoPaid("松果","20000");
            }
        });
    }

    /**
     * Sends the same amount twice: as a float in `needmoney` and as the raw string in `danjia`.
     * For example, "6.6" becomes 6.6f. The "type" value "3" marks the payment as a reward.
     */
    public void gotoPaid(String username,String uid) {
        String danjia = mPrice;
        Intent intent = new Intent();
        intent.setClass(this, PaywayActivity.class);
        intent.putExtra("type", "3");// 打赏
        intent.putExtra("name", username);
        intent.putExtra("needmoney", Float.parseFloat(mPrice));
        intent.putExtra("fuWuId", uid);
        intent.putExtra("danjia", danjia);
        intent.putExtra("isEncourage", isEncourage);
        intent.putExtra("sid", sid);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 2, the payment screen, is propagated. Other results
        // leave this screen open.
        if(resultCode == RESULT_OK&&requestCode == 2){
            setResult(RESULT_OK);
            finish();
        }
    }

    class RewardAdapter extends ABaseAdapter<RewardEntity,ViewHolder>{

        public RewardAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_reward;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, RewardEntity entity, int position) {
            viewHolder.tvPrice.setText( entity.getPrice());
            // The reward image is always hidden; only the price text and its checked or unchecked
            // styling show.
            viewHolder.imgReward.setVisibility(View.GONE);
            if(entity.isSelected){
                viewHolder.tvPrice.setBackgroundResource(R.drawable.reward_item_checked);
                viewHolder.tvPrice.setTextColor(getResources().getColor(R.color.bg_default_color));
            }else{
                viewHolder.tvPrice.setBackgroundResource(R.drawable.reward_item_uncheck);
                viewHolder.tvPrice.setTextColor(getResources().getColor(R.color.gray_normal));

            }
        }
    }

    class ViewHolder extends BaseViewHolder{
        TextView tvPrice;
        ImageView imgReward;
        public ViewHolder(View view) {
            super(view);
            tvPrice = (TextView)view.findViewById(R.id.tv_price);
            imgReward = (ImageView)view.findViewById(R.id.img_reward);
        }
    }


    class RewardEntity{
        String price;
        boolean isSelected;

        public RewardEntity(){}

        /**
         * `isSelected` is a boxed `Boolean` that is unboxed into the field, so passing null would
         * throw.
         */
        public RewardEntity(String price, Boolean isSelected){
            this.price = price;
            this.isSelected = isSelected;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
