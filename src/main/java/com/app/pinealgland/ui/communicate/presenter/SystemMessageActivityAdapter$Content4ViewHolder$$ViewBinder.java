/*
 * Wires a Content4ViewHolder to its item layout. bind finds the title, time and body text views
 * plus the voice icon, duration label and clip frame by id. It casts each into the holder's field
 * and fails on any missing id.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class SystemMessageActivityAdapter$Content4ViewHolder$$ViewBinder<T extends SystemMessageActivityAdapter.Content4ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.content_time_tv, "field 'contentTimeTv'");
    target.contentTimeTv = finder.castView(view, R.id.content_time_tv, "field 'contentTimeTv'");
    view = finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.content_tv, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.content_voice_iv, "field 'contentVoiceIv'");
    target.contentVoiceIv = finder.castView(view, R.id.content_voice_iv, "field 'contentVoiceIv'");
    view = finder.findRequiredView(source, R.id.content_voice_time_tv, "field 'contentVoiceTimeTv'");
    target.contentVoiceTimeTv = finder.castView(view, R.id.content_voice_time_tv, "field 'contentVoiceTimeTv'");
    // The clip frame is both the tap target that starts playback and the view that takes the
    // gendered background.
    view = finder.findRequiredView(source, R.id.content_voice_fl, "field 'contentVoiceFl'");
    target.contentVoiceFl = finder.castView(view, R.id.content_voice_fl, "field 'contentVoiceFl'");
  }

  /**
   * Clears all six fields, matching the six assigned in bind; a field added to one method needs
   * the same line in the other.
   */
  @Override public void unbind(T target) {
    target.titleTv = null;
    target.contentTimeTv = null;
    target.contentTv = null;
    target.contentVoiceIv = null;
    target.contentVoiceTimeTv = null;
    target.contentVoiceFl = null;
  }
}
