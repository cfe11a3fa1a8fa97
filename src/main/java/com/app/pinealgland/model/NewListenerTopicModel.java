/*
 * Mirrors the shared static AppApplication.listenerType as the current listener topic number, with
 * string forms of the same value; both setters write through to the static field.
 */
package com.app.pinealgland.model;

import com.app.pinealgland.AppApplication;

public  class NewListenerTopicModel {

    private int mCurrentTopic;

    public NewListenerTopicModel(){
        mCurrentTopic = AppApplication.listenerType;
    }

    public int getCurrentTopic(){
        // Re-syncs from the static field, so a change made elsewhere wins over this cached copy.
        if (mCurrentTopic != AppApplication.listenerType){
            mCurrentTopic = AppApplication.listenerType;
        }
        return mCurrentTopic;
    }

    public void setCurrentTopic(int current) {
        mCurrentTopic = current;
        AppApplication.listenerType = Integer.valueOf(current);
    }

    public String getCurrentTopicStr(){
        return String.valueOf(getCurrentTopic());
    }

    public void setCurrentTopicStr(String current){
        setCurrentTopic(Integer.valueOf(current));
    }

    public boolean isQinGanTopic(){
        return "1".equals(getCurrentTopicStr());
    }

}
