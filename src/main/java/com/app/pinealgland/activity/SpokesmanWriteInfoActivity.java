/*
 * Collects a spokesman application form (nickname, sex, avatar and manifesto) and submits it.
 * initView fills nickname and sex from Account and loads the current avatar. onClick routes each
 * row to an editor: a length-limited nickname dialog, a single-choice sex dialog, the PhotoUtils
 * picker, or SpokesmanManifestoActivity started for a result. onActivityResult passes camera or
 * gallery results on to cropping, uploads the cropped image at once through postThumb, and copies
 * the returned manifesto into tv_manifesto. submit sends whatever the text views show; on success
 * it sets AppApplication.isAgent and closes the screen after a confirmation dialog.
 */
package com.app.pinealgland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.utils.PhotoUtils;
import com.app.pinealgland.widget.CircleImageView;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpokesmanWriteInfoActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_nickname, tv_sex, tv_manifesto;
    private CircleImageView thumb;
    private InputMethodManager imm;
    /**
     * Request code for the manifesto screen; it shares one switch in onActivityResult with the
     * PhotoUtils codes, so it must differ from all of them.
     */
    private final int SPOKESMAN_MANIFESTO = 1576;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_write_info);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("申请代言人");
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.ll_nickname).setOnClickListener(this);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_nickname.setText(Account.getInstance().getUsername());
        findViewById(R.id.ll_sex).setOnClickListener(this);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        // Account stores sex as a code: "0" shows 男, and any other value, including null, shows 女.
        tv_sex.setText("0".equals(Account.getInstance().getSex()) ? "男" : "女");
        findViewById(R.id.ll_thumb).setOnClickListener(this);
        thumb = (CircleImageView) findViewById(R.id.thumb);
        UserViewHelper.loadMyHeadNormal(thumb);
        findViewById(R.id.ll_manifesto).setOnClickListener(this);
        tv_manifesto = (TextView) findViewById(R.id.tv_manifesto);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                submit();
                break;
            case R.id.ll_nickname:
                showNickNmaeDialog();
                break;
            case R.id.ll_sex:
                showCheckSexDialog();
                break;
            case R.id.ll_thumb:
                PhotoUtils.showTakePicDialog(this, "上传头像");
                break;
            case R.id.ll_manifesto:
                Intent intent = new Intent(this, SpokesmanManifestoActivity.class);
                // Passes the current manifesto so the editor can start from it; the edited text
                // comes back through onActivityResult under SPOKESMAN_MANIFESTO.
                intent.putExtra("isNext", "1");
                intent.putExtra("manifesto", tv_manifesto.getText().toString());
                startActivityForResult(intent, SPOKESMAN_MANIFESTO);
                break;
        }
    }

    private void showCheckSexDialog() {
        // Index 0 (男) is always preselected, whatever tv_sex currently shows; picking an item sets
        // the label and closes the dialog.
        new AlertDialog.Builder(this).setTitle("选择性别").setSingleChoiceItems(new String[]{"男", "女"},
                0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_sex.setText(which == 0 ? "男" : "女");
                        dialog.dismiss();
                    }
                }).show();
    }

    private void submit() {

        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("username", tv_nickname.getText().toString());
        // Sex and slogen are sent as the displayed text, e.g. 男 rather than the "0" code read in
        // initView.
        map.put("sex", tv_sex.getText().toString());
        map.put("slogen", tv_manifesto.getText().toString());
        RequestParams rp = HttpClient.getRequestParams(map);

        HttpClient.postAsync("http://www.app.example/app/agent/applyAgent", rp, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject jo) {
                try {
                    // Set before msg is read, so the flag is recorded even when the reply has no
                    // msg and the toast is skipped.
                    AppApplication.isAgent = "1";
                    showToast(jo.getString("msg"), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //成功
                new AlertDialog.Builder(SpokesmanWriteInfoActivity.this).
                        setMessage("认证成功").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).show();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    private void showNickNmaeDialog() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // Shown before setContentView; clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets
        // the EditText in an AlertDialog built without a view take focus and the soft keyboard.
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_group_name, null);
        ((TextView) v.findViewById(R.id.tv_title)).setText("请输入昵称");
        final EditText etGroupName = (EditText) v.findViewById(R.id.et_group_name);
        etGroupName.setText(tv_nickname.getText().toString());
        etGroupName.setSelection(etGroupName.length());
        etGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text before each edit so that an over-long result can be rolled back.
                str = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            String str = "";

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the nickname at 10 characters: typing an 11th restores the 10-character
                // text saved in str and moves the cursor to its end. The setText call fires the
                // watcher again, but the restored text passes the check, so it does not loop.
                if (s.toString().length() > 10) {
                    etGroupName.setText(str);
                    etGroupName.setSelection(etGroupName.length());
                    showToast("最多为10个文字", false);
                }
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirm copies the text into tv_nickname; cancel leaves the old nickname.
                tv_nickname.setText(etGroupName.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        // Raises the keyboard for the nickname field once the dialog content is in place.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the camera, gallery, crop or manifesto
        // screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case PhotoUtils.TAKE_PHOTO_CUT:
                    // Camera and gallery results are both sent on to cropping; only the CUT_PHOTO
                    // result carries the final image.
                    PhotoUtils.cutHeadPic(this, PhotoUtils.getResultFromTakePic());
                    break;
                // photo picked from the gallery
                case PhotoUtils.SELECT_PHOTO_CUT:
                    PhotoUtils.cutHeadPic(this, PhotoUtils.getResultFromSelectPic(data));
                    break;
                // cropped head picture ready
                case PhotoUtils.CUT_PHOTO:
                	PhotoUtils.afterPicHandler(new PhotoUtils.IAfterPhotoListner() {
						
						@Override
						public void onAfterPhotoListner(Bitmap bitmap, String base64) {
							// Uploads the image right away and shows the local bitmap at once;
							// postThumb's success handler reloads thumb from the account
							// afterwards.
							postThumb(base64);
							thumb.setImageBitmap(bitmap);
						}
					});
					break;
                case SPOKESMAN_MANIFESTO:
                    // data is used without a null check, so a RESULT_OK from the manifesto screen
                    // must carry an Intent.
                    String manifesto = data.getStringExtra("manifesto");
                    tv_manifesto.setText(manifesto);
                    break;
            }
        }
    }
    
    private void postThumb(String base64) {
		// Each branch below calls cancelLoadingDialog, so this dialog is closed on success, on
		// parse failure and on request failure.
		showLoadingDialog("头像上传中请稍后...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(Account.getInstance().getUid()));
		map.put("uploadPhotoData", base64);
		RequestParams rp = HttpClient.getRequestParams(map);
		
		HttpClient.postAsync("http://www.app.example/app/user/UploadUserPic", rp, new HttpResponseHandler() {
			
			@Override
			protected void onSuccess(JSONObject jo) {
				MyLog.v("" + jo);
				try {
					Entity.Pic pic = new Entity.Pic();
					pic.parse(jo.getJSONObject("data"));
	                 
					// Stores the new picture on the shared Account and sets the refresh flag
					// before reloading thumb, so the head is loaded with a refresh requested.
					Account.getInstance().setPic(pic);
					
					UserViewHelper.setIsReFlashMyHead(true);
					UserViewHelper.loadMyHeadNormal(thumb);
					cancelLoadingDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					cancelLoadingDialog();
					showToast("头像上传失败", false);
				}
			}
			
			@Override
			protected void onFail(Throwable error, String code, String msg) {
				cancelLoadingDialog();
				// Adding "" turns a null msg into the text "null" instead of passing null to
				// showToast.
				showToast("" + msg, false);
			}
		});
	}
}
