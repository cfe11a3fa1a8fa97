/*
 * Connects VisitorListActivity's emptyFanArea and list fields to the views with the matching ids
 * under source, and nulls them on unbind. A missing id or a wrongly typed view fails with a
 * message naming the field.
 */
package com.app.pinealgland.ui.mine.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;

public class VisitorListActivity$$ViewBinder<T extends VisitorListActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // class path com.app.pinealgland.ui.mine.view.VisitorListActivity

        view = finder.findRequiredView(source, R.id.empty_fan_area, "field 'emptyFanArea'");
        target.emptyFanArea =
                finder.castView(view, R.id.empty_fan_area, "field 'emptyFanArea'");

        view = finder.findRequiredView(source, R.id.pullRecycler, "field 'pullRecycler'");
        target.pullRecycler =
                finder.castView(view, R.id.pullRecycler, "field 'pullRecycler'");
    }

    /**
     * Afterwards the target must not use either view until bind runs again.
     */
    @Override
    public void unbind(T target) {
        // class path com.app.pinealgland.ui.mine.view.VisitorListActivity

        target.emptyFanArea = null;
        target.pullRecycler = null;

    }
}
