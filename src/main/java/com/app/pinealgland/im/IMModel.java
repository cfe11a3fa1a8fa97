/*
 * Makes the inherited model report the app's package name as its process name.
 */
package com.app.pinealgland.im;

import android.content.Context;

public class IMModel extends DefaultHXSDKModel {

	public IMModel(Context ctx){
		super(ctx);
	}

	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}


}
