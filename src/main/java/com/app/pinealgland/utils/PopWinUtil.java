/*
 * Builds a popup list of the express tip strings from resources, wrapped in a PopupWindowHelper,
 * and forwards item clicks to the caller's listener.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.pinealgland.R;

public class PopWinUtil {

    public static PopupWindowHelper listPopupWindow(Context context, AdapterView.OnItemClickListener itemClickListener) {
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.popup_listview, null);
        // Each row fills the text view of the item layout, so the clicked position indexes into
        // the same string array.
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.item_im_express_tips, R.id.tv_im_express_tips, context.getResources().getStringArray(R.array.im_input_express_tips));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(listView);
        return popupWindowHelper;
    }

}
