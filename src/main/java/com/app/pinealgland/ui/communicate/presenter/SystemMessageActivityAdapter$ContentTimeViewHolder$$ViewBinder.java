/*
 * Wires a ContentTimeViewHolder to its layout: bind finds the single timestamp text view by id,
 * fails if it is missing, and casts it into timeTv, while unbind sets timeTv back to null.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class SystemMessageActivityAdapter$ContentTimeViewHolder$$ViewBinder<T extends SystemMessageActivityAdapter.ContentTimeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.time_tv, "field 'timeTv'");
  }

  @Override public void unbind(T target) {
    target.timeTv = null;
  }
}
