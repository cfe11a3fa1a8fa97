/*
 * Shows one of two random-talk fragments inside replaced_layout, switched by a radio group. When
 * rb_match is selected, a listenerType of 8 in AppApplication picks RandomZhiMingFragment and any
 * other value picks RandomTalkFragment. Each fragment is added once, tagged with its class name,
 * and later switches only hide and show fragments that are already added. After recreation,
 * initFragment recovers existing fragments by those tags so they are not added twice.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.fragment.RandomTalkFragment;
import com.app.pinealgland.fragment.RandomZhiMingFragment;

import java.util.ArrayList;

public class RandomTalkActivity extends BaseActivity {

    /**
     * Either field may be null until its tab is first chosen, or it may be restored from the
     * fragment manager by tag in initFragment.
     */
    private RandomTalkFragment mRandomFragment;
    private RandomZhiMingFragment mRandomZMFragment;
    /**
     * Holds every fragment already added to replaced_layout; checkFragment hides each one before
     * showing the selected one.
     */
    private ArrayList<Fragment> mFragments;
    RadioGroup rg;
    Fragment check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_talk);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initFragment must run before the radio group is wired, because checkFragment reads
        // mFragments.
        initFragment();
        initRadioGroup();
        // Checking the match button fires the listener, unless it is already checked, and the
        // listener then creates and shows the first fragment.
        rg.check(R.id.rb_match);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only fragments created so far are refreshed on each resume; the other may still be null.
        if (mRandomFragment != null) {
            mRandomFragment.updateTipsByBalance();
        }
        if (mRandomZMFragment != null) {
            mRandomZMFragment.updateTipsByBalance();
        }
    }

    private void initRadioGroup() {
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_match:
                        // Listener type 8 gets the RandomZhiMingFragment and any other value gets
                        // the RandomTalkFragment; each is built lazily once and then reused.
                        if (AppApplication.listenerType == 8) {
                            if (mRandomZMFragment == null) {
                                mRandomZMFragment = new RandomZhiMingFragment();
                            }
                            check = mRandomZMFragment;
                        } else {
                            if (mRandomFragment == null) {
                                mRandomFragment = new RandomTalkFragment();
                            }
                            check = mRandomFragment;
                        }
                        break;
                }
                // For any id other than rb_match, check keeps its previous value, so the last
                // shown fragment is shown again.
                checkFragment(check);
            }
        });

    }


    private void checkFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only once, under its class-name tag, which is the same tag
        // initFragment looks up after recreation.
        if (!mFragments.contains(fragment)) {
            mFragments.add(fragment);
            transaction.add(R.id.replaced_layout, fragment, fragment.getClass().getName());
        }
        for (int i = 0; i < mFragments.size(); i++) {
            transaction.hide(mFragments.get(i));
        }
        transaction.show(fragment);
        // commitAllowingStateLoss lets the switch go through even after the state is saved, though
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        mRandomFragment = (RandomTalkFragment) getSupportFragmentManager().findFragmentByTag(RandomTalkFragment.class.getName());
        mRandomZMFragment = (RandomZhiMingFragment) getSupportFragmentManager().findFragmentByTag(RandomZhiMingFragment.class.getName());
        if (mRandomFragment != null) {
            mFragments.add(mRandomFragment);
        }
        if (mRandomZMFragment != null) {
            mFragments.add(mRandomZMFragment);
        }
    }

}
