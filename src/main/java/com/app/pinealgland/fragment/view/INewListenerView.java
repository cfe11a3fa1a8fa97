/*
 * Listener list contract: opens a dialog around a given view and title, shows toasts, and shows or
 * tears down media playback for an entity at a list position.
 */
package com.app.pinealgland.fragment.view;

import android.view.View;

import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.fragment.adapter.holder.ListenerHolder;

public interface INewListenerView {
    void openDialog(View view, String title);

    void showToast(String str);

    void showMediaPlaying(ListenerEntity listenerEntity, int position, ListenerHolder.NormalViewHolder holder);

    void destoryMediaPlay();
}
