/*
 * Concrete holder that adds nothing to BaseViewHolder, for adapters whose rows need no extra
 * fields.
 */
package com.app.pinealgland.adapter;

import android.content.Context;
import android.view.View;

public class BViewHolder extends BaseViewHolder{

    public BViewHolder(View rootView) {
        super(rootView);
    }
    public BViewHolder(View rootView, Context context, int position) {
        super(rootView, context, position);
    }
}
