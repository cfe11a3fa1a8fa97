/*
 * Binds the row views of a visitor list item to the fields of a CViewHolder and clears them again:
 * bind looks up each view by id in the source and casts it to the field's type, and unbind sets
 * all five fields back to null.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.widget.XCRoundRectImageView;

public class VisitorListActivityPresenter$ListAdapter$CViewHolder$$ViewBinder<T extends VisitorListActivityPresenter.ListAdapter.CViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout; the quoted field name is used
    // only in that error message.
    view = finder.findRequiredView(source, R.id.thumb, "field 'thumb'");
    target.thumb = finder.castView(view, R.id.thumb, "field 'thumb'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.action, "field 'action'");
    target.action = finder.castView(view, R.id.action, "field 'action'");
    view = finder.findRequiredView(source, R.id.focusBtn, "field 'focusBtn'");
    target.focusBtn = finder.castView(view, R.id.focusBtn, "field 'focusBtn'");
    view = finder.findRequiredView(source, R.id.my_fans_concern_area, "field 'myFansConcernArea'");
    target.myFansConcernArea = finder.castView(view, R.id.my_fans_concern_area, "field 'myFansConcernArea'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the holder keeps no view references.
    target.thumb = null;
    target.tvName = null;
    target.action = null;
    target.focusBtn = null;
    target.myFansConcernArea = null;
  }
}
