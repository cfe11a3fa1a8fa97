/*
 * Builds three fixed gift catalogues, each from five parallel arrays where index i of every array
 * describes one gift. addData turns the arrays into NewGiftEntity objects in array order and marks
 * the first one checked. The lists differ in order, icons and content, but a given gift name
 * carries the same price and type code in each of them.
 */
package com.app.pinealgland.utils;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.NewGiftEntity;

import java.util.ArrayList;
import java.util.List;

public class GiftUtil {
  public static List<NewGiftEntity> getAllGiftList() {
    int iconID[] = {
        R.drawable.flower,
        R.drawable.six,
        R.drawable.lollipop,
        R.drawable.fruit_juice,
        R.drawable.ice_cream,
        R.drawable.medal,
        R.drawable.salt_bag,
        R.drawable.bouquet,
        R.drawable.chocolate,
        R.drawable.red_lip,
        R.drawable.roadster,
        R.drawable.loose_pulley
    };
    int price[] = {3, 6, 8, 18, 33, 36, 48, 66, 69, 88, 369, 1888};
    String name[] = {"鲜花", "666", "棒棒糖", "果汁", "雪糕", "奖章", "盐袋", "花束", "巧克力", "红唇", "跑车", "游轮"};
    String msg[] = {"献上一朵花", "抛出666", "递上棒棒糖", "递上果汁", "递上雪糕", "送上奖章", "喂主播袋盐", "献上一束花", "献上巧克力", "送上飞吻",
        "开豪车载走主播", "开游轮带走主播"};
    // Type codes are strings that follow each gift, not its position: 鲜花 is "0" and 跑车 is "7" in
    // every list.
    String giftType[] = {"0", "6", "3", "2", "4", "9", "11", "1", "5", "10", "7", "8"};
    return addData(iconID, price, name, msg, giftType);
  }

  public static List<NewGiftEntity> getWindowAllGiftList() {
    // Uses the big_ drawables and a different order, so index 1 here is 花束 at 66, type "1".
    int iconID[] = {
        R.drawable.big_flower,
        R.drawable.big_bouquet,
        R.drawable.big_fruit_juice,
        R.drawable.big_lollipop,
        R.drawable.big_red_lip,
        R.drawable.big_roadster,
        R.drawable.big_six,
        R.drawable.big_ice_cream,
        R.drawable.big_loose_pulley,
        R.drawable.big_medal,
        R.drawable.big_chocolate,
        R.drawable.big_salt_bag
    };
    int price[] = {3, 66, 18, 8, 88, 369, 6, 33, 1888, 36, 69, 48};
    String name[] = {"鲜花", "花束", "果汁", "棒棒糖", "红唇", "跑车", "666", "雪糕", "游轮", "奖章", "巧克力", "盐袋"};
    String msg[] = {"献上一朵花", "献上一束花", "递上果汁", "递上棒棒糖", "送上飞吻", "开豪车载走主播", "抛出666", "递上雪糕",
        "开游轮带走主播", "送上奖章", "献上巧克力", "喂主播袋盐"};
    String giftType[] = {"0", "1", "2", "3", "10", "7", "6", "4", "8", "9", "5", "11"};
    return addData(iconID, price, name, msg, giftType);
  }

  public static List<NewGiftEntity> getTextAndPhoneGiftList() {
    int iconID[] = {
        R.drawable.flower,
        R.drawable.six,
        R.drawable.lollipop,
        R.drawable.fruit_juice,
        R.drawable.ice_cream,
        R.drawable.salt_bag,
        R.drawable.bouquet,
        R.drawable.chocolate,
        R.drawable.roadster,
        R.drawable.loose_pulley,
        R.drawable.phone_bag,
        R.drawable.text_bag
    };
    // Replaces 奖章 and 红唇 with two bundles priced 64, typed "12" and "13", which appear only in
    // this list.
    int price[] = {3, 6, 8, 18, 33, 48, 66, 69, 369, 1888, 64, 64};
    String name[] = {"鲜花", "666", "棒棒糖", "果汁", "雪糕", "盐袋", "花束", "巧克力", "跑车", "游轮", "通话礼包", "文字礼包"};
    String msg[] = {"献上一朵花", "抛出666", "递上棒棒糖", "递上果汁", "递上雪糕", "喂主播袋盐", "献上一束花", "献上巧克力",
        "开豪车载走主播", "开游轮带走主播", "送上通话礼包", "送上文字礼包"};
    String giftType[] = {"0", "6", "3", "2", "4", "11", "1", "5", "7", "8", "12", "13"};
    return addData(iconID, price, name, msg, giftType);
  }

  private static List<NewGiftEntity> addData(int[] iconID, int[] price, String[] name, String[] msg, String[] giftType) {
    List<NewGiftEntity> data = new ArrayList<NewGiftEntity>();
    // The loop runs over name.length, so the other four arrays must have at least as many entries
    // or an index exception is thrown.
    for (int i = 0; i < name.length; i++) {
      NewGiftEntity entity = new NewGiftEntity();
      entity.setIconID(iconID[i]);
      entity.setName(name[i]);
      entity.setMsg(msg[i]);
      entity.setPrice(price[i]);
      entity.setType(giftType[i]);
      // Only the first entry starts checked, so one gift is preselected.
      if (i == 0) {
        entity.setCheck(true);
      }
      data.add(entity);
    }
    return data;
  }
}
