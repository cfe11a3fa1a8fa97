/*
 * Chat screen that adds nothing to ChatActivity's setup while declaring itself an EMEventListener.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;

import com.easemob.EMEventListener;

public class SysChatActivity extends ChatActivity implements EMEventListener
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
    }

	
}
