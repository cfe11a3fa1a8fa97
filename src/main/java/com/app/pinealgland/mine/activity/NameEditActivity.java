/*
 * Lets the user edit a short text in one of two modes chosen by the ACT_STATE extra, with the
 * username mode as the default. initData fills the field from the Account or from the job extra, a
 * text watcher caps the input at nine characters, and the confirm button returns the text in the
 * result Intent. In username mode it also posts the new name to the server and finishes without
 * waiting; the reply later either updates the locally saved user or shows the server's message.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits either the username (TYPE_NAME) or a free-text job tag (TYPE_TAG). The text is returned to
 * the caller with result code Activity.RESULT_OK.
 */
public class NameEditActivity extends BaseActivity implements View.OnClickListener {
	public static final int TYPE_NAME = 1;
	public static final int TYPE_TAG = 2;
	/**
	 * Set once from the intent in initData; onClick uses it to pick the confirm behaviour, and any
	 * value other than the two types makes confirm do nothing.
	 */
	int mActState;
	TextView confirmBtn;
	TextView titleTv;
	EditText nameEdit;
	TextView tipsTv;
	ImageView backBtn;
    ImageView cleanNameBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_name_edit);
		initView();
		initData();
		initListener();
	}
	private void initData() {
		mActState = getIntent().getIntExtra("ACT_STATE", TYPE_NAME);
		switch (mActState) {
		case TYPE_NAME:
			initNameView();
			break;
		case TYPE_TAG:
			initTagView();
			break;
		default:
			break;
		}
	}
	private void initNameView(){
		nameEdit.setText(Account.getInstance().getUsername());
		try {
			// getUsername may return null, in which case length() throws and the catch logs it
			// instead of crashing.
			nameEdit.setSelection(Account.getInstance().getUsername().length());
		} catch (Exception e) {
			MyLog.e(e+"出异常了");
		}
	}
	private void initTagView(){
		titleTv.setText("添加其他职业");
		String job=getIntent().getStringExtra("job");
		// A missing job extra becomes empty text, and the cursor is placed at the end.
		nameEdit.setText(TextUtils.isEmpty(job)?"":job);
		nameEdit.setSelection(nameEdit.getText().length());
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
	private void initView() {
		confirmBtn=(TextView)findViewById(R.id.name_edit_confirm);
		titleTv=(TextView)findViewById(R.id.textView1);
		tipsTv=(TextView)findViewById(R.id.name_edit_tips1);
		backBtn=(ImageView)findViewById(R.id.name_edit_back);
		cleanNameBtn=(ImageView)findViewById(R.id.name_edit_clean);
		nameEdit=(EditText)findViewById(R.id.name_edit_correct);
	}
	private void initListener(){
		confirmBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
        cleanNameBtn.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input longer than nine characters is cut to its first nine. setText fires this
                // watcher again with length 9, which ends the loop, so pasting 12 characters keeps
                // characters 0 to 8.
                if(s.length()>9){
                    showToast("最多输入9个中文",false);
                    nameEdit.setText(nameEdit.getText().toString().subSequence(0, 9));
                }

            }
        });
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_edit_back:
			finish();
			break;
		case R.id.name_edit_confirm:
			switch (mActState) {
			case TYPE_NAME:
				// A name shorter than two characters keeps the user on this screen.
				if(nameEdit.getText().length()<2){
					showToast("名字最少需要两个字",false);
					return;
				}
				// The request is only started here; the result and finish below happen at once, so
				// the caller gets the new name whatever the server answers.
				postName();
				Intent intent=new Intent();
				intent.putExtra("name", nameEdit.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case TYPE_TAG:
				Intent intent2=new Intent();
				intent2.putExtra("job", nameEdit.getText().toString());
				setResult(RESULT_OK, intent2);
				finish();
				break;

			default:
				break;
			}

			break;
        case R.id.name_edit_clean:
            nameEdit.setText("");
            break;
		}
	}
	/**
	 * 个人信息修改网络请求
	 */
	private void postName() {
		Map<String, String> map = new HashMap<>();

		map.put("uid", String.valueOf(Account.getInstance().getUid()));
		map.put("field", "username");
		map.put("value",nameEdit.getText().toString());

		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.appvendor.example/app/User/EditInfo", params,
				new HttpResponseHandler() {

					@Override
					protected void onFail(Throwable error, String code, String msg) {
						showToast(msg+"修改失败请重试！", true);
					}

					@Override
					protected void onSuccess(JSONObject response) {
						// For accounts whose type is "1", only the server's msg is shown and the
						// local name is left unchanged. For other accounts, the name is copied
						// into both the Account and its user record, which is then saved.
						if (Account.getInstance().getType()!=null && Account.getInstance().getType().equals("1"))
						{
							try {
								showToast(response.getString("msg"), false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							Account.getInstance().setUsername(nameEdit.getText().toString());
							Account.getInstance().getUser().username = nameEdit.getText().toString();
							Account.getInstance().getUser().save();
							showToast("成功昵称修改为："+nameEdit.getText().toString(), true);
						}
					}
				});
	}

	}
