// Stand-in for the SweetSheet library, which can't be had here: a bottom sheet over the given parent layout
// listing the menu entries; a tap outside it closes it.
package com.mingle.sweetpick;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mingle.entity.MenuEntity;

import java.util.ArrayList;
import java.util.List;

public class SweetSheet {

    public interface OnMenuItemClickListener {
        /** Returning true closes the sheet. */
        boolean onItemClick(int position, MenuEntity menuEntity);
    }

    private final ViewGroup mParentVG;
    private List<MenuEntity> mMenuEntities = new ArrayList<MenuEntity>();
    private Delegate mDelegate;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private FrameLayout mRootView;

    public SweetSheet(ViewGroup parentVG) {
        mParentVG = parentVG;
    }

    public void setMenuList(List<MenuEntity> menuEntities) {
        mMenuEntities = menuEntities;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void show() {
        if (mRootView != null) {
            return;
        }
        if (mDelegate == null) {
            mDelegate = new RecyclerViewDelegate(false);
        }
        mRootView = new FrameLayout(mParentVG.getContext());
        // The stub uses a fixed half-transparent black dim, and the sheet appears without sliding
        // in, unlike SweetSheet, which animates the sheet in.
        mRootView.setBackgroundColor(Color.parseColor("#7f000000"));
        mRootView.setClickable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View content = mDelegate.createView(mParentVG.getContext(), mMenuEntities, this);
        content.setClickable(true);
        mRootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mParentVG.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (mRootView != null) {
            mParentVG.removeView(mRootView);
            mRootView = null;
        }
    }

    void onItemClick(int position) {
        if (mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onItemClick(position, mMenuEntities.get(position))) {
            dismiss();
        }
    }
}
