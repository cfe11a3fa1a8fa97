/*
 * Builds one card for a listener from the ListenerEntity given to newInstance: price, name, age,
 * avatar, a label styled by sex, and colours chosen by corner mark. Tapping the avatar or the chat
 * area opens ChatActivity for that listener. If the listener's uid matches the signed-in user's, a
 * toast is shown instead. The entity lives only in a field, not in arguments, and retaining the
 * instance keeps it across configuration changes. With a null entity the card is inflated but left
 * unfilled and without click handlers.
 */
package com.app.pinealgland.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public final class MoveFragment extends Fragment{
	private ListenerEntity mContent;
	RelativeLayout page_listen_are1, page_listen_are2, page_listen_old_sex_label;
	boolean toggle = true;
	long duration = 200;
	
	int i=0;

	/**
	 * The entity is stored straight onto the new instance. onCreateView and the click handlers
	 * read it from there.
	 */
	public static MoveFragment newInstance(ListenerEntity listenerEntity,Context c) {
		MoveFragment f = new MoveFragment();
		f.mContent = listenerEntity;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance preserves mContent across configuration changes, because mContent
		// is not saved in arguments or saved state.
		setRetainInstance(true);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup Rootview = (ViewGroup) inflater.inflate(
				R.layout.item_cover_flow, container, false);
		
		int number = Rootview.getChildCount();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
			
		page_listen_are2 =(RelativeLayout) Rootview.findViewById(R.id.page_listen_are2);
		page_listen_old_sex_label =(RelativeLayout) Rootview.findViewById(R.id.page_listen_old_sex_label);
		RelativeLayout page_listen_are3 =(RelativeLayout) Rootview.findViewById(R.id.page_listen_are3);//点击聊天界面
		page_listen_are1 =(RelativeLayout) Rootview.findViewById(R.id.page_listen_are1);//设置图片的宽度

		ImageView page_img_listen_head =(ImageView) Rootview.findViewById(R.id.page_img_listen_head);
		TextView view =(TextView) Rootview.findViewById(R.id.page_text_listen_name);
		TextView page_listen_ageLabel =(TextView) Rootview.findViewById(R.id.page_listen_ageLabel);
		TextView page_move_price =(TextView) Rootview.findViewById(R.id.page_move_price);
		TextView page_text_listen_name =(TextView) Rootview.findViewById(R.id.page_text_listen_name);

		Point p = new Point();
		display.getSize(p);
		// These params replace the layout's own settings for are1: width wraps its content and
		// height fills the parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
		page_listen_are1.setLayoutParams(lp);

		if (mContent != null) {
			// The minimum charge is prefixed with the yuan sign; a charge of 30 shows as ￥30.
			page_move_price.setText("￥" + mContent.getMiniCharge());
			page_text_listen_name.setText(mContent.getUsername());
			ImageLoader.getInstance().displayImage(mContent.getPic().getBig(),page_img_listen_head);
			page_listen_ageLabel.setText(mContent.getAge());
			// Sex "0" gets the boy label and a matching age text colour. Any other value gets the
			// girl label and keeps the layout's text colour.
			if (mContent.getSex().equals("0")) {
				page_listen_old_sex_label.setBackgroundResource(R.drawable.sex_boy_label); // 背景色
				page_listen_ageLabel.setTextColor(getResources().getColor(R.color.page_qintinzhe_sex));// 字体色
			} else {
				page_listen_old_sex_label.setBackgroundResource(R.drawable.sex_girl_label);
			}

			//点击图片聊天
			page_img_listen_head.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Chatting with yourself is blocked by comparing uids. Otherwise the analytics
					// event is logged, then ChatActivity starts with the listener's uid as the
					// "uid" extra.
					if(!mContent.getUid().equals(Account.getInstance().getUid())) {

						Intent intent = new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("uid", mContent.getUid());
						MobclickAgent.onEvent(getActivity(), "shouye_qingtingzhe");
						startActivity(intent);
					}else{
						ToastHelper.toast(getActivity(), "不能和自己倾述哦~");
					}
				}
			});
			//点击聊天
			page_listen_are3.setOnClickListener(new View.OnClickListener() {
				// Same rule as the avatar tap, so both areas behave alike.
				public void onClick(View v) {
					if(!mContent.getUid().equals(Account.getInstance().getUid())) {

						Intent intent = new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("uid", mContent.getUid());
						MobclickAgent.onEvent(getActivity(), "shouye_qingtingzhe");
						startActivity(intent);
					}else{
						ToastHelper.toast(getActivity(), "不能和自己倾述哦~");
					}
				}

			});

			// The corner mark is parsed as an integer and picks paired colours for the chat area
			// and are2. Values other than 1, 2 and 3 keep the layout's backgrounds. A non-numeric
			// mark makes Integer.valueOf throw NumberFormatException.
			switch (Integer.valueOf(mContent.getCornerMark())) {
				case 1:
					page_listen_are3.setBackgroundResource(R.color.page_renqi);
					page_listen_are2.setBackgroundResource(R.color.page_renqi1);
					break;
				case 2:
					page_listen_are3.setBackgroundResource(R.color.page_tuijian);
					page_listen_are2.setBackgroundResource(R.color.page_tuijian1);
					break;
				case 3:
					page_listen_are3.setBackgroundResource(R.color.page_xinren);
					page_listen_are2.setBackgroundResource(R.color.page_xinren1);
					break;
			}
		}
		return Rootview;
	}
}
