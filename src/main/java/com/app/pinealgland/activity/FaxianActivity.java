/*
 * Builds a discovery screen that shows a focus-image banner, a trend banner, a listener pager with
 * its intro text, five active-user slots, a station card, an article list and a mood-post list.
 * onCreate sets the layout and creates a HomePagePresenter with this activity as its view, and
 * initView then binds every widget and adapter. After that the presenter pushes data in through
 * the IHomePageView callbacks such as refreshBanner, displayAriticle and displayHuoYuePic. Clicks
 * either start another activity directly or go through the presenter, which calls back into
 * gotoStation, gotoUserZone or gotoApplyListener here. Both banners turn on a timer only between
 * onResume and onPause.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ArticleEntity;
import com.app.pinealgland.entity.HomeTrendEntity;
import com.app.pinealgland.entity.NewHomePageEntity;
import com.app.pinealgland.entity.TopicEntity;
import com.app.pinealgland.fragment.TopicFragment;
import com.app.pinealgland.fragment.presender.HomePagePresenter;
import com.app.pinealgland.fragment.view.IHomePageView;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.ApplyListenerWebActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.KKViewPager;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as click listener for the static widgets, as page-change listener for the listener pager,
 * and as the view the presenter drives; the two banner holders and two list adapters are inner
 * classes so they can reach the presenter, the color table and countShare.
 */
@SuppressLint("NewApi")
public class FaxianActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener,IHomePageView {
	/**
	 * Created in onCreate before initView; click handlers delegate to it, and it answers through
	 * the IHomePageView methods below.
	 */
	private HomePagePresenter mHomePagePresenter;

	/**
	 * Both banners are looked up in initView and then started in onResume and stopped in onPause,
	 * so initView must have run before the first onResume.
	 */
	private ConvenientBanner convenientBanner;
    private ConvenientBanner dongtaiConvenientBanner;
	/**
	 * Article list adapter; displayAriticle replaces its whole contents.
	 */
	private ListViewAdapter adapter;
	private ImageView imgJoin;
	/**
	 * These three views are rewritten by onPageScrollStateChanged from the listen entry at the
	 * pager's current index.
	 */
	TextView page_listen_time;
	TextView page_listen_reputation;
	TextView page_listen_jianjie;
	ListView page_list_xinqing;

	/**
	 * Refreshed from the presenter on every share click, just before it is sent to countShare and
	 * the share helper.
	 */
	private String audioId;

	/**
	 * The five head views are indexed 0 to 4 through a temporary array in displayHuoYuePic, in
	 * numeric order, and each click passes its view id to the presenter.
	 */
	private ImageView page_huoye_head1;
	private ImageView page_huoye_head2;
	private ImageView page_huoye_head3;
	private ImageView page_huoye_head4;
	private ImageView page_huoye_head5;

	/**
	 * Name labels for the same five slots, indexed the same way in displayHuoYueUserName.
	 */
	private TextView page_huoye_name1;
	private TextView page_huoye_name2;
	private TextView page_huoye_name3;
	private TextView page_huoye_name4;
	private TextView page_huoye_name5;

	RelativeLayout page_station_are;
	TextView page_xinqing_share;
	private TextView pege_station_num;
	private TextView page_station_title;
	private TextView page_station_qingsuzhe_name;
	private TextView page_station_listen_name;
	private ImageView pege_station_listen_head;
	private ImageView pege_station_head;
	private ImageView page_station_back;

	private TopicFragment mTopicFragment;
	RadioGroup mRadioGroup;

	public Context context;
	/**
	 * Set by displayStationTitle and passed as the title when the station audio is shared; it
	 * stays null until that call arrives.
	 */
	private String audioTopic;

	/**
	 * Mood-post list adapter; displayTopic replaces its whole contents.
	 */
	private XinqingListViewAdapter adapter1;

	/**
	 * Chooses the image branch in both adapters. In XinqingListViewAdapter a false value clears
	 * both image caches before each row's background load; in ListViewAdapter both branches run
	 * the same steps.
	 */
	private boolean isCache;


	/**
	 * Starts as an empty entity; onPageScrollStateChanged reads its listen list, which must hold
	 * an entry at the pager's current index or the get call throws.
	 */
	private NewHomePageEntity newHomePageEntity = new NewHomePageEntity();

	/**
	 * Ten placeholder colors used when AppApplication.isNoPic is set; a row picks position % 10,
	 * so row 13 gets index 3, no_pic_dark_blue, and row 0 and row 10 share no_pic_blue.
	 */
	private int[] backgroundColorArr = new int[] { R.color.no_pic_blue,
			R.color.no_pic_blue_green, R.color.no_pic_brown,
			R.color.no_pic_dark_blue, R.color.no_pic_dark_brown,
			R.color.no_pic_dark_green, R.color.no_pic_dark_purple,
			R.color.no_pic_green, R.color.no_pic_pink, R.color.no_pic_purple };

    /**
     * Listener carousel; it also receives window focus changes and is prepared for neighbouring
     * pages in onPageSelected.
     */
    private KKViewPager mPager;

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_homepage);
		context = this;

        // The activity is passed both as context and as the view interface; it must be built
        // before any click can reach the presenter.
        mHomePagePresenter = new HomePagePresenter(this,this);
		initView();

	}

    @Override
    public void onResume(){
        super.onResume();
        // 5000 milliseconds between automatic page turns on each banner.
        convenientBanner.startTurning(5000);
        dongtaiConvenientBanner.startTurning(5000);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stopping here keeps both banner timers from turning pages while the activity is not in
        // the foreground; onResume restarts them.
        convenientBanner.stopTurning();
        dongtaiConvenientBanner.stopTurning();
    }

    /**
     * Configures the shared ImageLoader, then finds every widget, wires click listeners to this
     * activity, attaches both list adapters, and sets the join button state; it sets no data,
     * which comes later from the presenter.
     */
    void initView() {
        // 初始化Universal Image loader imageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).
                memoryCacheSize(2 * 1024 * 1024).build();

        // Sets up the global ImageLoader singleton; every later displayImage call in this class,
        // including the list rows and DotaiHolder, relies on this setup.
        ImageLoader.getInstance().init(configuration);

        convenientBanner = (ConvenientBanner)findViewById(R.id.convenientBanner);
        dongtaiConvenientBanner = (ConvenientBanner)findViewById(R.id.convenientBanner_dongtai);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
		mPager = (KKViewPager) findViewById(R.id.kk_pager);
		page_listen_time = (TextView) findViewById(R.id.page_listen_time);
		page_listen_reputation = (TextView) findViewById(R.id.page_listen_reputation);
		page_listen_jianjie = (TextView) findViewById(R.id.page_listen_jianjie);
		LinearLayout page_qinggan_are = (LinearLayout) findViewById(R.id.page_qinggan_are);
		LinearLayout page_hunyin_are = (LinearLayout) findViewById(R.id.page_hunyin_are);
		LinearLayout page_zhichang_are = (LinearLayout) findViewById(R.id.page_zhichang_are);
		LinearLayout page_jiatin_are = (LinearLayout) findViewById(R.id.page_jiatin_are);
		LinearLayout page_qinzi_are = (LinearLayout) findViewById(R.id.page_qinzi_are);
		LinearLayout page_qita_are = (LinearLayout) findViewById(R.id.page_qita_are);


		// The back button sits inside the header layout, so it is looked up from the header view
		// rather than the activity.
		header.findViewById(R.id.btn_back).setOnClickListener(this);
		// Each category area opens XinQingActivity with its own type string, chosen in onClick.
		page_qinggan_are.setOnClickListener(this);
		page_hunyin_are.setOnClickListener(this);
		page_zhichang_are.setOnClickListener(this);
		page_jiatin_are.setOnClickListener(this);
		page_qinzi_are.setOnClickListener(this);
		page_qita_are.setOnClickListener(this);
		// Each head image gets this activity as listener; onClick sends the clicked view id to the
		// presenter, which resolves the user.
		page_huoye_head1 = (ImageView) findViewById(R.id.page_huoye_head1);
		page_huoye_head1.setOnClickListener(this);
		page_huoye_name1 = (TextView) findViewById(R.id.page_huoye_name1);
		page_huoye_head2 = (ImageView) findViewById(R.id.page_huoye_head2);
		page_huoye_head2.setOnClickListener(this);
		page_huoye_name2 = (TextView) findViewById(R.id.page_huoye_name2);
		page_huoye_head3 = (ImageView) findViewById(R.id.page_huoye_head3);
		page_huoye_head3.setOnClickListener(this);
		page_huoye_name3 = (TextView) findViewById(R.id.page_huoye_name3);
		page_huoye_head4 = (ImageView) findViewById(R.id.page_huoye_head4);
		page_huoye_head4.setOnClickListener(this);
		page_huoye_name4 = (TextView) findViewById(R.id.page_huoye_name4);
		page_huoye_head5 = (ImageView) findViewById(R.id.page_huoye_head5);
		page_huoye_head5.setOnClickListener(this);
		page_huoye_name5 = (TextView) findViewById(R.id.page_huoye_name5);
		page_station_are = (RelativeLayout) findViewById(R.id.page_station_are);
		page_xinqing_share = (TextView) findViewById(R.id.page_xinqing_share);
		TextView page_station_more = (TextView) findViewById(R.id.page_station_more);
		// Both the more link and the station card are handled in onClick: the card through the
		// presenter, the link by opening the station list directly.
		page_station_more.setOnClickListener(this);
		page_station_are.setOnClickListener(this);
		pege_station_num = (TextView) findViewById(R.id.pege_station_num);
		page_station_title = (TextView) findViewById(R.id.page_station_title);
		page_station_qingsuzhe_name = (TextView) findViewById(R.id.page_station_qingsuzhe_name);
		page_station_listen_name = (TextView) findViewById(R.id.page_station_listen_name);
		pege_station_listen_head = (ImageView) findViewById(R.id.pege_station_listen_head);
		pege_station_head = (ImageView) findViewById(R.id.pege_station_head);
		page_station_back = (ImageView) findViewById(R.id.page_station_back);
		// Shares the station audio currently shown on the card.
		page_xinqing_share.setOnClickListener(this);

		// 热门文章列表
		ListView page_list_article = (ListView) findViewById(R.id.page_list_article);
		TextView page_textview_hot = (TextView) findViewById(R.id.page_textview_hot);
		// Opens the long story list.
		page_textview_hot.setOnClickListener(this);
		// Created empty; rows appear once the presenter calls displayAriticle.
		adapter = new ListViewAdapter(this);
		page_list_article.setAdapter(adapter);

		TextView page_hot_xinqing_are = (TextView) findViewById(R.id.page_hot_xinqing_are);
		// Registered with this activity, but onClick has no case for its id, so a tap ends in the
		// default branch.
		page_hot_xinqing_are.setOnClickListener(this);

		// 心情帖子列表
		page_list_xinqing = (ListView) findViewById(R.id.page_list_xinqing);
		// Created empty; rows appear once the presenter calls displayTopic.
		adapter1 = new XinqingListViewAdapter(this);
		page_list_xinqing.setAdapter(adapter1);

		// 报名认证
		imgJoin = (ImageView) findViewById(R.id.img_join);
		// Must run after imgJoin is found, since setJoin reads and changes it.
		setJoin();
	}
	/**
	 * Hides the join button for account type "1"; otherwise shows it, with a click listener, only
	 * when uid equals subuid or subuid is "0". For example uid "42" with subuid "42" shows it, and
	 * uid "42" with subuid "7" hides it. getUid must not be null here, since equals is called on
	 * it.
	 */
	private void setJoin() {
		if ("1".equals(Account.getInstance().getType())) {
			imgJoin.setVisibility(View.GONE);
		} else if (Account.getInstance().getUid()
				.equals(Account.getInstance().getSubuid())
				|| "0".equals(Account.getInstance().getSubuid())) {
			imgJoin.setVisibility(View.VISIBLE);
			imgJoin.setOnClickListener(this);
		} else {
			imgJoin.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes clicks by view id. Some cases start an activity directly and others go through the
	 * presenter, which calls back into the goto methods below.
	 */
	@Override
	public void onClick(View v) {
		// Declared outside the switch so the station-more case can assign it.
		Intent intentstation;
		switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.page_station_are:
                // The presenter supplies the station id and calls gotoStation(id) back.
                mHomePagePresenter.gotoStation();
                break;
            case R.id.page_station_more:
                intentstation = new Intent(this, Pgae_Station_Activity.class);
                startActivity(intentstation);
                break;
            case R.id.page_xinqing_share:
                // Takes the current audio id from the presenter, reports the share with type "6",
                // then opens the share UI with the title from displayStationTitle.
                audioId = mHomePagePresenter.getAudioId();
                countShare(Account.getInstance().getUid(), audioId, "6");
                ShareHelper.getInstance().shareAudio(this,audioId,audioTopic);
                break;
            // The five head cases fall through to one body; the presenter tells them apart by the
            // view id it receives.
            case R.id.page_huoye_head1:
            case R.id.page_huoye_head2:
            case R.id.page_huoye_head3:
            case R.id.page_huoye_head4:
            case R.id.page_huoye_head5:
                mHomePagePresenter.gotoUserZone(v.getId());
                break;
            case R.id.page_textview_hot:
                Intent intentLong = new Intent(this, LongStoryListActivity.class);
                startActivity(intentLong);
                break;
            case R.id.page_qinggan_are:
                // A variable declared in one case is in scope for the later cases of the same
                // switch, so the cases below assign intent without declaring it again.
                Intent intent = new Intent(this, XinQingActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.page_hunyin_are:
                intent = new Intent(this, XinQingActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.page_zhichang_are:
                intent = new Intent(this, XinQingActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case R.id.page_jiatin_are:
                intent = new Intent(this, XinQingActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                break;
            case R.id.page_qita_are:
                intent = new Intent(this, XinQingActivity.class);
                // This category passes "100" as its type string instead of continuing the 1 to 4
                // sequence.
                intent.putExtra("type", "100");
                startActivity(intent);
                break;
            case R.id.img_join:
                // Reads the type from the user object, not the Account.getType value that setJoin
                // checks; type "2" only shows a waiting toast, and any other type asks the
                // presenter to continue to the application screen.
                if ("2".equals(Account.getInstance().getUser().type)) {
                    showTopToast("慧员认证中，请耐心等候...", false);
                } else {
                    mHomePagePresenter.gotoApplyListener();
                }
                break;
            default:
                break;
		}
	}

	/**
	 * Posts uid, target id and a type code to the share-count endpoint asynchronously and returns
	 * at once. Both callbacks are empty, so the result is ignored, and a failure is not reported
	 * to the user or to the caller.
	 */
	private void countShare(String uid, String toid, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("toId", toid);
		map.put("type", type);
		// The map is turned into loopj RequestParams by the app's HttpClient helper before the
		// post.
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync(
				"http://www.app.example/app/userZone/countShare", params,
				new HttpResponseHandler() {
					@Override
					protected void onSuccess(JSONObject response) {
					}

					@Override
					protected void onFail(Throwable error, String code,
										  String msg) {

					}
				});
	}


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus changes to the custom pager after the normal activity handling.
        mPager.onWindowFocusChanged(hasFocus);
    }

    /**
     * Refreshes the intro, total time and score for the listener at the pager's current item, not
     * for the arg0 state value. It runs on each scroll-state change, so one swipe can rewrite the
     * texts more than once. For a score of "98" and a total time of "12" the views read "98% " and
     * "12小时".
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        page_listen_jianjie
                .setText(newHomePageEntity.getListen()
                        .get(mPager.getCurrentItem()).getIntro());
        // The intro is limited to two lines and cut with an ellipsis at the end; valueOf("END")
        // yields TruncateAt.END.
        page_listen_jianjie.setLines(2);
        page_listen_jianjie.setEllipsize(TextUtils.TruncateAt
                .valueOf("END"));
        page_listen_time.setText(newHomePageEntity.getListen()
                .get(mPager.getCurrentItem()).getTotalTime()
                + "小时");
        page_listen_reputation
                .setText(newHomePageEntity.getListen()
                        .get(mPager.getCurrentItem()).getScore()
                        + "% ");
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Asks the pager to prepare the views around the newly selected position.
        mPager.getReadyWithNextTwoView(arg0);
    }

    /**
     * Called by the presenter; setJoin makes the first decision in initView, and these two calls
     * can override it later.
     */
    @Override
    public void displayJoinBtn() {
        imgJoin.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideJoinBtn() {
        imgJoin.setVisibility(View.GONE);
    }

    /**
     * Fills the focus banner from a raw list of image URLs, one FocusImageHolder per page, with
     * two indicator drawables for normal and focused dots, centered, and a tablet page
     * transformer.
     */
    @Override
    public void refreshBanner(List data) {
        convenientBanner.setPages(
                new CBViewHolderCreator<FocusImageHolder>() {
                    @Override
                    public FocusImageHolder createHolder() {
                        return new FocusImageHolder();
                    }
                }, data)
                .setPageIndicator(new int[]{R.drawable.dot_normal2, R.drawable.dot_focuse})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPageTransformer(ConvenientBanner.Transformer.TabletTransformer);
    }

    /**
     * Makes one full-size ImageView per banner page; UpdateUI loads the page's URL with Picasso
     * and sends the page position to the presenter's gotoFocus on click.
     */
    public class FocusImageHolder implements CBPageAdapter.Holder<String>{
        private ImageView im_TopFocusPic;
        @Override
        public View createView(final Context context) {
            im_TopFocusPic = new ImageView(context);
            im_TopFocusPic.setScaleType(ImageView.ScaleType.FIT_XY);
            return im_TopFocusPic;
        }
        @Override
        public void UpdateUI(final Context context, final int position, String data) {
            Picasso.with(context).load(data).into(im_TopFocusPic);
            // The listener is set again on every UpdateUI so a reused view reports the position it
            // currently shows.
            im_TopFocusPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mHomePagePresenter.gotoFocus(position);
                }
            });
        }
    }

    /**
     * Fills the trend banner with HomeTrendEntity pages using a background-to-foreground
     * transformer; unlike the focus banner it sets no page indicator.
     */
    @Override
    public void refreshDongTaiBanner(List data) {
        dongtaiConvenientBanner.setPages(
                new CBViewHolderCreator<DotaiHolder>() {
                    @Override
                    public DotaiHolder createHolder() {
                        return new DotaiHolder();
                    }
                }, data)
                .setPageTransformer(ConvenientBanner.Transformer.BackgroundToForegroundTransformer);
    }

    /**
     * Inflates one trend card and keeps its four child views so UpdateUI can bind without looking
     * them up again. The entity title goes into the content view and the username into the title
     * view; tapping the card opens a chat with the entity's toUid through gotoChat.
     */
    public class DotaiHolder implements CBPageAdapter.Holder<HomeTrendEntity> {
        private RelativeLayout rv_dongtaiCB;
        private TextView title;
        private TextView content;
        private TextView topic;
        ImageView thumb;
        @Override
        public View createView(Context context) {
            LayoutInflater mInflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rv_dongtaiCB = (RelativeLayout)mInflater
                    .inflate(R.layout.home_convenientbanner_item, null);
            title = (TextView)rv_dongtaiCB.findViewById(R.id.tv_home_dongtai_name);
            content = (TextView)rv_dongtaiCB.findViewById(R.id.tv_home_dongtai_content);
            topic = (TextView)rv_dongtaiCB.findViewById(R.id.tv_home_dongtai_topic);
            thumb = (ImageView)rv_dongtaiCB.findViewById(R.id.tv_home_dongtai_thumb);
            return rv_dongtaiCB;
        }

        @Override
        public void UpdateUI(Context context, final int position, final HomeTrendEntity data) {
            content.setText(data.getTitle());
            title.setText(data.getUsername());
            topic.setText(data.getSubtitle());
            // Loads the small picture through the global ImageLoader, which initView set up.
            ImageLoader.getInstance().displayImage(data.getPic().getSmall(), thumb);
            rv_dongtaiCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    gotoChat(data.getToUid());
                }
            });
        }
    }

    @Override
    public void displayAriticle(List data) {
		// Clearing first means repeated calls replace the rows instead of adding to them.
		adapter.clear();
		adapter.addItem(data);
    }

    @Override
    public void displayTopic(List data) {
		// Same replace pattern as displayAriticle, for the mood-post list.
		adapter1.clear();
		adapter1.addItem(data);
    }

    @Override
    public void displayStationBackPic(String pic) {
        Picasso.with(this)
                .load(pic)
                .into(page_station_back);
    }

    @Override
    public void displayStationPlayNum(String num) {
        pege_station_num.setText(num);
    }

    @Override
    public void displayStationTitle(String title) {
        // Stored so a later share click on the station card can use it as the share title.
        audioTopic = title;
        page_station_title.setText(title);
    }

    @Override
    public void displayStationUsername(String name) {
        page_station_listen_name.setText(name);
    }

    @Override
    public void displayStationSubUsername(String name) {
        page_station_qingsuzhe_name.setText(name);
    }

    @Override
    public void displayStationUserPic(String pic) {
        ImageLoader.getInstance().displayImage(pic,
                pege_station_listen_head);
    }

    @Override
    public void displayStationSubUserPic(String pic) {
        pege_station_head.setImageResource(R.drawable.record_player_man);
    }

    @Override
    public void displayHuoYueUserName(int position, String name) {
        // The array maps position 0 to name1 through position 4 to name5; any other position
        // throws ArrayIndexOutOfBoundsException.
        TextView[] page_huoye_name = new TextView[]{
                page_huoye_name1,
                page_huoye_name2,
                page_huoye_name3,
                page_huoye_name4,
                page_huoye_name5
        };
        page_huoye_name[position].setText(name);
    }

    @Override
    public void displayHuoYuePic(int position, String pic) {
        // Same 0 to 4 mapping as the name slots; the image is loaded through the global
        // ImageLoader.
        ImageView[] page_huoye_head = new ImageView[]{
                page_huoye_head1,
                page_huoye_head2,
                page_huoye_head3,
                page_huoye_head4,
                page_huoye_head5
        };
        ImageLoader.getInstance().displayImage(pic, page_huoye_head[position]);
    }

    @Override
    public void gotoUserZone(String uid) {
        // Opens the user's zone page, passing the uid given by the presenter.
        Intent intentZone = new Intent(this,
                NewZoneActivity.class);
        intentZone.putExtra("uid", uid);
        startActivity(intentZone);
    }

    @Override
    public void gotoStation(String id) {
        // Logs the analytics event before opening the station's record list with its id.
        MobclickAgent.onEvent(this, "shouye_diantai");
        Intent intentstation = new Intent(this,
                PlayRecordListActivity.class);
        intentstation.putExtra("id", id);
        startActivity(intentstation);
    }

    @Override
    public void gotoAriticle(String title, String id, String commentNum,
            String viewNum) {
		// Opens LongStoryActivity with title, topic_Id, commentNum and viewNum extras.
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("topic_Id", id);
		intent.putExtra("commentNum", commentNum);
		intent.putExtra("viewNum", viewNum);
		intent.setClass(this, LongStoryActivity.class);
		startActivity(intent);
	}


	@Override
	public void gotoChat(String uid) {
		// Opens ChatActivity for the given uid, with type "1" always added; DotaiHolder uses this
		// too.
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("type", "1");
		startActivity(intent);
	}

	@Override
	public void gotoWebSite(String url) {
		// Opens the in-app web page activity for the given url.
		Intent intent = new Intent();
		intent.setClass(this, WebSiteActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

    @Override
    public void gotoApplyListener() {
        startActivity(new Intent(this, ApplyListenerWebActivity.class));
    }

    @Override
    public void showNormalToast(String msg) {
        // Bridges the view interface to the two-argument toast helper with false as the second
        // argument.
        showToast(msg,false);
    }

    @Override
    public void showTopToast(String msg) {
        // Calls the two-argument overload with false, not this one-argument method, so there is no
        // recursion.
        showTopToast(msg, false);
    }

    @Override
    public void topicFragmentCheck(int id) {
        mTopicFragment.check(id);
    }

    /**
	 * 文章列表
	 */
	class ViewHolder extends BaseViewHolder {

		/**
		 * View references for one article row, found once in the constructor so setViewHanlder can
		 * bind them without further lookups.
		 */
		RelativeLayout page_hot_are;
		TextView content;
		TextView page_article_name;
		ImageView page_art_back;
		ImageView page_art_back_hui;
		ImageView page_art_head;
		TextView pege_art_num;
		ImageView page_article_headback;
		ImageView page_article_sex_right;
		ImageView page_article_sex_left;
		ImageView page_article_v;

		/**
		 * The content field is bound to the page_wenzhang_title view.
		 */
		public ViewHolder(View view) {
			super(view);
			page_hot_are = (RelativeLayout) view.findViewById(R.id.page_hot_are);
			content = (TextView) view.findViewById(R.id.page_wenzhang_title);
			page_article_name = (TextView) view
					.findViewById(R.id.page_article_name);
			page_art_back = (ImageView) view.findViewById(R.id.page_art_back);
			page_art_back_hui = (ImageView) view
					.findViewById(R.id.page_art_back_hui);
			page_art_head = (ImageView) view.findViewById(R.id.page_art_head);
			pege_art_num = (TextView) view.findViewById(R.id.pege_art_num);
			page_article_headback = (ImageView) view
					.findViewById(R.id.page_article_headback);
			page_article_sex_right = (ImageView) view
					.findViewById(R.id.page_article_sex_right);
			page_article_sex_left = (ImageView) view
					.findViewById(R.id.page_article_sex_left);
			page_article_v = (ImageView) view.findViewById(R.id.page_article_v);
		}
	}

	/**
	 * 热文列表
	 */
	class ListViewAdapter extends ABaseAdapter<ArticleEntity, ViewHolder> {

		public ListViewAdapter(Context context) {
			super(context);
		}

		/**
		 * Every row uses the same item layout whatever its position.
		 */
		@Override
		protected int getItemLayoutViewId(int position) {
			return R.layout.item_page_article;
		}

		@Override
		protected ViewHolder getVieHolder(View view, int position) {
			return new ViewHolder(view);
		}

		/**
		 * Binds one article row: badge, texts, background, avatar, sex-styled frame and click
		 * action. The background URL is icon + "!" + screen width + "_" + height; for example,
		 * with icon "a.jpg", screen width 1080 and a dip2px result of 450, it requests
		 * "a.jpg!1080_450".
		 */
		@Override
		protected void setViewHanlder(ViewHolder viewHolder, final ArticleEntity articleEntity, final int position) {
			// Type "0" hides the badge and any other value shows it; getType must not be null.
			if (articleEntity.getType().equals("0")) {
				viewHolder.page_article_v.setVisibility(View.GONE);
			} else {
				viewHolder.page_article_v.setVisibility(View.VISIBLE);
			}
			viewHolder.content.setText(articleEntity.getTitle());
			viewHolder.page_article_name.setText(articleEntity.getUsername());
			viewHolder.pege_art_num.setText(articleEntity.getViewNum());
			// The 150dp banner height is converted to pixels for the image size in the URL.
			int height = UIUtils.dip2px(getContext(), 150);
			if (isCache) {
				if (AppApplication.isNoPic) {
					int colorBack = backgroundColorArr[position
							% backgroundColorArr.length];
					viewHolder.page_art_back.setBackgroundResource(colorBack);

				} else {
					ImageLoader.getInstance().displayImage(
							articleEntity.getIcon()
									+ "!"
									+ Dimension.getScreenWidth(context) + "_"
									+ height, viewHolder.page_art_back);

				}

			} else {
				if (AppApplication.isNoPic) {
					int colorBack = backgroundColorArr[position
							% backgroundColorArr.length];
					viewHolder.page_art_back.setBackgroundResource(colorBack);

				} else {
					ImageLoader.getInstance().displayImage(
							articleEntity.getIcon()
									+ "!"
									+ Dimension.getScreenWidth(context) + "_"
									+ height, viewHolder.page_art_back);

				}

			}
			viewHolder.page_art_back_hui.setScaleType(ImageView.ScaleType.FIT_XY);
			// Alpha runs from 0 to 255, so 80 leaves the overlay about 31% opaque; the layout must
			// give this view a background or getBackground returns null.
			viewHolder.page_art_back_hui.getBackground().setAlpha(80);
			ImageLoader.getInstance().displayImage(
					articleEntity.getUserPic().getSmall(),
					viewHolder.page_art_head);
			// A sex of "0" swaps in the male drawables. Any other value swaps in the female
			// drawables.
			if (articleEntity.getSex().equals("0")) {
				viewHolder.page_article_headback
						.setImageResource(R.drawable.page_xinqing_headback_man);
				viewHolder.page_article_name
						.setBackgroundResource(R.drawable.page_man_center);
				viewHolder.page_article_sex_right
						.setBackgroundResource(R.drawable.page_man_right);
				viewHolder.page_article_sex_left
						.setBackgroundResource(R.drawable.page_man_left);

			} else {
				viewHolder.page_article_headback
						.setImageResource(R.drawable.page_xinqing_headback_women);
				viewHolder.page_article_name
						.setBackgroundResource(R.drawable.page_women_center);
				viewHolder.page_article_sex_right
						.setBackgroundResource(R.drawable.page_women_right);
				viewHolder.page_article_sex_left
						.setBackgroundResource(R.drawable.page_women_left);
			}
			// Opens the article with title, topic_Id and hide set to true and logs an analytics
			// event first; unlike gotoAriticle it passes no comment or view counts.
			viewHolder.page_hot_are.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							LongStoryActivity.class);
					intent.putExtra("title", articleEntity.getTitle());
					intent.putExtra("topic_Id", articleEntity.getId());
					intent.putExtra("hide", true);

					MobclickAgent.onEvent(context, "shouye_changwenzhang");
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * Binds mood posts much like the article adapter but at 200dp height, with a per-row share
	 * action and a detail screen opened with the full topic data.
	 */
	class XinqingListViewAdapter extends ABaseAdapter<TopicEntity, XinqingViewHolder> {

		public XinqingListViewAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayoutViewId(int position) {
			return R.layout.item_page_xinqing;
		}

		@Override
		protected XinqingViewHolder getVieHolder(View view, int position) {
			return new XinqingViewHolder(view);
		}

		@Override
		protected void setViewHanlder(XinqingViewHolder viewHolder, final TopicEntity topicEntity, final int position) {
			// The badge is hidden on every mood row, whatever the entity holds.
			viewHolder.page_xinqing_v.setVisibility(View.GONE);
			viewHolder.page_xinqing_title.setText(topicEntity.getContent());
			// Post text is limited to three lines and cut with an ellipsis at the end.
			viewHolder.page_xinqing_title.setLines(3);
			viewHolder.page_xinqing_title.setEllipsize(TextUtils.TruncateAt
					.valueOf("END"));
			viewHolder.page_xinqing_praise.setText(topicEntity.getViewNum());
			viewHolder.page_xingqing_name.setText(topicEntity.getUsername());
			int height = UIUtils.dip2px(getContext(), 200);

			// No-pic mode is checked before the cache flag here, so with isNoPic set a row gets
			// its color whatever isCache holds.
			if (AppApplication.isNoPic) {
				int colorBack = backgroundColorArr[position
						% backgroundColorArr.length];
				viewHolder.page_xinqing_back.setBackgroundResource(colorBack);
			} else if (isCache) {
				ImageLoader.getInstance().displayImage(
						topicEntity.getIcon() + "!"
								+ Dimension.getScreenWidth(FaxianActivity.this) + "_"
								+ height, viewHolder.page_xinqing_back);
			} else {
				// Clears the whole disk and memory cache of the shared ImageLoader on each row
				// bind in this branch, so the banners and the article list must also load their
				// images again.
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();

				ImageLoader.getInstance().displayImage(
						topicEntity.getIcon() + "!"
								+ Dimension.getScreenWidth(FaxianActivity.this) + "_"
								+ height, viewHolder.page_xinqing_back);

			}

			viewHolder.page_xinqing_back_hui.setScaleType(ImageView.ScaleType.FIT_XY);
			// The same 80 of 255 alpha overlay as the article rows; the layout must give the view
			// a background.
			viewHolder.page_xinqing_back_hui.getBackground().setAlpha(80);
			ImageLoader.getInstance().displayImage(
					topicEntity.getUserPic().getSmall(),
					viewHolder.page_xin_head);
			// Sex "0" gets the male drawables and any other value the female ones, as in the
			// article rows; getSex must not be null.
			if (topicEntity.getSex().equals("0")) {
				viewHolder.page_xinqing_headback
						.setImageResource(R.drawable.page_xinqing_headback_man);
				viewHolder.page_xingqing_name
						.setBackgroundResource(R.drawable.page_man_center);
				viewHolder.page_xinqing_sex_right
						.setBackgroundResource(R.drawable.page_man_right);
				viewHolder.page_xinqing_sex_left
						.setBackgroundResource(R.drawable.page_man_left);
			} else {
				viewHolder.page_xinqing_headback
						.setImageResource(R.drawable.page_xinqing_headback_women);
				viewHolder.page_xingqing_name
						.setBackgroundResource(R.drawable.page_women_center);
				viewHolder.page_xinqing_sex_right
						.setBackgroundResource(R.drawable.page_women_right);
				viewHolder.page_xinqing_sex_left
						.setBackgroundResource(R.drawable.page_women_left);

			}
			// Reports the share with the post owner's uid, the post id and type "8", then opens
			// the share UI with the post's content, icon and id.
			viewHolder.page_xinqing_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					countShare(topicEntity.getUid(), topicEntity.getId(), "8");
					ShareHelper.getInstance().shareTopic(context, topicEntity.getContent(),
							topicEntity.getIcon(), topicEntity.getId(), topicEntity.getContent());
				}
			});
			// Opens the post's detail screen with its id, text, icon, counts, owner and a reload
			// flag, after logging an analytics event.
			viewHolder.page_hot_xinqing_are.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							TopicDetailActivity.class);
					intent.putExtra("title", topicEntity.getContent());
					intent.putExtra("topic_id", topicEntity.getId());
					intent.putExtra("content", topicEntity.getContent());
					intent.putExtra("topic_icon", topicEntity.getIcon());
					intent.putExtra("userType", topicEntity.getIsShowAuthIcon());
					// The comment count is parsed with Integer.valueOf, so a non-numeric or null
					// value throws NumberFormatException when the row is tapped.
					intent.putExtra("commentNum",
							Integer.valueOf(topicEntity.getCommentNum()));
					intent.putExtra("viewNum", topicEntity.getViewNum());
					intent.putExtra("ownname", topicEntity.getUsername());
					intent.putExtra("uid", topicEntity.getUid());
					intent.putExtra("reload", true);
					MobclickAgent.onEvent(context, "shouye_xinqing");
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * View references for one mood-post row, found once per inflated view.
	 */
	class XinqingViewHolder extends BaseViewHolder {

		ImageView page_xinqing_v;
		TextView page_xinqing_share;
		RelativeLayout page_hot_xinqing_are;
		TextView page_xinqing_title;
		TextView page_xinqing_praise;
		TextView page_xingqing_name;
		ImageView page_xinqing_sex_left;
		ImageView page_xinqing_sex_right;
		ImageView page_xinqing_back;
		ImageView page_xinqing_back_hui;
		ImageView page_xin_head;
		ImageView page_xinqing_headback;

		/**
		 * page_xin_head is bound to the page_xinqing_head view; the other fields match their view
		 * ids.
		 */
		public XinqingViewHolder(View view) {
			super(view);
			page_xinqing_v = (ImageView) view.findViewById(R.id.page_xinqing_v);
			page_xinqing_share = (TextView) view.findViewById(R.id.page_xinqing_share);
			page_hot_xinqing_are = (RelativeLayout) view.findViewById(R.id.page_hot_xinqing_are);
			page_xinqing_title = (TextView) view.findViewById(R.id.page_xinqing_title);
			page_xinqing_praise = (TextView) view.findViewById(R.id.page_xinqing_praise);
			page_xingqing_name = (TextView) view.findViewById(R.id.page_xingqing_name);
			page_xinqing_sex_left = (ImageView) view.findViewById(R.id.page_xinqing_sex_left);
			page_xinqing_sex_right = (ImageView) view.findViewById(R.id.page_xinqing_sex_right);
			page_xinqing_back = (ImageView) view.findViewById(R.id.page_xinqing_back);
			page_xinqing_back_hui = (ImageView) view.findViewById(R.id.page_xinqing_back_hui);
			page_xin_head = (ImageView) view.findViewById(R.id.page_xinqing_head);
			page_xinqing_headback = (ImageView) view.findViewById(R.id.page_xinqing_headback);
		}
	}

}
