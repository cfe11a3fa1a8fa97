/*
 * Has onCreate run three subclass hooks after the base class's setup, and adds a two-argument
 * setContentView that wraps a layout under a title bar built in code. The bar holds a back glyph
 * that finishes the activity, a centred single-line title and a one-pixel divider. setUpTitle
 * writes to that title view once it exists and otherwise falls back to the activity's own title.
 */
package com.app.pinealgland.ui.base.core;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.activity.BaseActivity;

/**
 * Base of the MVP screens. onCreate calls setUpContentView, setUpView and setUpData in that
 * order. setContentView(layout, title) puts a title bar with a back button above the layout.
 */
public abstract class RBaseActivity extends BaseActivity {

    /**
     * Given in dp and converted by dp() for both the bar's height and the back button's width, so
     * the back button is square.
     */
    private static final float TITLE_BAR_HEIGHT_DP = 48;

    /**
     * Null until createTitleBar runs, so setUpTitle called before setContentView(layoutRes,
     * titleRes) falls back to setTitle.
     */
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so BaseActivity's setup happens before the hooks; setUpView can find
        // views only because setUpContentView ran just before it.
        super.onCreate(savedInstanceState);
        setUpContentView();
        setUpView();
        setUpData();
    }

    protected abstract void setUpContentView();

    protected abstract void setUpView();

    protected abstract void setUpData();

    /**
     * Shows layoutRes below a title bar reading titleRes.
     */
    protected void setContentView(int layoutRes, int titleRes) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createTitleBar(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(TITLE_BAR_HEIGHT_DP)));
        // Inflated against root without attaching, so the layout's root attributes resolve as
        // LinearLayout parameters; they are then replaced by the parameters passed on the next
        // line.
        View content = LayoutInflater.from(this).inflate(layoutRes, root, false);
        // Height 0 with weight 1 gives the content all the height left below the bar.
        root.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after createTitleBar has set mTitleView, so the title goes into the bar and not to
        // setTitle.
        setUpTitle(titleRes);
    }

    protected void setUpTitle(int titleRes) {
        if (mTitleView != null) {
            mTitleView.setText(titleRes);
        } else {
            setTitle(titleRes);
        }
    }

    private View createTitleBar() {
        RelativeLayout bar = new RelativeLayout(this);
        bar.setBackgroundColor(Color.WHITE);

        TextView back = new TextView(this);
        back.setText("\u2039");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        back.setTextColor(Color.parseColor("#333333"));
        back.setGravity(Gravity.CENTER);
        back.setContentDescription("back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                dp(TITLE_BAR_HEIGHT_DP), ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(back, backParams);

        mTitleView = new TextView(this);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(mTitleView, titleParams);

        View divider = new View(this);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.addView(divider, dividerParams);
        return bar;
    }

    private int dp(float value) {
        // For example, 48 dp at a density of 3.0 gives 144 px; the cast drops any fraction, so 48
        // dp at 1.33 gives 63 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
