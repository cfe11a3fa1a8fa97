/*
 * Tracks a fail count and a line flag, and fixes the fail count for each order in shared
 * preferences under the key orderNumber + "_fail".
 */
package com.app.pinealgland.fragment.logic.chatPhoneLogic;

import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.logic.BaseHelper;

public class PhotoHelper extends BaseHelper
{
	private int mFailCount;
	private boolean isSLine;

	/**
	 * The value is written only when the key is absent, so the first call fixes it. With
	 * mFailCount 2, "2" is saved and 2 returned; after setFailCount(5), a later call still returns
	 * 2.
	 */
	public int setFailCountByOrder(String orderNumber)
	{
		saveFailCountByOrder(orderNumber);
		return Integer.valueOf(SharePref.getInstance().getString(orderNumber+"_fail"));
	}

	public void saveFailCountByOrder(String orderNumber) {
		if(SharePref.getInstance().getString(orderNumber+"_fail") == null) {
			SharePref.getInstance().saveString(orderNumber+"_fail", String.valueOf(mFailCount));
		}
	}

	public int getFailCount()
	{
		return mFailCount;
	}

	public void setFailCount(int failCount)
	{
		this.mFailCount = failCount;
	}

	public boolean isSLine() {
		return isSLine;
	}

	public void setSLine(boolean SLine) {
		isSLine = SLine;
	}
}
