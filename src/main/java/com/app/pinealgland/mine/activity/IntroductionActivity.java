/*
 * Edits one block of text, by default a self-introduction, passed in with the "content" extra,
 * plus an optional "title" and a length limit from "textNum" (200 when absent). A TextWatcher
 * snapshots the text before each change and checks each inserted run against pattern. On a
 * mismatch it puts the snapshot back, and after each change it updates the "length/limit" counter.
 * Commit refuses text that is over the limit or empty; otherwise it returns the text as the
 * "result" extra with RESULT_OK, stores it on Account and finishes.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntroductionActivity extends BaseActivity
        implements View.OnClickListener {
    private EditText inputEditText;
    private TextView numOfWord, tvTitle;
    private String mContent;
    /**
     * Every onTextChanged sets isUpdate so that the following afterTextChanged refreshes the
     * counter. resetText marks the revert's own setText, so that pass skips both validation and
     * the snapshot.
     */
    private boolean isUpdate;
    private int cursorPos;
    private boolean resetText;
    /**
     * count mirrors the current text length; onClick tests it against textNum and against zero.
     */
    private int count;
    private String title;
    /**
     * The check uses matches(), so the whole inserted run must fit one alternative. The first
     * alternative accepts one or more characters outside the Unicode categories So (other symbols)
     * and Cs (surrogates). For example "abc" passes, while a character in category So, such as
     * most emoji, does not.
     */
    private final String reg =
            "^([^\\p{So}\\p{Cs}])+|@(?:[\\w](?:[\\w-]*[\\w])?\\.)"
                    + "+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|"
                    + "[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    private Pattern pattern = Pattern.compile(reg);
    /**
     * tmp holds the last accepted text, which is restored when an insert is rejected.
     */
    private String tmp = "";
    private int textNum = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_introduction);
        // init calls mContent.length(), so callers must pass a "content" extra.
        mContent = getIntent().getStringExtra("content");
        title = getIntent().getStringExtra("title");
        textNum = getIntent().getIntExtra("textNum", 200);
        init();
        // Without a title, the layout's own title text and hint stay in place.
        if (!TextUtils.isEmpty(title)) {
            updateView();
        }
    }

    private void updateView() {
        tvTitle.setText(title);
        inputEditText.setHint("请输入" + title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        TextView commitBtn = (TextView) findViewById(R.id.introduction_commitBtn);
        inputEditText = (EditText) findViewById(R.id.edit_introduction);
        inputEditText.setText(mContent);
        int size = mContent.length();
        // Puts the cursor at the end and seeds the counter; for example, 12 characters with the
        // default limit show "12/200".
        inputEditText.setSelection(size);
        numOfWord = (TextView) findViewById(R.id.introduction_num_of_word);

        ImageView backBtn =
                (ImageView) findViewById(R.id.consultant_introduction_back);
        tvTitle = (TextView) findViewById(R.id.textView1);

        count = size;
        numOfWord.setText(count + "/" + textNum);

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Here count is the number of characters just inserted, and it shadows the field.
                // Every insert is checked, so a one- or two-unit emoji is too. The whole insert,
                // from the change start, must match the pattern, or the text reverts
                // to the snapshot in tmp.
                isUpdate = true;
                if (!resetText) {
                    if (count >= 1) {
                        // Skips the check when the change start plus the insert would run past the
                        // new text.
                        if (s.length() >= start + count) {
                            CharSequence input = s.subSequence(start, start + count);
                            Matcher matcher = pattern.matcher(input.toString());
                            if (!matcher.matches()) {
                                // The flag is raised before setText because setText runs this
                                // watcher again; in that nested pass the watcher only clears the
                                // flag instead of checking the snapshot.
                                resetText = true;
                                // 返回上一个合法状态的字符串内容
                                inputEditText.setText(tmp);
                                inputEditText.invalidate();
                                inputEditText.setSelection(tmp.length());
                                // 保持刷新之后的光标焦点
                                showToast("暂不支持表情输入", false);
                            }
                        }
                    }
                } else {
                    // Only the revert's nested pass reaches this branch; clearing the flag here
                    // means the next edit by the user is checked again.
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // During the revert the snapshot is left alone, so tmp keeps the last accepted
                // text.
                if (!resetText) {
                    // The selection end before the edit is kept in cursorPos.
                    cursorPos = inputEditText.getSelectionEnd();
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，tmp和s在内存中指向的是同一个地址，s改变了，
                    // tmp也就改变了，那么表情过滤就失败了
                    tmp = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isUpdate) {
                    numOfWord.setText(s.length() + "/" + textNum);
                    // Red marks text over the limit and black marks text within it; with a limit
                    // of 200, 201 characters turn red and 200 turn black.
                    if (s.length() > textNum) {
                        numOfWord.setTextColor(Color.parseColor("#ed1941"));
                    }
                    if (s.length() <= textNum) {
                        numOfWord.setTextColor(Color.parseColor("#000000"));
                    }
                    // Keeps count in step for the commit checks, including after a revert, because
                    // the nested pass also sets isUpdate.
                    count = s.length();
                    isUpdate = false;
                }

            }
        });
        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consultant_introduction_back:
                finish();
                break;
            case R.id.introduction_commitBtn:
                // Both checks show a message and break without finishing, so the user stays on the
                // screen to edit.
                if (count > textNum) {
                    showToast("最多只能输入" + (textNum) + "个字", true);
                    break;
                }

                if (count <= 0) {
                    showToast("简介不能为空", false);
                    break;
                }

                Intent intent = new Intent();
                // The same text goes back to the caller and onto the shared Account before the
                // activity finishes.
                intent.putExtra("result", inputEditText.getText().toString());
                setResult(RESULT_OK, intent);
                Account.getInstance().setIntroduce(inputEditText.getText().toString());
                finish();
                break;
        }

    }
}
