/*
 * Binds LiveListActivity's pullRecycler field to the view with id pullRecycler when bind runs, and
 * clears it again in unbind.
 */
package com.app.pinealgland.ui.video.view;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;

public class LiveListActivity$$ViewBinder<T extends com.app.pinealgland.ui.video.view.LiveListActivity> implements ButterKnife.ViewBinder<T> {
  /** Finds and binds the views from the view hierarchy to the referencing class. */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView looks the id up in source, and the description string names the field in
    // the error it reports when the view is not found.
    view = finder.findRequiredView(source, R.id.pullRecycler, "field 'pullRecycler'");
    target.pullRecycler = finder.castView(view, R.id.pullRecycler, "field 'pullRecycler'");
  }

  public void unbind(T target) {
    // Only the one field bound above is cleared, so nothing kept in target holds on to the view
    // after unbind.
    target.pullRecycler = null;
  }
}
