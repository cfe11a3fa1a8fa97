/*
 * Bottom popup menu for acting on another user: report, follow or unfollow, set a remark name,
 * block or unblock, and cancel. Before showing it, the caller fills in the target ids, the follow
 * and block states and which rows are visible. onClick reads those fields to choose an action,
 * then dismisses the popup. Network actions post through HttpClient and report results with
 * toasts, and following or unfollowing also adjusts the follow count cached in Account. Blocking
 * first asks for a mode in a radio dialog; reporting asks for confirmation first.
 */
package com.app.pinealgland.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.AddSmallNameActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ToastHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddPopWindow extends PopupWindow implements
        View.OnClickListener{


    /**
     * Root of the inflated layout; the row views and the follow and block labels are looked up
     * from it.
     */
    private View conentView;
    /**
     * Set only through setFocusText; it decides whether a tap on the follow row unfollows or
     * follows.
     */
    private boolean isFollow;
    /**
     * Set only through setLaheiText; it decides whether the block row unblocks at once or opens
     * the mode dialog, and which toast lahei shows.
     */
    private boolean isLahei;
    /**
     * Chooses the report endpoint and the parameters jubao sends.
     */
    private boolean isChat;
    private LinearLayout jubaoLayout;
    private LinearLayout focusLayout;
    private LinearLayout laheiLayout;
    private final LinearLayout beizhuLayout;
    private Activity mContext;
    /**
     * Also used by lahei as the user to block or unblock.
     */
    private String fuid;//关注到谁那里
    private String remarkUid;//给谁备注消息
    private String remarkName;
    private String originalName;


    /**
     * ruid and rId are sent only by the non-chat report request.
     */
    private String ruid;//被举报的人
    private String rId;

    public AddPopWindow(final Activity context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the popup supplies the window that holds it.
        conentView = inflater.inflate(R.layout.add_popup_dialog, null);

        // 获取屏幕的高宽
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置PopupWindow的View
        this.setContentView(conentView);
        // Full width with height set by content, so the menu spans the screen bottom.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a tap outside or the back key dismiss the
        // popup, which also depends on the background drawable set below.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // The colour is fully transparent, so this background adds nothing visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 点back键和其他地方使其消失
        this.setBackgroundDrawable(dw);


        jubaoLayout = (LinearLayout) conentView.findViewById(R.id.jubao_layout);
        focusLayout = (LinearLayout) conentView.findViewById(R.id.focus_layout);
        beizhuLayout = (LinearLayout) conentView.findViewById(R.id.beizhu_layout);
        // Kept only as a local variable because the cancel row needs nothing more than the click
        // listener.
        LinearLayout cancelLayout = (LinearLayout) conentView.findViewById(R.id.cancel_layout);
        laheiLayout = (LinearLayout) conentView.findViewById(R.id.lahei_layout);

        laheiLayout.setOnClickListener(this);
        jubaoLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        beizhuLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    /**
     * Works as a toggle: shows the popup at the bottom centre when hidden and dismisses it when
     * already showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 在底部显示popupwindow
            try {
                // Any exception from showing is ignored, so the popup just doesn't appear.
                this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }catch (Exception e){

            }
        } else {
            this.dismiss();
        }
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public void setRId(String rId) {
        this.rId = rId;
    }
    public void setIsChat(boolean isChat){
        this.isChat = isChat;
    }
    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public void setRemarkUid(String remarkUid) {
        this.remarkUid = remarkUid;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    /**
     * The four visibility setters use GONE rather than INVISIBLE, so a hidden row takes no space
     * and the menu shrinks to the rows left.
     */
    public void setFocusLayoutsetVisibility(boolean b){
        if(b){
            this.focusLayout.setVisibility(View.VISIBLE);
        }else {
            this.focusLayout.setVisibility(View.GONE);
        }
    }
    public void setJubaoLayoutsetVisibility(boolean b){
        if(b){
            this.jubaoLayout.setVisibility(View.VISIBLE);
        }else {
            this.jubaoLayout.setVisibility(View.GONE);
        }
    }

    public void setLaheiLayoutsetVisibility(boolean b){
        if(b){
            this.laheiLayout.setVisibility(View.VISIBLE);
        }else {
            this.laheiLayout.setVisibility(View.GONE);
        }
    }

    public void setBeizhuLayoutsetVisibility(boolean b){
        if(b){
            this.beizhuLayout.setVisibility(View.VISIBLE);
        }else {
            this.beizhuLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 初始化 关注状态
     *
     * @param isFollow true 表示已关注。 其他反之
     */
    public void setFocusText(boolean isFollow) {
        // Stores the state for onClick and sets the label to "unfollow" when already followed,
        // otherwise "follow"; call it before the popup is tapped.
        this.isFollow = isFollow;
        TextView focusText = (TextView) conentView.findViewById(R.id.focus_textview);
        if (isFollow)
            focusText.setText("取消关注");
        else
            focusText.setText("关注");
    }

    /**
     * 初始化 拉黑状态
     *
     * @param isLahei true 表示已经拉黑。 其他反之
     */
    public void setLaheiText(boolean isLahei) {
        // Stores the state for onClick and lahei, and sets the label to "unblock" or "block" to
        // match.
        this.isLahei = isLahei;
        TextView laheiText = (TextView) conentView.findViewById(R.id.lahei_textview);
        if (isLahei)
            laheiText.setText("取消拉黑");
        else
            laheiText.setText("拉黑");
    }

    @Override
    public void onClick(View v) {
        // Each branch starts its action and then dismisses the popup; the dialogs it opens belong
        // to the activity, not to this window.
        switch (v.getId()) {
            case R.id.jubao_layout:
                // 举报
                showJubaoDialog();
                this.dismiss();
                break;
            case R.id.focus_layout:
                // 关注
                if (isFollow)
                    delFocus(fuid);
                else
                    focus(fuid);
                this.dismiss();
                break;
            case R.id.beizhu_layout:
                // 备注
                Intent intent = new Intent(mContext, AddSmallNameActivity.class);
                intent.putExtra("uid", remarkUid);
                intent.putExtra("remarkName", remarkName);
                intent.putExtra("originalName", originalName);
                mContext.startActivity(intent);
                this.dismiss();

                break;
            case R.id.lahei_layout:
                // 拉黑
                if (isLahei)
                    lahei(0);
                else
                    showRadioDialog();
                this.dismiss();
                break;
            case R.id.cancel_layout:
                // 取消
                this.dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * A chat report sends only the target uid. Any other report sends the current user's uid, the
     * reported user and rId.
     */
    private void jubao(String ruid,String rId){
        Map<String, String> map = new HashMap<>();
        String url;
        if(isChat){
            map.put("targetUid", ruid);
            url = "http://www.app-host.example/app/report/ChatReport";
        }else {
            map.put("uid", Account.getInstance().getUid());
            map.put("ruid", ruid);//人物id
            map.put("rId", rId);
            url = "http://www.app-host.example/app/report/add";
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                ToastHelper.toast(mContext, "举报成功！");
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                ToastHelper.toast(mContext, "举报失败，"+msg);
            }
        });


    }


    private void focus(String fuid) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("fuid", fuid);
        RequestParams params = HttpClient.getRequestParams(map);

        HttpClient.postAsync("http://www.app-host.example/app/follow/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                ToastHelper.toast(mContext, "关注成功");
                // Adds one to the cached follow count, for example "5" becomes "6", writing both
                // the user object's field and the saved value; each write is derived from
                // getFocuTotal.
                Account.getInstance().getUser().focuTotal = (Integer.parseInt(Account.getInstance().getFocuTotal())) + 1 + "";
                Account.getInstance().setFocuTotal(Integer.parseInt(Account.getInstance().getFocuTotal()) + 1 + "");//保存关注数量
            }

            // A failure is ignored: no toast, and the count stays unchanged.
            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

    private void delFocus(String fuid) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("fuid", fuid);
        RequestParams params = HttpClient.getRequestParams(map);

        HttpClient.postAsync("http://www.app-host.example/app/follow/del", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                ToastHelper.toast(mContext, "取消关注成功");
                // Subtracts one the same way, so "6" becomes "5".
                Account.getInstance().getUser().focuTotal = (Integer.parseInt(Account.getInstance().getFocuTotal())) - 1 + "";
                Account.getInstance().setFocuTotal(Integer.parseInt(Account.getInstance().getFocuTotal()) - 1 + "");//保存关注数量
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }

        });
    }

    /**
     * which is sent as "status": 0 unblocks, and 1 or 2 comes from the mode picked in
     * showRadioDialog.
     */
    private void lahei(int which) {

        Map<String, String> map = new HashMap<>();
        // The target goes under "uid" and the current user under "loginUid".
        map.put("uid", fuid);
        map.put("loginUid", Account.getInstance().getUid());
        map.put("status", which + "");
        RequestParams params = HttpClient.getRequestParams(map);

        HttpClient.postAsync("http://www.app-host.example/app/blackList/ShieldUser_new", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // isLahei is never changed in this class, so it still holds the state from before
                // the request, and the toast matches the action taken.
                if (!isLahei) {//如果没有拉黑就进行拉黑，
                    ToastHelper.toast(mContext, "拉黑成功");
                } else {
                    ToastHelper.toast(mContext, "取消拉黑");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                MyLog.v("---"+msg);
            }

        });
    }


    /**
     * Index of the mode chosen in the radio dialog; only that dialog's handlers read or change it.
     */
    int type;

    private void showRadioDialog() {
        // Reset to 0 to match the item the dialog shows as checked, so confirming without a tap
        // sends the first mode.
        type = 0;
        final String[] laheiTips = {"不接收对方信息", "不接收对方信息和电话骚扰"};
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("拉黑方式")
                .setSingleChoiceItems(laheiTips, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                type = which;
                            }
                        }
                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adding 1 keeps the block modes at 1 and 2, apart from the unblock status
                        // 0: the second option, index 1, sends status 2.
                        lahei(type+1);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

    private void showJubaoDialog() {
        // The one-item list serves only as the prompt text; its selection is ignored.
        final String[] laheiTips = {"确定举报对方？"};
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("举报")
                .setSingleChoiceItems(laheiTips, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the ruid and rId set earlier; setIsChat decides which endpoint
                        // receives them.
                        jubao(ruid,rId);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

}
