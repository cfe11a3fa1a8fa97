/*
 * Loads level badges and avatars into ImageViews, with a separate path for the logged-in user. For
 * that user, setIsReFlashMyHead arms four enum flags, one per avatar size. The first time each
 * size is loaded after that, loadMyHead forces a reload through reflashHead and then clears that
 * size's flag. Enum constants are single shared instances, so these flags are process-wide state
 * that every caller reads and writes.
 */
package com.app.pinealgland.logic.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.pinealgland.entity.Account;
import com.app.pinealgland.logic.BaseViewHelper;

/**
 * 用户显示操作
 * <p/>
 */
public class UserViewHelper extends BaseViewHelper {
    public static enum ReflashState{
        MY_NORMAL(false),MY_SMAL(false),MY_BIG(false),MY_ORGIN(false),
        NULL(true);
        private boolean value = false;
        private ReflashState(boolean value){
        }
        public boolean isValue(){
            return value;
        }
        public void setValue(boolean value){
            this.value = value;
        }
    }

    private  static boolean isReFlashMyHead = false;
    /**
     * Sets every size flag to true whatever the argument is. The argument goes into
     * isReFlashMyHead, but loadMyHead recomputes that field from the flags before reading it.
     */
    public static void setIsReFlashMyHead(boolean isReFlash){
        isReFlashMyHead = isReFlash;
        ReflashState.MY_BIG.setValue(true);
        ReflashState.MY_SMAL.setValue(true);
        ReflashState.MY_NORMAL.setValue(true);
        ReflashState.MY_ORGIN.setValue(true);
    }
    private static ReflashState isReflash;

    //设置加载用户等级图标
    public static void loadLevelImg(ImageView vLabel, String type, String isV) {

            // A badge shows only for type "1" with a level other than "0"; a null isV still shows,
            // with the level-0 icon from getLevelImg. Every other case hides the view but keeps
            // its layout space.
            if ("1".equals(type) && !"0".equals(isV)) {
                vLabel.setVisibility(View.VISIBLE);
                int res = UserHelper.getLevelImg(isV);
                if (res != 0) {
                    loadRes(res, vLabel);
                }
            } else {
                vLabel.setVisibility(View.INVISIBLE);
            }
    }
    public static void loadMyLevelImg(ImageView vLabel) {
        loadLevelImg(vLabel, Account.getInstance().getType(),Account.getInstance().getIsV());
    }


    public static void loadAllUserTypeLevelImg(ImageView vLabel, String uid ,String type, String isV){
        if(isMySelf(uid)){
            loadMyLevelImg(vLabel);
        }else{
            loadLevelImg(vLabel,type,isV);
        }

    }

    //判断是否为登陆用户本人
    public static boolean isMySelf(String uid){
        return Account.getInstance().getUid().equals(uid);
    }

    public static void reflashHead(String url, ImageView headView, boolean reLoadHead){
        // A null URL always goes to loadUrl, even when a reload was requested.
        if (url != null && reLoadHead) {
            reLoadUrlPic(url, headView);
        } else {
            loadUrl(url, headView);
        }
    }

    public static void loadMyHeadNormal(ImageView headView){
        if(Account.getInstance().getPic()!=null){
            loadMyHead(headView, Account.getInstance().getPic().getNormal(),ReflashState.MY_NORMAL);
        }
    }
    public static void loadMyHeadBig(ImageView headView){
        if(Account.getInstance().getPic()!=null){
            loadMyHead(headView, Account.getInstance().getPic().getBig(),ReflashState.MY_BIG);
        }
    }

    public static void loadMyHeadOrigin(ImageView headView){
        if(Account.getInstance().getPic()!=null){
            loadMyHead(headView, Account.getInstance().getPic().getOrigin(),ReflashState.MY_ORGIN);
        }
    }

    public static void loadMyHeadSmall(ImageView headView){
        if(Account.getInstance().getPic()!=null){
            loadMyHead(headView, Account.getInstance().getPic().getSmall(),ReflashState.MY_SMAL);
        }
    }

    //加载登陆用户的头像
    public static void loadMyHead(ImageView headView ,String url,ReflashState state){
        if (TextUtils.isEmpty(url)) {
            return;
        }
         // Recomputed on each call: true while any of the four sizes is still waiting for its one
         // forced reload.
         isReFlashMyHead = ReflashState.MY_BIG.isValue()||ReflashState.MY_ORGIN.isValue()||
                    ReflashState.MY_NORMAL.isValue()||ReflashState.MY_SMAL.isValue();
        // Example: after setIsReFlashMyHead, loadMyHeadSmall passes MY_SMAL's true flag, reloads,
        // and clears it. A second small load while MY_BIG is still pending enters this branch
        // again but passes false. NULL, used by loadAllUserHead, always enters here and passes its
        // own flag, which this method never clears.
        if (isReFlashMyHead || state == ReflashState.NULL){
            reflashHead(url, headView, state.isValue());
            if(state != ReflashState.NULL) {
                state.setValue(false);
            }
        }else{
        reflashHead(url,headView,false);
    }

}
    //加载其他用户的头像
    public  static void loadOtherUserHead(String url,ImageView headView){
        if (url!=null && headView!=null){
            reflashHead(url, headView,false);
        }
    }
    //加载用户头像
    public static void loadAllUserHead(String uid,String url,ImageView headView){
        if(isMySelf(uid)){
            loadMyHead(headView,url,ReflashState.NULL);
        }else{
           loadOtherUserHead(url,headView);
        }
    }

}
