/*
 * Builds a list of menu entries on first use, one entry per string in a string-array resource with
 * that string as its title, then returns that same cached list on every call.
 */
package com.app.pinealgland.im.logic;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.mingle.entity.MenuEntity;

import java.util.ArrayList;
import java.util.List;

public class ExpressHelper {


    private static List<MenuEntity> menuEntiyList;

    public static List<MenuEntity> initTipStr(AppApplication context) {
        // Later calls skip the resource read and ignore their context argument.
        if (menuEntiyList == null) {
            menuEntiyList = new ArrayList<MenuEntity>();
            String[] expressTips = context.getResources().getStringArray(R.array.im_input_express_tips);
            for (String temp : expressTips) {
                MenuEntity menuEntity = new MenuEntity();
                menuEntity.title = temp;
                menuEntiyList.add(menuEntity);
            }
        }
        return menuEntiyList;
    }

}
