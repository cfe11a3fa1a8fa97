/*
 * Switches a single container between two child fragments under the control of a RadioGroup. STATE
 * names the page to show. setSTATE changes it, and initContent applies it either by checking the
 * matching button, whose listener then calls showChild, or by calling showChild directly when that
 * button is already checked. showChild creates each child on first use, adds it once, hides the
 * other and shows the chosen one in a single transaction.
 */
package com.app.pinealgland.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.app.pinealgland.R;

/**
 * The messages tab: my conversations (STATE 0) and my groups (STATE 1), one shown at a time.
 */
public class SongYuFragment extends BaseFragment {
    public static final int STATE_MSG = 0;
    public static final int STATE_GROUP = 1;

    private int STATE = STATE_MSG;
    private RadioGroup mRadioGroup;
    private MsgFragment mMsgFragment;
    private GroupFragment mGroupFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_songyu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_songyu);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the group button, including -1 after the group is
                // cleared, falls back to the message page.
                STATE = checkedId == R.id.rb_songyu_group ? STATE_GROUP : STATE_MSG;
                showChild();
            }
        });
        // Runs after the listener is installed, so checking a button here already triggers
        // showChild.
        initContent();
    }

    public void setSTATE(int state) {
        STATE = state;
    }

    /**
     * Shows the page that STATE names; before the view exists it is shown once the view is made.
     */
    public void initContent() {
        if (mRadioGroup == null) {
            return;
        }
        int id = STATE == STATE_GROUP ? R.id.rb_songyu_group : R.id.rb_songyu_msg;
        // RadioGroup.check on the button that is already checked fires no change event, so
        // showChild must be called directly.
        if (mRadioGroup.getCheckedRadioButtonId() == id) {
            showChild();
        } else {
            mRadioGroup.check(id);
        }
    }

    public MsgFragment getMsgFragment() {
        return mMsgFragment;
    }

    private void showChild() {
        Fragment show;
        Fragment hide;
        if (STATE == STATE_GROUP) {
            if (mGroupFragment == null) {
                mGroupFragment = new GroupFragment();
            }
            show = mGroupFragment;
            hide = mMsgFragment;
        } else {
            if (mMsgFragment == null) {
                mMsgFragment = new MsgFragment();
            }
            show = mMsgFragment;
            hide = mGroupFragment;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Adding a fragment that is already added throws IllegalStateException, so it is added
        // only the first time.
        if (!show.isAdded()) {
            transaction.add(R.id.fl_songyu_content, show);
        }
        if (hide != null && hide.isAdded()) {
            transaction.hide(hide);
        }
        transaction.show(show);
        // Runs the transaction at once, and does not throw if the state was already saved; in that
        // case the switch may be lost on restore.
        transaction.commitNowAllowingStateLoss();
    }
}
