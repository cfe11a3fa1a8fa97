/*
 * Connects a NewListenerViewHolderADD to the six views of its row. bind looks up each id in the
 * source view and assigns the cast result to the matching holder field. unbind sets the same six
 * fields back to null so the holder no longer refers to those views.
 */
package com.app.pinealgland.ui.listener.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;

public class NewListenerFragmentPresenter$NewListenerViewHolderADD$$ViewBinder<T extends NewListenerFragmentPresenter.NewListenerViewHolderADD> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from the row, and castView fails when the
        // view is not of the field's declared type; the quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.XCRThumb, "field 'XCRThumb'");
        target.XCRThumb = finder.castView(view, R.id.XCRThumb, "field 'XCRThumb'");
        view = finder.findRequiredView(source, R.id.rlThumeArea, "field 'rlThumeArea'");
        target.rlThumeArea = finder.castView(view, R.id.rlThumeArea, "field 'rlThumeArea'");
        view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
        target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
        view = finder.findRequiredView(source, R.id.tvPopContent, "field 'tvPopContent'");
        target.tvPopContent = finder.castView(view, R.id.tvPopContent, "field 'tvPopContent'");
        view = finder.findRequiredView(source, R.id.llItemPop, "field 'llItemPop'");
        target.llItemPop = finder.castView(view, R.id.llItemPop, "field 'llItemPop'");
        view = finder.findRequiredView(source, R.id.ivShow, "field 'ivShow'");
        target.ivShow = finder.castView(view, R.id.ivShow, "field 'ivShow'");
    }

    @Override
    public void unbind(T target) {
        target.XCRThumb = null;
        target.rlThumeArea = null;
        target.tvUserName = null;
        target.tvPopContent = null;
        target.llItemPop = null;
        target.ivShow = null;
    }
}
