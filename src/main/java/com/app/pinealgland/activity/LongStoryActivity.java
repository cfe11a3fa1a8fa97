/*
 * Shows one long-story article with a bottom bar for praise, comments and sharing. It takes the
 * topic id and title either from the query of a VIEW intent's data URI or from launch extras. It
 * then loads the article page into a WebView, keyed by topic id and the current uid. Next it asks
 * the server for the praise and comment counts, the share icon and the title, and puts the counts
 * into the bar. Clicks on the bar go to praise, the comment screen, sharing (after a share-count
 * post), the story list or back. The page's script can call back into this activity under the name
 * "shareHelper" to open a chat.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ShareHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长故事·文章详情页
 */
public class LongStoryActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    /**
     * Set once in onCreate and used for the page URL, praise, the comment screen and sharing.
     */
    private String mTopic_id;

    /**
     * Starts from the server count loaded by getdata, then goes up by one locally after each
     * successful praise without being synced again.
     */
    private int mPraiseNum;
    private int mCommentNum;

    private TextView btnLike,btnComment;
    /**
     * When true, the link to the long-story list is shown; launches through a VIEW intent with a
     * data URI set it to false.
     */
    private Boolean mHide;

    /**
     * Share image. Only a successful getdata fills it, so a share tapped before that response
     * passes whatever value it holds then.
     */
    private String icon;
    private String mTitle;
    /**
     * Sent as the "type" extra by gotoChatTalk, so ChatActivity can tell that the chat was opened
     * from the page.
     */
    public static final String isFromH5 = "100";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_story);
        // Deep-link launch: the id and title come from the URI query, so a URI ending in
        // ?id=12&title=Hi gives mTopic_id "12" and mTitle "Hi".
        if("android.intent.action.VIEW".equals(getIntent().getAction())) {
            Uri uri= getIntent().getData();
            if(uri!=null) {
                mTopic_id = uri.getQueryParameter("id");
                mTitle = uri.getQueryParameter("title");
                mHide = false;
            }

        }else{
            // In-app launch: the values come from extras, and hide defaults to false when it is
            // absent.
            mTopic_id = getIntent().getStringExtra("topic_Id");
            mTitle = getIntent().getStringExtra("title");
            mHide = getIntent().getBooleanExtra("hide",false);
        }

        // init must run first, because it looks up btnLike and btnComment, which the getdata
        // callback writes to, and it builds the page URL from mTopic_id.
        init();
        getdata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the WebView, so page activity pauses and resumes
        // with the screen.
        webView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        btnLike = (TextView) findViewById(R.id.btn_like);
        TextView btnShare = (TextView) findViewById(R.id.btn_share);
        btnComment = (TextView) findViewById(R.id.btn_comment);
        ImageView btnBack = (ImageView) findViewById(R.id.my_fans_back);
        RelativeLayout shareArea = (RelativeLayout) findViewById(R.id.shareArea);
        RelativeLayout likeArea = (RelativeLayout) findViewById(R.id.likeArea);
        RelativeLayout commentArea = (RelativeLayout) findViewById(R.id.layout_comment);
        TextView longStoryBtn = (TextView) findViewById(R.id.longStroyList);

        // The list button shows only for launches that passed hide=true; otherwise it takes no
        // space.
        if(mHide){
            longStoryBtn.setVisibility(View.VISIBLE);
        }else{
            longStoryBtn.setVisibility(View.GONE);
        }

        longStoryBtn.setOnClickListener(this);
        shareArea.setOnClickListener(this);
        likeArea.setOnClickListener(this);
        commentArea.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.long_story_content_webview);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The topic id goes through Uri.encode, so characters such as & or spaces in it can't
        // split the query string; the uid is appended as it is.
        webView.loadUrl("https://www.app.example/index/article&id="+Uri.encode(mTopic_id)+"&uid="+ Account.getInstance().getUid());

        // The client's only job is to hide the loading bar once a page finishes loading.
        webView.setWebViewClient(new LongStoryWebView());
        // Exposes this activity to page JavaScript as "shareHelper"; script can reach only the
        // methods marked @JavascriptInterface.
        webView.addJavascriptInterface(this, "shareHelper");
    }

    /**
     * Called from page script. It does the same as toChat but also tags the chat with type
     * isFromH5.
     */
    @JavascriptInterface
    public void gotoChatTalk(String uid) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", isFromH5);
        startActivity(intent);
    }
    @JavascriptInterface
    public void toChat(String uid) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each outer area and its inner button share one case, so a tap on either one triggers the
        // same action.
        switch(v.getId()){

            case R.id.my_fans_back:
                finish();
                break;
            case R.id.longStroyList:
                Intent intentLong = new Intent(this, LongStoryListActivity.class);
                startActivity(intentLong);
                break;
            case R.id.likeArea:
            case R.id.btn_like:
                praise();
                break;
            case R.id.btn_comment:
            case R.id.layout_comment:
                Intent intent = new Intent(this, LongStoryCommentActivity.class);
                intent.putExtra("topic_id",mTopic_id);
                startActivity(intent);
                break;
            case R.id.shareArea:
            case R.id.btn_share:
                // The share count is posted with type "7" before the share sheet opens. Sharing
                // goes ahead whatever the count request returns, and only a failure is shown, as a
                // toast.
                countShare(Account.getInstance().getUid(), mTopic_id, "7");
                // mTitle is the launch title until getdata succeeds, and from then on the server's
                // title.
                ShareHelper.getInstance().shareArticle(this, mTopic_id, mTitle, icon);
                break;


        }


    }

    /*
     * 分享统计
     * */
    private void countShare(String uid, String toid, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("toId", toid);
        map.put("type", type);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/userZone/countShare", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {

            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
            }
        });

    }

    /*
     * 点赞
     * */
    private void praise() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("topic_id", mTopic_id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/topic/praise", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                showToast("点赞成功！", false);

                // The on-screen count is bumped locally instead of being fetched again, so from 5
                // a success shows 6.
                mPraiseNum++;
                btnLike.setText(""+mPraiseNum);
                Intent intent = new Intent("refreshPraise");
                intent.putExtra("isLong",true);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (!TextUtils.isEmpty(msg))
                    showToast(msg, false);
            }
        });
    }


    /*请求文章详情页数*/
    private void getdata() {
        Map<String, String> map = new HashMap<>();
        map.put("topic_id", mTopic_id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/topic/viewArticleById", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // The counts arrive as JSON strings and are parsed to int. If a field is
                    // missing, JSONException skips the fields that remain, but the labels below
                    // still update with the values already set (0 before any load).
                    mPraiseNum=Integer.valueOf(data.getString("praiseNum"));
                    mCommentNum=Integer.valueOf(data.getString("commentNum"));
                    icon = data.getString("icon_share");
                    mTitle = data.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                btnLike.setText(String.valueOf(mPraiseNum));
                btnComment.setText(String.valueOf(mCommentNum));

            }
            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (!TextUtils.isEmpty(msg))
                    showToast(msg, false);
            }
        });
    }


    /**
     * onPageFinished fires for every page that finishes, so later navigations inside the WebView
     * hide the bar again, which does no harm.
     */
    class LongStoryWebView extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            findViewById(R.id.loadingBar).setVisibility(View.GONE);
        }
    }
}
