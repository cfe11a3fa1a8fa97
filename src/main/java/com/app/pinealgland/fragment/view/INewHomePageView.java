/*
 * Newer home page contract. The presenter refreshes the banner and bottom lists, a custom type
 * picture, and a DongTai strip of listener, user name, price and type. It also updates the Huodong
 * and question areas. It asks the view to open articles, stations, chats, Zhibo entries, help or a
 * web page.
 */
package com.app.pinealgland.fragment.view;

import com.app.pinealgland.entity.NewHomePageEntity;
import com.app.pinealgland.entity.ZhiboEntity;

import java.util.List;

public interface INewHomePageView {

    void refreshBanner(List result);

    void refreshDiBu(List topicEntity);

    void gotoApplyListener();

    void gotoWebSite(String url);

    void refreshCustomTypePic(String picUrl);

    void setDefaultBack();

    void refreshDongTaiListener(String val);

    void refreshDongTaiUserName(String userName);

    void refreshDongTaiPrice(String val);

    void refreshDongTaiType(String typeText, String type, String aid);

    void showHelp(NewHomePageEntity.Icon icon);

    void gotoAriticle(String aid,String uid, String name, String avatar,String type);

    void gotoStation(String stationId);

    void gotoChat(String uid);

    void gotoZhibo(ZhiboEntity stateEntity);

    void refresgHuodong(NewHomePageEntity.Huodong huodongEntity);

    void refresgQuestion(String question);
}
