/*
 * Lets the user record where withdrawals go, either an Alipay account or a bank card, and upload
 * two ID photos. On create it builds the form and a presenter from the launching intent, then
 * fetches the user's saved record and fills the fields for the current mode. The radio group
 * switches checkId between 1 (Alipay) and 2 (bank card), shows or hides the bank fields and
 * refills them from the cached record. Commit copies the fields into String fields, validates them
 * for the mode and posts them; on success, or on back, the activity finishes with checkId as
 * result code and the account text as "cardnum". Photo rows go through the presenter, and
 * onActivityResult hands the processed picture back to it.
 */
package com.app.pinealgland.mine.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.BankInfoEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.BPresender.BaseUpgradeVipListenerPresender;
import com.app.pinealgland.mine.activity.IView.IUpgradeViPListenerView;
import com.app.pinealgland.utils.PhotoUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawWaysActivity extends BaseActivity implements View.OnClickListener, IUpgradeViPListenerView {
    /**
     * Mode flag: 1 means Alipay, 2 means bank card. It starts at 1, so the first fill after
     * loading shows Alipay values, and it is also passed to setResult as the result code.
     */
    private int checkId = 1;
    private EditText nameET;
    private EditText bankET;
    private EditText subBankET;
    private EditText accountET;
    private EditText confirmAccountET;
    private EditText mobileET;
    /**
     * These Strings are a snapshot of the EditText contents taken on commit; isBankInfoValid and
     * the two post methods read them rather than the views, so they are null until the first
     * commit.
     */
    private String userName;
    private String bankName;
    private String subBankName;
    private String account;
    private String confirmAccount;
    private String mobile;
    private LinearLayout bankLayout;
    private LinearLayout kaihuBankLayout;
    private TextView accountLabel;
    /**
     * One record from the server holding both the Alipay and the bank values; setView rereads it
     * on each mode switch, so switching modes replaces any typed text with the server values.
     */
    BankInfoEntity entity = new BankInfoEntity();
    private ImageView iv_zhengmian,iv_fanmian;
    private ToggleButton toggle4, toggle5;
    private View linearlayout4, linearlayout5;
    /**
     * Last picked photo, shared by both finishUpdate methods; whichever of them runs shows the
     * most recent pick.
     */
    private Bitmap bitmap;
    /**
     * Built once, on the first call of either initPhotoDialog variant; later calls of either
     * variant reuse that same dialog.
     */
    private AlertDialog mPhotoDialog;
    private BaseUpgradeVipListenerPresender upgradeVipListenerPresender;
    private String cardnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before getBankInfo because setView writes into the views that init looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_ways);
        init();
        initPresender();
        getBankInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking; this call is paired with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initPresender() {
        // The presenter gets this activity as its view plus the launching intent.
        upgradeVipListenerPresender = BaseUpgradeVipListenerPresender.createPresender(this, getIntent());
    }

    private void init() {
        linearlayout4 = findViewById(R.id.linearlayout4);
        linearlayout5 = findViewById(R.id.linearlayout5);
        toggle4 = (ToggleButton) findViewById(R.id.toggle4);
        toggle5 = (ToggleButton) findViewById(R.id.toggle5);
        iv_zhengmian = (ImageView) findViewById(R.id.iv_zhengmian);
        iv_fanmian = (ImageView) findViewById(R.id.iv_fanmian);
        linearlayout4.setOnClickListener(this);
        linearlayout5.setOnClickListener(this);

        RadioGroup mTopSelectBar = (RadioGroup) findViewById(R.id.rg);
        Button commitBtn = (Button) findViewById(R.id.commitBtn);
        bankLayout = (LinearLayout) findViewById(R.id.bankLayout);
        kaihuBankLayout = (LinearLayout) findViewById(R.id.kaihuBankLayout);
        accountLabel = (TextView) findViewById(R.id.accountLabel);

        nameET = (EditText) findViewById(R.id.nameET);
        bankET = (EditText) findViewById(R.id.bankET);
        subBankET = (EditText) findViewById(R.id.subBankET);
        accountET = (EditText) findViewById(R.id.accountET);
        confirmAccountET = (EditText) findViewById(R.id.confirmAccountET);
        mobileET = (EditText) findViewById(R.id.mobileET);

        // Each watcher caps its field: once the text is longer than the limit it is cut to the
        // first N characters and a toast is shown. The setText call fires the watcher again, but
        // the length is then exactly N, so it does not loop. For example, pasting 23 characters
        // here keeps only the first 20.
        subBankET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 20) {
                    showToast("最少输入一个中文最多输入20个文字", false);
                    subBankET.setText(subBankET.getText().toString().subSequence(0, 20));
                }
            }

        });
        // The bank name is capped at 20 characters in the same way.
        bankET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 20) {
                    showToast("最少输入一个中文最多输入20个文字", false);
                    bankET.setText(bankET.getText().toString().subSequence(0, 20));
                }
            }

        });
        // The phone field is capped at 20 characters here; the exact 11-character check happens
        // only on commit.
        mobileET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 20) {
                    showToast("最少输入一个中文最多输入20个数字", false);
                    mobileET.setText(mobileET.getText().toString().subSequence(0, 20));
                }
            }

        });
        // The confirm field is capped at 25 characters, the same as the account field below.
        confirmAccountET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 25) {
                    showToast("最少输入一个中文最多输入25个数字", false);
                    confirmAccountET.setText(confirmAccountET.getText().toString().subSequence(0, 25));
                }
            }

        });
        accountET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 25) {
                    showToast("最少输入一个中文最多输入25个数字", false);
                    accountET.setText(accountET.getText().toString().subSequence(0, 25));
                }
            }

        });
        // The name is capped at 10 characters.
        nameET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 10) {
                    showToast("最少输入一个中文最多输入10个中文", false);
                    nameET.setText(nameET.getText().toString().subSequence(0, 10));
                }
            }

        });

        // Switching tabs changes checkId first, because setView picks which group of entity values
        // to load from it.
        mTopSelectBar.setOnCheckedChangeListener((group, checkedId1) -> {
            switch (checkedId1) {
                case R.id.rb_zhifubao: //支付宝
                    checkId = 1;
                    bankLayout.setVisibility(View.GONE);
                    kaihuBankLayout.setVisibility(View.GONE);
                    accountLabel.setText("支付宝账号");
                    // Refills the form from the cached record, so the Alipay fields show the saved
                    // Alipay values.
                    setView(entity);
                    break;
                case R.id.rb_creditcard: //银行卡
                    checkId = 2;
                    bankLayout.setVisibility(View.VISIBLE);
                    kaihuBankLayout.setVisibility(View.VISIBLE);
                    accountLabel.setText("卡号");
                    // In bank mode the same EditTexts are reused, now holding the bank values.
                    setView(entity);
                    break;
            }
        });
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    /**
     * Needs the String fields already filled by onClick. Example: a 19-digit card number repeated
     * exactly, an 11-digit phone, a two-character name and non-empty bank and branch pass; a
     * 14-digit card fails.
     */
    private boolean isBankInfoValid() {
        return userName.length() >= 2
                && mobile.length() == 11
                && 15 <= account.length() && account.length() <= 19
                && 15 <= confirmAccount.length() && confirmAccount.length() <= 19
                && account.equals(confirmAccount)
                && bankName.length() > 0
                && subBankName.length() > 0;
    }

    @Override
    public void onClick(View v) {
        MyLog.v("22222");
        switch (v.getId()) {
            case R.id.backBtn:
                // The back button returns the account text and checkId as the result code, not
                // RESULT_OK, so the caller can tell which mode was last shown.
                Intent intent = new Intent();
                intent.putExtra("cardnum", accountET.getText().toString());
                setResult(checkId, intent);
                finish();
                break;
            case R.id.commitBtn:
                if (checkId == 2) {
                    // The fields are read only when commit is pressed, so the validation sees the
                    // text after any watcher cut.
                    userName = nameET.getText().toString();
                    bankName = bankET.getText().toString();
                    subBankName = subBankET.getText().toString();
                    account = accountET.getText().toString();
                    confirmAccount = confirmAccountET.getText().toString();
                    mobile = mobileET.getText().toString();
                    // When the check fails, only the first failing rule is reported, in this
                    // order: name, bank, branch, card length, card match, phone.
                    if (isBankInfoValid()) {
                        postBankInfo();
                    } else {
                        if (userName.length() < 2) {
                            showToast("亲：名字必须大于两个字哦！", false);
                        } else if (bankName.length() == 0) {
                            showToast("亲：银行不能为空哦~", false);
                        } else if (subBankName.length() == 0) {
                            showToast("亲：开户行不能为空哦~", false);
                        } else if (account.length() < 15 || account.length() > 19) {
                            showToast("亲：您输入的银行卡号不合法，请重新输入！", false);
                        } else if (!account.equals(confirmAccount)) {
                            showToast("亲：两次卡号输入不一致，请重新输入！", false);
                        } else if (mobile.length() != 11) {
                            showToast("亲：您输入的手机号码不合法，请重新输入！", false);
                        }
                    }
                }
                // Alipay mode skips the bank and branch fields and only asks that the account be
                // at least 2 characters and match its confirmation.
                if (checkId == 1) {
                    userName = nameET.getText().toString();
                    account = accountET.getText().toString();
                    confirmAccount = confirmAccountET.getText().toString();
                    mobile = mobileET.getText().toString();
                    /*检测参数合法性*/
                    if (userName.length() < 2
                            || mobile.length() != 11
                            || account.length() < 2 || confirmAccount.length() < 2
                            || !account.equals(confirmAccount)) {
                        if (userName.length() < 2) {
                            showToast("亲：名字必须大于两个字哦！", false);
                        } else if (account.length() < 2) {
                            showToast("亲：支付宝账号长度必须大于两哦！", false);
                        } else if (!account.equals(confirmAccount)) {
                            showToast("亲：两次账号输入不一致，请重新输入！", false);
                        } else if (mobile.length() != 11) {
                            showToast("亲：您输入的手机号码不合法，请重新输入！", false);
                        }
                    } else {
                        postAlipayInfo();
                    }
                }
                break;
            // The two photo rows ask the presenter for the front (upPic) and the back (upPic2)
            // photo.
            case R.id.linearlayout4:
                upgradeVipListenerPresender.upPic();
                break;
            case R.id.linearlayout5:
                upgradeVipListenerPresender.upPic2();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and leaves the images unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both the pick and the camera request codes with cropping share one path: show a
            // non-cancellable progress dialog, read the result, then wait for the callback with
            // the bitmap and its base64 thumbnail.
            case PhotoUtils.SELECT_PHOTO_CUT:
            case PhotoUtils.TAKE_PHOTO_CUT:
                showProgressBar("上传证件中");
                PhotoUtils.getResultFromSelectPic(data);
                PhotoUtils.afterPicHandler(new PhotoUtils.IAfterPhotoListner() {
                    @Override
                    public void onAfterPhotoListner(Bitmap bmp, String thumbBase64) {
                        // 保存到数据层
                        bitmap = bmp;
                        upgradeVipListenerPresender.cutIdenPhoto(thumbBase64);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed while the activity is torn down so its window does not outlive
        // the activity.
        if(mPhotoDialog != null) {
            mPhotoDialog.dismiss();
            mPhotoDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//捕捉返回事件按钮
        MyLog.v("111111");
        // The hardware back key sets the same result as the back button before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //这里重写返回键
            Intent intent = new Intent();
            intent.putExtra("cardnum", accountET.getText().toString());
            setResult(checkId, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the current uid and, on success, parses the "data" object into entity and fills the
     * form for the current mode. A parse error is only printed and a failure only closes the
     * loading dialog, so the form stays empty in both cases.
     */
    private void getBankInfo() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app.example/app/bankInfo/infoByUid", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                try {
                    entity.parse(response.getJSONObject("data"));
                    setView(entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Sends both card numbers and all bank fields under bank_ keys. On success it finishes with
     * the same result as back; on failure it only shows a toast, so the user can retry.
     */
    private void postBankInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("bank_username", userName);
        map.put("bank_name", bankName);
        map.put("bank_sub_name", subBankName);
        map.put("bank_card_no", account);
        map.put("bank_confirm_card_no", confirmAccount);
        map.put("bank_user_mobile", mobile);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app.example/app/bankInfo/add", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                showToast("绑定银行卡成功", false);
                Intent intent = new Intent();
                intent.putExtra("cardnum", accountET.getText().toString());
                setResult(checkId, intent);
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast("绑定银行卡失败", false);
            }
        });
    }

    /**
     * Posts to the same address as postBankInfo, but with alipay_ keys instead of bank_ keys and
     * no bank or branch name.
     */
    private void postAlipayInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("alipay_account", account);
        map.put("alipay_username", userName);
        map.put("alipay_confirm_account", confirmAccount);
        map.put("alipay_user_mobile", mobile);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app.example/app/bankInfo/add", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                showToast("绑定支付宝成功", false);
                // The result holds the Alipay account under the same "cardnum" key used for a card
                // number.
                Intent intent = new Intent();
                intent.putExtra("cardnum", accountET.getText().toString());
                setResult(checkId, intent);
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast("绑定支付宝失败", false);
            }
        });
    }

    /**
     * Writes the values for the current mode into the shared EditTexts; in Alipay mode the bank
     * and branch fields keep their old text but stay hidden.
     */
    private void setView(BankInfoEntity entity) {
        if (checkId == 1) {
            nameET.setText(entity.getAlipay_username());
            accountET.setText(entity.getAlipay_account());
            confirmAccountET.setText(entity.getAlipay_confirm_account());
            mobileET.setText(entity.getAlipay_user_mobile());
        } else {
            nameET.setText(entity.getBank_username());
            bankET.setText(entity.getBank_name());
            subBankET.setText(entity.getBank_sub_name());
            accountET.setText(entity.getBank_card_no());
            confirmAccountET.setText(entity.getBank_confirm_card_no());
            mobileET.setText(entity.getBank_user_mobile());
        }
        // The ID images are loaded only when both front and back are present; Picasso loads them
        // asynchronously and FIT_XY stretches them to the view bounds.
        if (entity.getFront() != null && entity.getBack() != null) {
            iv_zhengmian.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_fanmian.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.with(this).load(entity.getFront()).into(iv_zhengmian);
            Picasso.with(this).load(entity.getBack()).into(iv_fanmian);
        }
    }

    @Override
    public void showProgressBar(String s) {
        // The presenter's progress requests map to the base activity's non-cancellable loading
        // dialog.
        showLoadingDialogNoCancel(s);
    }

    @Override
    public void cancelProgressBar() {
        cancelLoadingDialog();
    }

    /**
     * Shows the last picked bitmap as the front image.
     */
    @Override
    public void finishUpdatePicView() {
        iv_zhengmian.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_zhengmian.setImageBitmap(bitmap);
    }

    /**
     * Shows the last picked bitmap as the back image.
     */
    @Override
    public void finishUpdatePic2View() {
        iv_fanmian.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_fanmian.setImageBitmap(bitmap);
    }

    /**
     * These view callbacks are empty here, so presenter calls to them have no effect on this
     * screen.
     */
    @Override
    public void updateHeadView() {

    }

    @Override
    public void updateListenerSuccess() {

    }

    @Override
    public void shotNetFailToast(String netError) {

    }

    @Override
    public void initVip1View(String... question) {

    }

    @Override
    public void initVip2View(String... question) {

    }

    /**
     * No text input here, so this returns null.
     */
    @Override
    public String getInputText() {
        return null;
    }

    @Override
    public void initPhotoDialog(String title) {
        // The dialog is created only once; later calls skip creation and reuse it.
        if(mPhotoDialog == null) {
            mPhotoDialog = PhotoUtils.showTakePicDialog(this, title);
        }
        // Dismissing first and then showing again brings the same dialog back up even if it was
        // already showing.
        mPhotoDialog.dismiss();
        mPhotoDialog.show();
    }

    @Override
    public void initPhotoDialogNoCut(String title) {
        // Same lazy creation as initPhotoDialog, but with the no-crop dialog from PhotoUtils.
        if(mPhotoDialog == null) {
            mPhotoDialog = PhotoUtils.showTakePicDialogNoCut(this, title);
        }
        mPhotoDialog.dismiss();
        mPhotoDialog.show();
    }
}
