/*
 * Shows a paged, pull-to-refresh list of coin records fetched from the server, with a loading bar
 * while a request runs. The intent's "title" extra does three jobs: it labels the screen, it picks
 * which of two list endpoints the data query posts to, and it picks how each row's icon is chosen.
 * Every load goes through the adapter, which takes its data source from getDataQuery. Every load
 * reports back through the single mQueryCallback, which ends the pull-to-refresh state and hides
 * the loading bar. The activity reloads on every onResume, so coming back to the screen always
 * starts a new request.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GuoBiTopUpRecordEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录
 */
public class GuoBiTopUpRecordActivity extends BaseActivity {
  private PullToRefreshListView ptrListView;
  private ProgressBar loadingBar;
  /**
   * Created in setListView with a page size of 20; onResume's queryData relies on onCreate having
   * built it first.
   */
  private GuoBiTopUpRecordAdapter adapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guobi_topup_record);
    initView();
    setListView();
  }

  @Override protected void onResume() {
    super.onResume();
    // Runs on every return to the foreground, not only on first creation, so the list is
    // re-requested each time the screen becomes visible.
    queryData();
  }

  private void queryData() {
    // Shows the refresh header and the loading bar before the request; both are cleared only by
    // mQueryCallback, on success or on failure.
    ptrListView.setRefreshing();
    loadingBar.setVisibility(View.VISIBLE);
    adapter.refleshAsync(mQueryCallback);
  }

  private void initView() {
    findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
    ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
    loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
  }

  private void setListView() {
    // 20 is the page size passed down to the data query's pageSize request parameter.
    adapter = new GuoBiTopUpRecordAdapter(this, 20);
    ptrListView.setAdapter(adapter);
    ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Acts only when the view is actually in the REFRESHING state; pull-down calls
        // refleshAsync while pull-up calls queryDataAsync.
        if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
          adapter.refleshAsync(mQueryCallback);
        }
      }

      @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
          adapter.queryDataAsync(mQueryCallback);
        }
      }
    });
  }

  /**
   * Shared by every load path. Success and failure end the same way: the refresh indicator stops
   * and the loading bar is hidden, whatever retSize or message comes back.
   */
  private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {

    @Override public void onDataQuerySuccess(int retSize) {
      ptrListView.onRefreshComplete();
      loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override public void onDataQueryFail(String msg) {
      ptrListView.onRefreshComplete();
      loadingBar.setVisibility(View.INVISIBLE);
    }
  };

  class GuoBiTopUpRecordAdapter extends PageAdapter<GuoBiTopUpRecordEntity, ViewHolder> {

    public GuoBiTopUpRecordAdapter(Context context, int pageSize) {
      super(context, pageSize);
    }

    @Override protected IDataQuery<GuoBiTopUpRecordEntity> getDataQuery() {
      return new GuoBiTopUpRecordDataQuery();
    }

    @Override protected int getItemLayoutViewId(int position) {
      return R.layout.item_guobi_topup_record;
    }

    @Override protected ViewHolder getVieHolder(View view, int position) {
      return new ViewHolder(view);
    }

    @Override
    protected void setViewHanlder(ViewHolder viewHolder, GuoBiTopUpRecordEntity entity, int position) {
      // The coin amount goes to sumLabel, and the cost text goes to titleLabel; the cost text is
      // also what the icon choice below is based on.
      viewHolder.sumLabel.setText(entity.getGoldNum());
      viewHolder.timeLabel.setText(entity.getTime());
      viewHolder.titleLabel.setText(entity.getCost());
      // Only the exact title "消费记录" gets per-row icons. The keywords are checked in order, so the
      // first one found in the cost text wins: a cost containing both "直播" and "礼物" gets the "直播"
      // icon. Every other title, including null, gets the single top-up icon.
      if ("消费记录".equals(getIntent().getStringExtra("title"))) {
        if (entity.getCost().contains("直播")) {
          viewHolder.pay_icon.setImageResource(R.drawable.bg_pay_zhibo);
        } else if (entity.getCost().contains("礼物")) {
          viewHolder.pay_icon.setImageResource(R.drawable.icon_expand_gift);
        } else if (entity.getCost().contains("回放")) {
          viewHolder.pay_icon.setImageResource(R.drawable.bg_pay_huifang);
        } else if (entity.getCost().contains("专辑")) {
          viewHolder.pay_icon.setImageResource(R.drawable.image_hzuanji);
        } else {
          viewHolder.pay_icon.setImageResource(R.drawable.qiuzu_bg);
        }
      } else {
        viewHolder.pay_icon.setImageResource(R.drawable.chongzhi_guobi);
      }
    }

  }

  class GuoBiTopUpRecordDataQuery implements IDataQuery {

    @Override public List query(int page, int pageSize) {
      return null;
    }

    @Override
    public void queryAsync(int page, int pageSize, final IQueryDataResponse iResponse) {
      // The request carries the current account's uid as deviceUid, plus page and pageSize, all as
      // strings.
      final Map<String, String> map = new HashMap<>();
      map.put("deviceUid", Account.getInstance().getUid());
      map.put("page", String.valueOf(page));
      map.put("pageSize", String.valueOf(pageSize));
      String url = "";
      // Only the exact title "充值记录" selects the recharge list; any other title, including null,
      // posts to the consume list. For example, a null title fetches the consume list but still
      // draws the top-up icon, because the adapter checks for "消费记录" instead.
      if ("充值记录".equals(getIntent().getStringExtra("title"))) {
        url = "https://www.app-server.example/app/gold/rechargeList";
      } else {
        url = "https://www.app-server.example/app/gold/consumeList";
      }
      RequestParams params = HttpClient.getRequestParams(map);
      HttpClient.postAsync(url, params, new HttpResponseHandler() {
        @Override protected void onSuccess(JSONObject response) {
          List<GuoBiTopUpRecordEntity> entitys = new ArrayList<>();
          try {
            // Expects the response to be shaped as data.list, a JSON array. An empty array reports
            // success with an empty list.
            JSONArray list = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
              GuoBiTopUpRecordEntity entity = new GuoBiTopUpRecordEntity();
              entity.parse(list.getJSONObject(i));
              entitys.add(entity);
            }
            iResponse.onSuccess(entitys);
          } catch (JSONException e) {
            e.printStackTrace();
            iResponse.onFail(e.getMessage());
          }
        }

        @Override protected void onFail(Throwable error, String code, String msg) {
          // Network and server failures pass on only the message; the error and code are not
          // forwarded.
          iResponse.onFail(msg);
        }
      });
    }
  }

  /**
   * Caches the row's four views once per inflated item layout, so binding does not have to call
   * findViewById each time.
   */
  class ViewHolder extends BaseViewHolder {
    private TextView titleLabel;
    private TextView timeLabel;
    private TextView sumLabel;
    private ImageView pay_icon;

    public ViewHolder(View view) {
      super(view);
      titleLabel = (TextView) view.findViewById(R.id.titleLabel);
      timeLabel = (TextView) view.findViewById(R.id.timeLabel);
      sumLabel = (TextView) view.findViewById(R.id.sumLabel);
      pay_icon = (ImageView) view.findViewById(R.id.pay_icon);
    }
  }
}
