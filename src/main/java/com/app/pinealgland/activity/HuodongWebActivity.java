/*
 * Hosts a WebView for activity, live pre-order and terms pages, and exposes this activity to page
 * script under the name shareHelper. The intent's title decides how the start address is built.
 * For the live pre-order title, juderPay first asks the server whether the live is already paid
 * and stores the answer in isPayMent for preOrder to read. Script can call preOrder to buy with
 * coins, fromHuoDong to open the live application screen, or share. A share leads to shardSucceed,
 * which claims the activity packet and then calls setUserBalance to store and broadcast the new
 * money. The script bridge is kept only while navigation stays on the start address's host.
 */
package com.app.pinealgland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.GuobiPayHelper;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.utils.ToastHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongWebActivity extends BaseActivity {

    private ImageView backBtn;
    private WebView webView;
    private TextView head;
    /**
     * Live or activity id from the intent; it is sent as id, liveId or huodongId depending on the
     * call.
     */
    String id;
    String title;
    String url;
    String toUid;
    /**
     * The default is overwritten in onCreate by the intent's price extra, which preOrder parses as
     * a float.
     */
    String price = "0";
    /**
     * Host of the first address loaded; isBridgeHost compares later navigations against it.
     */
    private String bridgeHost;
    /**
     * Stays false until juderPay's reply says "1"; preOrder reads it to refuse a second purchase.
     */
    public boolean isPayMent;
    /**
     * Platforms offered in the share panel opened by share.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
            , SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_agreement);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        toUid = getIntent().getStringExtra("toUid");
        price = getIntent().getStringExtra("price");
        // A subAddress extra replaces both the address and the title, so such pages take the uid
        // branch in showWebview.
        if (getIntent().getStringExtra("subAddress") != null) {
            url = getIntent().getStringExtra("subAddress");
            title = "公开课";
        }
        webView = (WebView) findViewById(R.id.zhibo_agreement);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        head = (TextView) findViewById(R.id.head);
        head.setText(title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showWebview(url);
    }

    void showWebview(String website) {
        // Taken before any page loads, so the allowed bridge host is always the host of the start
        // address.
        bridgeHost = website != null ? Uri.parse(website).getHost() : null;
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Static terms pages load as they are; other pages get the live id or the user id appended
        if (title.equals("求助条款") || title.equals("慧员说明") || title.equals("助理说明")) {
            webView.loadUrl(url);
        } else if (title.equals("直播预购")) {
            juderPay();
            if (website.indexOf("?") != -1) {
                webView.loadUrl(website + "&id=" + id);
            } else {
                webView.loadUrl(website + "?id=" + id);
            }
        } else {
            if (website.indexOf("?") != -1) {
                webView.loadUrl(website + "&uid=" + Account.getInstance().getUid());
            } else {
                webView.loadUrl(website + "?uid=" + Account.getInstance().getUid());
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isBridgeHost(url)) {
                    // Adding or removing the interface affects the page that is about to load, so
                    // script on a page from another host cannot reach this activity's methods.
                    view.addJavascriptInterface(HuodongWebActivity.this, "shareHelper");
                } else {
                    view.removeJavascriptInterface("shareHelper");
                }
                view.loadUrl(url);
                // Returning true after loading the address here keeps every link inside this
                // WebView instead of handing it to another app.
                return true;
            }
        });
        // Registers the bridge for the first page, whose host by construction equals bridgeHost.
        webView.addJavascriptInterface(this, "shareHelper");
    }

    private boolean isBridgeHost(String link) {
        if (link == null || bridgeHost == null) {
            return false;
        }
        String host = Uri.parse(link).getHost();
        return host != null && host.equalsIgnoreCase(bridgeHost);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once instead of stepping back through the WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Called from page script. The checks run in order: a price of 0 or less is free, an earlier
     * purchase ends the call, too few coins opens the top-up screen, and otherwise a confirmation
     * dialog is shown. For example, with price "30" and goldNum "20", 20 < 30, so the top-up
     * screen opens.
     */
    @JavascriptInterface
    public final void preOrder() {
        if (Float.parseFloat(price) <= 0) {
            showToast("改直播免费", false);
        } else if (isPayMent) {
            showToast("您已预购改直播", false);
        } else if (Float.parseFloat(AppApplication.goldNum) < Float.parseFloat(price)) {
            startActivity(new Intent(this, GuoBiTopUpActivity.class));
        } else {
            SysAlertDialog.buildAlertDialog(this, "确认购买，将扣除您 " + price + " 果币，" +
                    "详情请参见 《示例直播服务条款》", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    JSONObject param = new JSONObject();
                    try {
                        // The order's param field carries the live id and a status of "1" as a
                        // JSON string.
                        param.put("liveId", id);
                        param.put("status", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", Account.getInstance().getUid());
                    map.put("param", param.toString());
                    map.put("type", "12");
                    map.put("isSmart", "1");
                    map.put("toUid", toUid);
                    map.put("cost", price);
                    // The whole price is charged to the coin balance, with nothing paid through a
                    // third party.
                    map.put("balancePayMoney", price);
                    map.put("thirdPayMoney", "0");
                    map.put("payType", "7");

                    GuobiPayHelper.getInstance().createOrder(map, new ApplyLiveActivity.ZhiboPayCallBack() {
                        @Override
                        public void onSuccess() {
                            showToast("预购成功", false);
                        }

                        @Override
                        public void onFail() {
                            showToast("预购失败", false);
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * The id argument comes from the page script and hides the field of the same name; it is
     * passed to ApplyLiveActivity as huodongId, together with fromHuodong set to true.
     */
    @JavascriptInterface
    public void fromHuoDong(String id) {
        Intent intent = new Intent(this, ApplyLiveActivity.class);
        intent.putExtra("fromHuodong", true);
        intent.putExtra("huodongId", id);
        startActivity(intent);
    }

    /**
     * Called from page script; the parameters title and url hide the fields of the same name, so
     * the share uses the values the page passes in.
     */
    @JavascriptInterface
    public final void share(String content, String icon, String title, String url) {
        // A one-element array lets the delayed callback and onResult share one flag, so
        // shardSucceed runs once, for whichever fires first.
        final boolean[] shareDone = {false};
        // Scheduled through ThreadHelper with 8000 as its delay argument. Because onError and
        // onCancel do nothing, this callback still calls shardSucceed when the user cancels or the
        // share fails.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!shareDone[0]) {
                    shareDone[0] = true;
                    shardSucceed();
                }
            }
        }, 8000);
        // The icon address from the page becomes the shared image.
        UMImage shareImage = new UMImage(this, icon);
        new ShareAction(this).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                showToast("分享成功！", true);
                if (!shareDone[0]) {
                    shareDone[0] = true;
                    shardSucceed();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(shareImage).open();
    }

    /**
     * Claims the activity packet for id; only a successful claim goes on to refresh the balance.
     */
    private void shardSucceed() {
        Map<String, String> map = new HashMap<>();
        map.put("huodongId", id);
        RequestParams params = HttpClient.getRequestParams(map);
        MyLog.e(params.toString());
        HttpClient.postAsync("http://www.app-server.example/app/checkIn/activityPacket", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e(response.toString());
                setUserBalance();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                ToastHelper.toast(HuodongWebActivity.this, msg);
            }
        });
    }

    private void setUserBalance() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-server.example/app/User/GetUserMoney", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // The new money is stored in Account first and then broadcast as
                    // "refreshBalance" with a "balance" extra, so listening screens can update
                    // their display.
                    String money = response.getJSONObject("data").getString("money");
                    Intent intent = new Intent("refreshBalance");
                    Account.getInstance().setMoney(money);
                    intent.putExtra("balance", money);
                    sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply goes through onFail, which only closes the loading dialog,
                    // so the message passed here is never shown.
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the loading dialog and asks the server whether liveId is already paid; every reply
     * path closes the dialog again.
     */
    private void juderPay() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("liveId", id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-server.example/app/live/isPayment", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // "0" clears the flag and "1" sets it; any other value leaves isPayMent as it
                    // was.
                    if (data.getString("isPayment").equals("0")) {
                        isPayMent = false;
                    } else if (data.getString("isPayment").equals("1")) {
                        isPayMent = true;
                    }
                    cancelLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing data or isPayment key lands in onFail, which closes the dialog and
                    // toasts the format-error message.
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                ToastHelper.toast(HuodongWebActivity.this, msg);
            }
        });
    }
}
