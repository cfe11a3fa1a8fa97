/*
 * Connects the fragment's one annotated field to its layout: bind looks up the banner view,
 * failing if it is missing, and casts it into the field; unbind sets the field back to null.
 */
package com.app.pinealgland.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.bigkoo.convenientbanner.ConvenientBanner;

public class NewHomePageFragment$$ViewBinder<T extends NewHomePageFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.convenientBanner, "field 'convenientBanner'");
		target.convenientBanner = finder.castView(view, R.id.convenientBanner, "field 'convenientBanner'");
	}

	@Override
	public void unbind(T target) {
		target.convenientBanner = null;
	}
}
