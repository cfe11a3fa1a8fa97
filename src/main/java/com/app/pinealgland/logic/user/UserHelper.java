/*
 * Maps a user's level string to a level constant and its badge drawable, and answers questions
 * about the logged-in account from the Account singleton. getLevelImg goes through
 * Level.levelStrVauleOf, which never returns null, so any unknown string ends up with the level-0
 * icon.
 */
package com.app.pinealgland.logic.user;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.logic.BaseHelper;

/**
 * 用户和管理者
 * <p/>
 */
public class UserHelper extends BaseHelper {
    //主题等级
    public static enum Level {
        Lv0("0"),
        Lv1("1"),
        Lv2("2"),
        Lv3("3"),
        Lv4("4"),
        Lv5("5"),
        LvNull(null);
        private String levelStr;
        Level(String level){
           levelStr = level;
        }

        /**
         * Searches values() in order; null, or any string that does not match exactly (such as "6"
         * or " 1"), gives LvNull, never null.
         */
        public static Level levelStrVauleOf(String levelStr){
            if(levelStr!=null){
                for (Level level:Level.values()){
                    if(levelStr.equals(level.levelStr)){
                        return level;
                    }
                }
                return LvNull;
            }else{
               return LvNull;
            }
        }

        public String getLevelStr() {
            return levelStr;
        }
    }


    //获取等级图标
    public static int getLevelImg(String isV) {
        // This default covers LvNull, which has no case of its own: isV "9" resolves to LvNull and
        // still returns ic_level_0.
        int res = R.drawable.ic_level_0;
        Level level = Level.levelStrVauleOf(isV);
        switch (level) {
            case Lv0:
                res = R.drawable.ic_level_0;
                break;
            case Lv1:
                res = R.drawable.ic_level_1;
                break;
            case Lv2:
                res = R.drawable.ic_level_2;
                break;
            case Lv3:
                res = R.drawable.ic_level_3;
                break;
            case Lv4:
                res = R.drawable.ic_level_4;
                break;
            case Lv5:
                res = R.drawable.ic_level_5;
                break;
        }
        return res;
    }

    public static boolean isLv0(String isV){
        // Because equals is called on the constant's string, a null isV gives false instead of
        // throwing.
        return Level.Lv0.levelStr.equals(isV);
    }

    public static boolean isMyLv0(){
        return isLv0(Account.getInstance().getIsV());
    }

    //判断是否为登陆用户本人
    public static boolean isMyself(String uid) {
        return Account.getInstance().getUid().equals(uid);
    }

    public static boolean isConsultant(){
        // Putting the constant first makes a null account type read as not a consultant.
        return "1".equals(Account.getInstance().getType());
    }

}
