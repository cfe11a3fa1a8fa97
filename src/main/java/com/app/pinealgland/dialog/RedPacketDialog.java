/*
 * Shows a red-packet dialog. It starts with the closed packet and, when its image is tapped and
 * isOpen is "1", posts the packet id to the sendPacket endpoint. A success swaps to the opened
 * layout showing the returned money string; a failure shows a toast with the error text. The
 * network callbacks do not touch the views directly. They send a Message to handler, and the views
 * are changed in handleMessage. When isOpen is anything other than "1", no request is made: the
 * dialog shows a network-error toast and closes. Tapping the opened-packet image dismisses the
 * dialog.
 */
package com.app.pinealgland.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.R;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDialog extends Dialog implements
        View.OnClickListener{
    private Context context;
    private String msg;
    private String id;
    /**
     * These are the Message.what codes that handler switches on, one for success and one for
     * failure.
     */
    private final int REDPACKETSUCCESS = 101;
    private final int REDPACKETFAIL = 102;
    private RelativeLayout rl_not_open_red_packet,rl_open_red_packet;
    private TextView tv_money;
    /**
     * Only the exact string "1" allows the request; any other value, null included, takes the
     * error branch in getRedPacket.
     */
    private String isOpen;

    public RedPacketDialog(Context context, String msg, String id,String isOpen) {
        super(context, R.style.RedPacketStyle);
        this.context = context;
        this.msg = msg;
        this.id = id;
        this.isOpen = isOpen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The closed layout starts visible and the opened layout starts invisible; handleMessage swaps
     * the two on success.
     */
    private void init() {
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_red_packet, null);
        setContentView(v);
        rl_not_open_red_packet = (RelativeLayout) v.findViewById(R.id.rl_not_open_red_packet);
        rl_not_open_red_packet.setVisibility(View.VISIBLE);
        v.findViewById(R.id.iv_red_packet).setOnClickListener(this);
        rl_open_red_packet = (RelativeLayout) v.findViewById(R.id.rl_open_red_packet);
        rl_open_red_packet.setVisibility(View.INVISIBLE);
        v.findViewById(R.id.iv_open_red_packet).setOnClickListener(this);
        tv_money = (TextView) v.findViewById(R.id.tv_money);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_red_packet:
                getRedPacket(this.id,isOpen);
                break;
            case R.id.iv_open_red_packet:
                dismiss();
                break;

        }
    }
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the dialog, which is the UI thread when it is constructed from an activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REDPACKETSUCCESS:
                    rl_not_open_red_packet.setVisibility(View.INVISIBLE);
                    rl_open_red_packet.setVisibility(View.VISIBLE);
                    // The money value from the response is shown as-is, so a server value of
                    // "1.50" appears as 1.50 with no formatting.
                    tv_money.setText((String)msg.obj);
                    break;
                case REDPACKETFAIL:
                    Toast.makeText(context,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    /**
     * Each tap on the closed packet issues a new request; nothing blocks a second tap while the
     * first is in flight.
     */
    private void getRedPacket(String id, String isOpen){
        if("1".equals(isOpen)){
            Map<String,String> map = new HashMap<>();
            map.put("id",id);
            com.loopj.android.http.RequestParams requestParams = HttpClient.getRequestParams(map);
            // The request body is built by HttpClient.getRequestParams from a map holding only the
            // packet id.
            HttpClient.postAsync("http://www.app.example/app/checkIn/sendPacket", requestParams, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    try {
                        // getJSONObject and getString throw JSONException when "data" or "money"
                        // is missing, which routes to the failure message below.
                        JSONObject json = jsonObject.getJSONObject("data");
                        String money = json.getString("money");
                        Message message = Message.obtain();
                        message.what = REDPACKETSUCCESS;
                        message.obj = money;
                        handler.sendMessage(message);
                        // Only after a successful claim can the dialog be closed by touching
                        // outside it.
                        setCanceledOnTouchOutside(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        // A malformed success response shows this fixed retry message instead of
                        // the server's text.
                        message.obj = "领取红包失败，请稍后重试";
                        message.what = REDPACKETFAIL;
                        handler.sendMessage(message);
                    }
                }

                @Override
                protected void onFail(Throwable throwable, String s, String msg) {
                    Message message = Message.obtain();
                    message.obj = msg;
                    message.what= REDPACKETFAIL;
                    handler.sendMessage(message);
                }
            });
        }else{
            // The dialog shows a network-error toast and closes at once, without contacting the
            // server.
            Toast.makeText(context,"您的网络异常！",Toast.LENGTH_SHORT).show();
            dismiss();
        }

    }
}
