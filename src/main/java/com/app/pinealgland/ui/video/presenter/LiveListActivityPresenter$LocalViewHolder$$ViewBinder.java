/*
 * Fills the ten view fields of a live-list row holder from its inflated layout in bind, and sets
 * the same ten fields back to null in unbind. Both methods cover the same fields, so a view added
 * to or removed from the holder has to be changed in both.
 */
package com.app.pinealgland.ui.video.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.widget.CircleImageView;

public class LiveListActivityPresenter$LocalViewHolder$$ViewBinder<T extends LiveListActivityPresenter.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id with findRequiredView and then cast to the field's declared type
   * with castView. The quoted field description is what ButterKnife puts in the error it raises
   * when the id is missing from the row layout or the view has the wrong type. The target's fields
   * are only usable after this method returns.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_live_pic, "field 'ivLivePic'");
    target.ivLivePic = (ImageView) finder.castView(view, R.id.iv_live_pic, "field 'ivLivePic'");
    view = (View) finder.findRequiredView(source, R.id.tv_person_count, "field 'tvPersonCount'");
    target.tvPersonCount = (TextView) finder.castView(view, R.id.tv_person_count, "field 'tvPersonCount'");
    view = (View) finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = (TextView) finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = (View) finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = (TextView) finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = (View) finder.findRequiredView(source, R.id.iv_user_head, "field 'ivUserHead'");
    target.ivUserHead = (CircleImageView) finder.castView(view, R.id.iv_user_head, "field 'ivUserHead'");
    view = (View) finder.findRequiredView(source, R.id.iv_living, "field 'ivLiving'");
    target.ivLiving = (ImageView) finder.castView(view, R.id.iv_living, "field 'ivLiving'");
    view = (View) finder.findRequiredView(source, R.id.iv_station, "field 'ivStation'");
    target.ivStation = (ImageView) finder.castView(view, R.id.iv_station, "field 'ivStation'");
    view = (View) finder.findRequiredView(source, R.id.rl_headAre, "field 'rlHeadAre'");
    target.rlHeadAre = (RelativeLayout) finder.castView(view, R.id.rl_headAre, "field 'rlHeadAre'");
    view = (View) finder.findRequiredView(source, R.id.tv_live_title, "field 'tvLiveTitle'");
    target.tvLiveTitle = (TextView) finder.castView(view, R.id.tv_live_title, "field 'tvLiveTitle'");
    view = (View) finder.findRequiredView(source, R.id.iv_special, "field 'ivSpecial'");
    target.ivSpecial = (ImageView) finder.castView(view, R.id.iv_special, "field 'ivSpecial'");
  }

  /**
   * Clearing the fields stops the holder from keeping references to the row's views after
   * unbinding. Any use of a field after this point sees null.
   */
  @Override public void unbind(T target) {
    target.ivLivePic = null;
    target.tvPersonCount = null;
    target.tvUsername = null;
    target.tvType = null;
    target.ivUserHead = null;
    target.ivLiving = null;
    target.ivStation = null;
    target.rlHeadAre = null;
    target.tvLiveTitle = null;
    target.ivSpecial = null;
  }
}
