/*
 * Contract between a chat screen and the code driving it. The caller shows or hides input widgets,
 * buttons, panels and the bottom bar through int visibility setters, reads several visibilities
 * back to decide the next state, and edits the text box. Some methods hand out live objects, such
 * as the EditText, recording container and hint, VoiceRecorder and WakeLock, so the caller acts on
 * them directly. Others open dialogs or the gift, tips or group member screens.
 */
package com.app.pinealgland.fragment.view;

import android.os.PowerManager;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pinealgland.entity.UserEntity;
import com.easemob.util.VoiceRecorder;

public interface IChatMessageView {
    void setViewVisibility(int visibility);

    void setBtnPressToSpeakVisibility(int visibility);

    int getPressSpeakVisiable();

    int getBtnModeKeyBoardVisibility();

    void setBtnSetModeVoiceVisibility(int visibility);

    void setBtnSetModeKeyboardVisibility(int visibility);

    void setEditTextLayoutVisibility(int visibility);

    void setBtnContainVisibility(int visibility);

    void setBtnSendVisibility(int visibility);

    void setBtnMoreVisibility(int visibility);

    void setLiwuVisibility(int visibility);

    void setBottomLayoutVisibility(int visibility);
    int getMoreVisibility();

    PowerManager.WakeLock getWakeLock();

    int getEmojiVisibility();

    String getTitle();

    View getRecordingContainer();

    TextView getRecordingHint();

    void setListViewLastSelection();

    void setLoadMoreVisibility(int visibility);

    VoiceRecorder getVoicRecorder();

    void setEditText(String str);
    void setEditTextHint(String str);

    String getEditTextContent();

    /**
     * The two labels name the dialog's left and right buttons.
     */
    void showBuyTipsDialog(String content, String leftText, String rightText);

    void gotoGift(UserEntity user, String toId, int type);

    void hideActivityInfoBox();

    void displayActivityInfoBox();

    void setBtnEmojiVisibility(int visibility);

    void setEmojiLayoutVisibility(int visibility);

    void setLayoutMoreVisibility(int visibility);

    void setBarBottomVisibility(int visibility);

    void showChatMessageTips(String value);

    EditText getEditText();

    /**
     * Takes a Spannable so styled content can be added to the text box without losing its spans.
     */
    void appendEditContent(Spannable spannable);

    void gotoGroupMemberList(String groupNo, String isOwner, String type);

    void hideKeyboard();

}
