/*
 * Wires a Content1ViewHolder to its item layout. bind looks up the title, time and image views by
 * id through the finder and casts each into the holder's field. findRequiredView throws if an id
 * is missing, and the quoted field name appears in the message. unbind sets the same three fields
 * back to null.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class SystemMessageActivityAdapter$Content1ViewHolder$$ViewBinder<T extends SystemMessageActivityAdapter.Content1ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.content_time_tv, "field 'contentTimeTv'");
    target.contentTimeTv = finder.castView(view, R.id.content_time_tv, "field 'contentTimeTv'");
    view = finder.findRequiredView(source, R.id.content_img_iv, "field 'contentImgIv'");
    target.contentImgIv = finder.castView(view, R.id.content_img_iv, "field 'contentImgIv'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.contentTimeTv = null;
    target.contentImgIv = null;
  }
}
