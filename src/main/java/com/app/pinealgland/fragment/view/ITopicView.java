package com.app.pinealgland.fragment.view;

/**
 * 话题 fragment swith 话题tab接口
 *
 */
public interface ITopicView {

	/**
	 * 刷新话题标题
	 * @param topic
	 */
	void refreshTopicTitle(String topic);

	/**
	 * 跳到添加话题
	 */
	void gotoAddTopic(String topicId);

	/**
	 * 显示返回按钮
	 */
	void displayBackBtn();

	/**
	 * 隐藏返回按钮
	 */
	void hideBackBtn();
	
	
}
