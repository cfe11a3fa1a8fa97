// Stand-in for the AlertView library, which can't be had here: button callback, position -1 = cancel.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
