/*
 * Connects MyConcernActivity's list and empty-state fields to the views with the matching ids
 * under source, and clears them on unbind. Each lookup fails with a message naming the field if
 * the id is missing or the view has the wrong type.
 */
package com.app.pinealgland.ui.mine.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;

public class MyConcernActivity$$ViewBinder<T extends MyConcernActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // class path com.app.pinealgland.ui.mine.view.MyConcernActivity

        view = finder.findRequiredView(source, R.id.pullRecycler, "field 'pullRecycler'");
        target.pullRecycler =
                finder.castView(view, R.id.pullRecycler, "field 'pullRecycler'");

        view = finder.findRequiredView(source, R.id.empty_focus_area, "field 'emptyFocusArea'");
        target.emptyFocusArea =
                finder.castView(view, R.id.empty_focus_area, "field 'emptyFocusArea'");
    }

    /**
     * Afterwards the target must not use either view until bind runs again.
     */
    @Override
    public void unbind(T target) {
        // class path com.app.pinealgland.ui.mine.view.MyConcernActivity

        target.pullRecycler = null;
        target.emptyFocusArea = null;

    }
}
