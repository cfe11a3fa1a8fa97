/*
 * Wires a Content2ViewHolder to its item layout. bind finds the title, time and body text views
 * and the bottom card container by id, casts each into the holder's field, and fails on any id the
 * layout lacks. unbind nulls all four fields.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class SystemMessageActivityAdapter$Content2ViewHolder$$ViewBinder<T extends SystemMessageActivityAdapter.Content2ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.content_time_tv, "field 'contentTimeTv'");
    target.contentTimeTv = finder.castView(view, R.id.content_time_tv, "field 'contentTimeTv'");
    view = finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.content_tv, "field 'contentTv'");
    // The holder shows or hides this container by system type, so it must be present in every
    // type-2 layout, even when it stays hidden.
    view = finder.findRequiredView(source, R.id.container_card_bottom_ll, "field 'containerCardBottomLl'");
    target.containerCardBottomLl = finder.castView(view, R.id.container_card_bottom_ll, "field 'containerCardBottomLl'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.contentTimeTv = null;
    target.contentTv = null;
    target.containerCardBottomLl = null;
  }
}
