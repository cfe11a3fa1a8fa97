/*
 * Binds the required noData TextView from the source into the fragment's field, failing on bind if
 * that id is missing, and clears the field again on unbind.
 */
package com.app.pinealgland.ui.listener.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class NewListenerFragment$$ViewBinder<T extends NewListenerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.noData, "field 'noData'");
    target.noData = finder.<TextView>castView(view, R.id.noData, "field 'noData'");
  }

  @Override public void unbind(T target) {
    target.noData = null;
  }
}
