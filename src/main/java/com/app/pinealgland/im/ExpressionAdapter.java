/*
 * Binds each grid cell to a drawable looked up by name at run time, reusing recycled cells instead
 * of inflating new ones.
 */
package com.app.pinealgland.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.app.pinealgland.R;

import java.util.List;

/**
 * One page of the emoji grid. Items are drawable names ("ee_1".., "delete_expression"), and each
 * cell shows the drawable of that name.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from the row layout are not
            // applied.
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String filename = getItem(position);
        // getIdentifier returns 0 when no drawable in the app's package has that name.
        int resId = getContext().getResources().getIdentifier(filename, "drawable",
                getContext().getPackageName());
        imageView.setImageResource(resId);
        return convertView;
    }
}
