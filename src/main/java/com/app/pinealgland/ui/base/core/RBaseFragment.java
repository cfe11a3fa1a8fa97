/*
 * Base fragment that adds nothing to the platform Fragment beyond calling through onCreate.
 */
package com.app.pinealgland.ui.base.core;

import android.app.Fragment;
import android.os.Bundle;

public class RBaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
