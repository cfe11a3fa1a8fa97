/*
 * Home page view contract. A presenter hands it raw Lists for topics, articles and banners, and
 * single strings for the station card's pictures, names, play count and title. It sets a picture
 * and name for each HuoYue position. It also asks the view to show toasts, toggle the join button,
 * or open user, article, station, web, chat and apply screens.
 */
package com.app.pinealgland.fragment.view;

import java.util.List;

public interface IHomePageView {

    /**
     * The Lists are raw, so their element type is not checked here and must match what the
     * implementation casts to.
     */
    void displayTopic(List result);

    void displayAriticle(List mAriticleList);

    void refreshBanner(List banner);

    void refreshDongTaiBanner(List staion);

    void displayStationUserPic(String userpic);

    void displayStationUsername(String s);

    void displayStationPlayNum(String s);

    void displayStationSubUsername(String s);

    void displayStationSubUserPic(String s);

    void displayStationBackPic(String message);
    void displayStationTitle(String message);

    void showNormalToast(String str);

    void showTopToast(String str);

    void topicFragmentCheck(int checkId);

    /**
     * position selects which HuoYue slot the url, or in displayHuoYueUserName the name, belongs
     * to.
     */
    void displayHuoYuePic(int position,String url);

    void displayHuoYueUserName(int position, String showName);

    void gotoUserZone(String userId);

    void gotoApplyListener();

    void gotoAriticle(String mediaId, String userId, String realName, String userFace);

    void gotoStation(String stationId);

    void gotoWebSite(String url);

    void displayJoinBtn();

    void hideJoinBtn();

    void gotoChat(String uid);
}
