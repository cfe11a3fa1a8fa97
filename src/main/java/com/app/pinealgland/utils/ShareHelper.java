/*
 * Opens the share panel for different kinds of app content. Each method pairs a title, text, image
 * and target page address built from the caller's ids. Every method wraps its image source (a URL
 * string or a Bitmap) in a UMImage, then chains a ShareAction limited to displaylist, sets no
 * result callback and opens it. The context must be an Activity because each method casts it for
 * ShareAction. The instance is a lazily created singleton, but the methods read no instance state
 * except displaylist.
 */
package com.app.pinealgland.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.app.pinealgland.model.User;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {
    private static ShareHelper mInstance;
    /**
     * Public default icon address, also used as the image for the listener and app-invite shares.
     */
    public static String img_log = "http://cache-img1.shareapp.example/images/icon.png";
    private static String img_station = "http://cache-img1.shareapp.example/images/shareZhibo_smart.png";

    public static ShareHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ShareHelper();
        }
        return mInstance;
    }

    /**
     * The four SHARE_MEDIA targets offered in the panel, in this order; every method here uses the
     * same list.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE};

    //分享主页
    public final void share(Context context, String content, String icon, String title, String url) {
        // Logs the target URL at error level under the tag "info" before building the share.
        Log.e("info", url);
        UMImage image = new UMImage(context, icon);
        // Passing a null callback means no success, error or cancel result is reported back to the
        // caller.
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).withTitle(title).withText(content).
                withTargetUrl(url).withMedia(image).
                open();
    }

    /**
     * 分享直播间
     * @param context
     * @param zocial_desc
     * @param image_url
     * @param roomNo
     * @param nickname
     * @param uid
     * @param fromAgent
     */
    public void shareZhibo(Context context,String zocial_desc,String image_url,String roomNo,String nickname,String uid,String fromAgent){
        UMImage image = new UMImage(context, image_url);
        // Example: roomNo 12, uid 7 and fromAgent 0 give a target ending in
        // liveShare&id=12&uid=7&fromAgent=0; the values are concatenated as given, without
        // encoding.
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).
                withTitle(nickname).
                withText(zocial_desc).
                withTargetUrl("http://www.shareapp.example/index/liveShare&id="+roomNo+"&uid="+uid+"&fromAgent="+fromAgent).
                withMedia(image).
                open();
    }
    /**
     * 分享主题
     * @param context
     * @param zocial_desc
     * @param icon
     * @param id
     * @param nickname
     */
    public void shareTopic(Context context, String zocial_desc, String icon, String id, String nickname) {

        UMImage image = new UMImage(context, icon);
        // The topic id is appended as the only query value of the share page address, and the
        // nickname becomes the title.
        new ShareAction((Activity) context).setDisplayList(displaylist).setCallback(null).withTitle(nickname)
                .withText(zocial_desc).withTargetUrl("http://www.shareapp.example/index/share&id=" + id)
                .withMedia(image)
                .open();
    }

    //分享文章
    public void shareArticle(Context context, String article_title, String title, String imgUrl) {
        UMImage shareImg = new UMImage(context, imgUrl);
        // Here the title is the fixed brand text and the caller's title parameter becomes the body
        // text; article_title supplies the id value, and download=on is appended to the target.
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).withTitle("松果智慧").withText(title).
                withTargetUrl("http://www.shareapp.example/index/article&id=" + article_title + "&download=on").
                withMedia(shareImg).
                open();
    }

    //分享订单
    public void shareOrder(Context context, String order_id, String uid) {
        // The image is the user's picture for uid, obtained through User.getUserPic with
        // "normal.png". No title is set, and the text is the fixed brand text.
        UMImage shareImg = new UMImage(context, User.getUserPic(uid, "normal.png"));
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).withText("松果智慧").
                withTargetUrl("http://www.shareapp.example/index/showOrder&orderId=" + order_id + "&download=on").
                withMedia(shareImg).open();
    }

    //声音分享
    public void shareAudio(Context context, String uid, String title) {
        // Uses the fixed img_station image, and the uid, not a room number, goes into the id query
        // value.
        UMImage shareImg = new UMImage(context, img_station);
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).withTitle(title).withText("松果智慧").
                withTargetUrl("http://www.shareapp.example/index/zhiboShare&id=" + uid).
                withMedia(shareImg).
                open();
    }

    //分享听众
    public void shareListner(Context context, String uid, String content, String zocial_desc) {
        // Shares the user's zone page with the default icon, using content as the title and the
        // fixed brand text as the body.
        UMImage shareImg = new UMImage(context, img_log);
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).withTitle(content).withText("松果智慧").
                withTargetUrl("http://www.shareapp.example/index/shareZone&uid=" + uid).
                withMedia(shareImg).open();
    }

    //分享app
    public void shareApp(Context context, String uid, String nickname, String zocial_desc) {
        // Invite link for uid, titled with the nickname and shown with the default icon.
        UMImage shareImg = new UMImage(context, img_log);
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).withTitle(nickname).withText("松果智慧").
                withTargetUrl("http://www.shareapp.example/share/invite&uid=" + uid).
                withMedia(shareImg).
                open();
    }

    //分享群
    public void shareGroup(Context context, String nickname, String id, String uid, String fromAgent, Bitmap bitmap) {
        // The only method that takes a Bitmap as the image instead of a URL; the group number, uid
        // and fromAgent form the target query.
        UMImage shareImg = new UMImage(context, bitmap);
        new ShareAction((Activity) context).setDisplayList(displaylist).
                setCallback(null).withTitle("松果智慧").withText(nickname).
                withTargetUrl("http://www.shareapp.example/index/groupShare&groupNo=" + id + "&uid=" + uid + "&fromAgent=" + fromAgent).
                withMedia(shareImg).
                open();
    }
}
