/*
 * Wires a Content3ViewHolder to its item layout. bind finds the title, the body and the accept and
 * reject button views by id, casts each into the holder's field, and fails on any missing id.
 * unbind nulls all four fields.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class SystemMessageActivityAdapter$Content3ViewHolder$$ViewBinder<T extends SystemMessageActivityAdapter.Content3ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.content_tv, "field 'contentTv'");
    // Both button views are assigned here, in the holder's constructor, so they exist before
    // onBindViewHolder attaches click streams to them.
    view = finder.findRequiredView(source, R.id.action_accept_btn_tv, "field 'actionAcceptBtnTv'");
    target.actionAcceptBtnTv = finder.castView(view, R.id.action_accept_btn_tv, "field 'actionAcceptBtnTv'");
    view = finder.findRequiredView(source, R.id.action_reject_btn_tv, "field 'actionRejectBtnTv'");
    target.actionRejectBtnTv = finder.castView(view, R.id.action_reject_btn_tv, "field 'actionRejectBtnTv'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.contentTv = null;
    target.actionAcceptBtnTv = null;
    target.actionRejectBtnTv = null;
  }
}
