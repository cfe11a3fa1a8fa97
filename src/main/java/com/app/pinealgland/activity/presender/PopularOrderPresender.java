/*
 * Provides paged loading of the user's ad sale history, filtered by order status. The presenter
 * owns one OrderDataQuery, created with status "0", which list code gets through
 * getOrderDataQuery. setOrderStatus changes the filter for pages fetched afterwards. queryAsync
 * posts uid, status, page and pageSize, passes the parsed list to the caller on code 0 or 200, and
 * turns every other outcome into a single failure message.
 */
package com.app.pinealgland.activity.presender;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.view.IView;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.PopOrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.BasePresender;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularOrderPresender extends BasePresender {

    private IPopularOrderView mPopularOrderView;

    private OrderDataQuery mOrderDataQuery;

    public PopularOrderPresender(IPopularOrderView popularOrderView) {
        mPopularOrderView = popularOrderView;
        // The filter starts at status "0" until setOrderStatus is called.
        mOrderDataQuery = new OrderDataQuery("0");
    }

    public OrderDataQuery getOrderDataQuery() {
        return mOrderDataQuery;
    }

    /**
     * 设置订单状态
     *
     * @param orderStatus
     */
    public void setOrderStatus(String orderStatus) {
        // Changes the shared query in place; the new status applies only to requests made after
        // this call.
        mOrderDataQuery.setOrderStatus(orderStatus);
    }

    public interface IPopularOrderView extends IView {

    }

    /**
     * Static, so it keeps no reference to the presenter; its only state is the status filter sent
     * with each request.
     */
    public static class OrderDataQuery implements IDataQuery<PopOrderEntity.ListEntity> {
        private String orderStatus;

        public OrderDataQuery(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        @Override
        public List<PopOrderEntity.ListEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<PopOrderEntity.ListEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            map.put("orderStatus", orderStatus);
            // The page numbers are sent as given, with no check on their range.
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams requestParams = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app.example/app/AD/getSaleHistory", requestParams, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    try {
                        MyLog.v(response+"");
                        int code = response.getInt("code");
                        // Only codes 0 and 200 count as success; the list from data goes straight
                        // to the caller.
                        if (code == 0 || code == 200) {
                            PopOrderEntity popOrderEntity = PopOrderEntity.objectFromData(response.getString("data"));
                            iResponse.onSuccess(popOrderEntity.getList());
                        } else {
                            // Any other code is sent through onFail with a fixed message, so the
                            // caller sees one failure path.
                            onFail(null, "", "没有更多的数据可更新");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error is reported the same way as a bad code, with a slightly
                        // different message.
                        this.onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable e, String statusCode, String errMsg) {
                    // When the app reports no connection, a fixed offline message replaces the
                    // server's error text.
                    if (! AppApplication.isConnected) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(errMsg);
                    }
                }
            });

        }
    }
}
