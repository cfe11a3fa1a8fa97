/*
 * Looks up the pullRecycler view in the given source and casts it into the activity's field on
 * bind, and clears that field on unbind so the activity drops the view reference.
 */
package com.app.pinealgland.ui.communicate.view;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;

public class SystemMessageActivity$$ViewBinder<T extends SystemMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pullRecycler, "field 'pullRecycler'");
    target.pullRecycler = finder.<PullRecycler>castView(view, R.id.pullRecycler, "field 'pullRecycler'");
  }

  @Override public void unbind(T target) {
    target.pullRecycler = null;
  }
}
