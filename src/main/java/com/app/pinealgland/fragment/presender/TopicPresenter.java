/*
 * Drives a topic screen from state kept in a shared MainPresenter. The topic type and a
 * back-button flag are read there and turned into a title and back-button visibility on the
 * ITopicView. init, or setmMainPresenter, must run before the other methods, which dereference
 * mMainPresenter and would otherwise throw a NullPointerException.
 */
package com.app.pinealgland.fragment.presender;

import com.app.pinealgland.activity.presender.MainPresenter;
import com.app.pinealgland.fragment.view.ITopicView;

public class TopicPresenter {

	private ITopicView mTopicView;
	
	private MainPresenter mMainPresenter;
	
	public TopicPresenter(ITopicView iTopicView){
		mTopicView = iTopicView;
	}
	
	public void init(MainPresenter presenter){
		setmMainPresenter(presenter);
		refreshViewByState();
	}
	
	public void setmMainPresenter(MainPresenter mainPresenter){
		this.mMainPresenter = mainPresenter;
	}
	
	private void refreshViewByState(){
		refreshTopicTtile();
		if(mMainPresenter.ismIsShowTopicBackBtn()){
			mTopicView.displayBackBtn();
		}else{
			mTopicView.hideBackBtn();
		}
	}
	
	public void refreshTopicTtile(){
		// Type codes "0" to "4" and "100" each select one fixed title. Any other type, or a null
		// one, matches nothing and leaves the current title as it is.
		if("1".equals(mMainPresenter.getTopicType())){
			mTopicView.refreshTopicTitle("\u60c5\u611f");
		}
		if("2".equals(mMainPresenter.getTopicType())){
			mTopicView.refreshTopicTitle("\u5a5a\u59fb");
		}
		if("4".equals(mMainPresenter.getTopicType())){
			mTopicView.refreshTopicTitle("\u5bb6\u5ead");
		}
		if("3".equals(mMainPresenter.getTopicType())){
			mTopicView.refreshTopicTitle("\u804c\u573a");
		}
		if("100".equals(mMainPresenter.getTopicType())){
			mTopicView.refreshTopicTitle("\u5176\u4ed6");
		}
		if("0".equals(mMainPresenter.getTopicType())){
			mTopicView.refreshTopicTitle("\u5168\u90e8");
		}
	}
	
	public void gotoAddTopic(){
		mTopicView.gotoAddTopic(mMainPresenter.getTopicType());
	}
	
	public void updateTopic(String type){
		// Stores the type only, so call refreshTopicTtile afterwards if the title should follow
		// it.
		mMainPresenter.setTopicType(type);
	}
	
}
