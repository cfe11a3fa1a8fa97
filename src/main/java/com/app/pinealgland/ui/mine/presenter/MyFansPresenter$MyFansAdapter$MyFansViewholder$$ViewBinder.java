/*
 * Connects a fans row holder's two fields to the views with ids thumb_iv and name_tv in the
 * inflated row, casting each view to the field's type; a missing id fails with a message that
 * names the field. unbind sets both fields back to null so the holder no longer refers to the
 * views.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.widget.XCRoundRectImageView;

public class MyFansPresenter$MyFansAdapter$MyFansViewholder$$ViewBinder<T extends MyFansPresenter.MyFansAdapter.MyFansViewholder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.thumb_iv, "field 'thumbIv'");
        target.thumbIv = finder.castView(view, R.id.thumb_iv, "field 'thumbIv'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    }

    @Override
    public void unbind(T target) {
        target.thumbIv = null;
        target.nameTv = null;
    }
}
