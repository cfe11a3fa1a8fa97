/*
 * Lists saved radio-station downloads in one of two modes chosen by a radio group. In finished
 * mode (TYPE 1), rows can be played or deleted. In unfinished mode (TYPE 2), rows can be paused or
 * resumed and show a live progress bar. setDownedEntity loads the Down records for the chosen
 * mode, copies them into StationListEntity rows and installs a fresh ConcernAdapter. In TYPE 2,
 * each first-time row binding records its holder and entity, and the first one starts a one-second
 * Timer; its ticks reach the UI thread through mHandler, which reads each station's percentage
 * from SharePref and redraws the row.
 */
package com.app.pinealgland.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.down.util.DownUtil;
import com.app.pinealgland.entity.StationListEntity;
import com.app.pinealgland.model.Down;
import com.app.pinealgland.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StationDownActivity extends BaseActivity implements View.OnClickListener{
	private ListView down_ListView;
	/**
	 * Rows of the current mode, rebuilt by setDownedEntity; the bulk buttons and updateView index
	 * into it.
	 */
	List<StationListEntity> entity;
	private ConcernAdapter adapter;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Entities registered for periodic progress refresh in TYPE 2; its size bounds the loop in
	 * mHandler, and it is emptied whenever the list is reloaded.
	 */
	List<StationListEntity> canChageEntity=new ArrayList<StationListEntity>();
	/**
	 * Player for the last local file started by tapping a finished row; it is released before a
	 * new one is made and when the activity stops.
	 */
	MediaPlayer mediaPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_down);
		initBaseView();
	}
	private void initBaseView() {
		down_ListView=(ListView) findViewById(R.id.down_ListView);
		// This area is shown only while unfinished mode is selected; the listener below toggles
		// its visibility.
		LinearLayout is_downing_are=(LinearLayout) findViewById(R.id.is_downing_are);
		findViewById(R.id.all_pause).setOnClickListener(this);
		findViewById(R.id.all_stop).setOnClickListener(this);
		findViewById(R.id.my_donw_back).setOnClickListener(this);
		// Start in finished mode, matching TYPE's initial value of 1.
		setDownedEntity("true");
	    RadioGroup rg=(RadioGroup) findViewById(R.id.order_rg1);
	    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.station_downed){
					// Empty the old adapter before setDownedEntity swaps in a new one. TYPE is set
					// after the swap, but the list binds rows on its later layout pass, so those
					// rows see the new mode.
					adapter.clear();
					setDownedEntity("true");
					TYPE=1;
					is_downing_are.setVisibility(View.GONE);
					// Finished rows have no progress to refresh, so the ticking Timer is stopped.
					if(mTimer!=null){
					  mTimer.cancel();
					  mTimer=null;
					}
				}else if(checkedId==R.id.station_undown){
					adapter.clear();
					setDownedEntity("false");
					TYPE=2;
				    is_downing_are.setVisibility(View.VISIBLE);
				  
				}
			}
		});
	   
	}
	@Override
	protected void onResume() {
		 super.onResume();
		 // Restart the progress Timer that onPause cancelled, but only in unfinished mode and only
		 // if rows were registered.
		 if(TYPE==2&&adapter!=null&&!canChageEntity.isEmpty()){
		   adapter.startProgressTimer();
		 }
	}
	@Override
	public void onPause() {
		  // Stop ticks while the activity is in the background; onResume restarts them.
		  if(mTimer!=null){
		    mTimer.cancel();
		    mTimer=null;
		  }
		  super.onPause();
	}
	
	/**
	 * isDown is passed as the string "true" or "false" to pick finished or unfinished records.
	 * Each Down is copied field by field into a StationListEntity with type "0", keeping url for
	 * download control and path for playback.
	 */
	void setDownedEntity(String isDown){
	   
	    List<Down> down=Down.getDownByIsDown(isDown);
	    entity=new ArrayList<StationListEntity>();

	    for(int i=0;i<down.size();i++){
		  StationListEntity stationListEntity=new StationListEntity();

	      MyLog.e(down+"-------------"+down.get(i).station_id+down.get(i).lockPic+down.get(i).playNum+down.get(i).topic+down.get(i).total+down.get(i).username);
          
		  stationListEntity.setId(down.get(i).station_id);
		  stationListEntity.setLockPic(down.get(i).lockPic);
		  stationListEntity.setPlayNum(down.get(i).playNum);
		  stationListEntity.setTopic(down.get(i).topic);
		  stationListEntity.setTotal(down.get(i).total);
		  stationListEntity.setUsername(down.get(i).username);
		  stationListEntity.setType("0");
		  stationListEntity.setUrl(down.get(i).url);
		  stationListEntity.setPath(down.get(i).path);
		  entity.add(stationListEntity);
		}
	    // The new adapter starts with no registered rows, so the counter and the refresh list are
	    // reset; otherwise rows from the previous load would still be refreshed.
	    registeredRowCount=0;
	    canChageEntity.clear();
	    adapter=new ConcernAdapter(this);
	    adapter.addItem(entity);
	    down_ListView.setAdapter(adapter);

	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.my_donw_back:
			this.finish();
			break;
		case R.id.all_pause:
			  // Stops the transfer for every row of the current list; the records are kept.
			  for(int i=0;i<entity.size();i++){
				 DLManager.getInstance(getBaseContext()).dlStop(entity.get(i).getUrl());
				 }
				showToast("全部暂停", false);
			break;
		case R.id.all_stop:
			  // Cancels each transfer and deletes its record in either mode, then empties the list
			  // and stops refreshing.
			  for(int i=0;i<entity.size();i++){
				 DLManager.getInstance(getBaseContext()).dlCancel(entity.get(i).getUrl());
				 Down.removew(entity.get(i).getId());
				 }
				showToast("全部删除", false);
			   adapter.clear();
				if(mTimer!=null){
				  mTimer.cancel();
				  mTimer=null;
				}
				break;
		default:
			break;
		}	
	}
	
	  @Override  
	    protected void onStop(){  

	    	if(mediaPlayer!=null){
	    		
	    		mediaPlayer.release();
	   	     
	    	} 
	        super.onStop();  

	    } 
	
	/**
	 * 1 shows finished downloads and 2 unfinished ones; setViewHanlder and both row click
	 * listeners branch on it.
	 */
	int TYPE=1;
	/**
	 * Count of rows registered into holderList and canChageEntity since the last load; it is
	 * capped at entity.size().
	 */
	int registeredRowCount=0;
	  class ConcernAdapter extends ABaseAdapter<StationListEntity, ConcernViewHolder> {

		
		public ConcernAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected int getItemLayoutViewId(int position) {
			return R.layout.item_down_station;

		}
		
		
		@Override
		protected ConcernViewHolder getVieHolder(View view,int position) {
			return new ConcernViewHolder(view);
		}

		/**
		 * Creates the Timer only while mTimer is null, so repeated calls while it runs add no
		 * second timer. It ticks first after 1000 ms and then every 1000 ms, on the Timer's own
		 * thread.
		 */
		void startProgressTimer() {
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(mTimerTask = new TimerTask() {
					@Override
					public void run() {
						// Views may only be changed on the UI thread, so the tick just posts a
						// message.
						mHandler.sendEmptyMessage(1);
					}
				}, 1000, 1000);
			}
	     }
	       /**
	        * Created with the adapter on the UI thread, so this no-argument Handler runs
	        * handleMessage there; each tick calls updateView for every registered index.
	        */
	       Handler mHandler=new Handler(){
			public void handleMessage(Message msg) {
				for(int i=0;i<canChageEntity.size();i++){
				 updateView(i);
				}
				super.handleMessage(msg);
			};
		};
		/**
		 * Maps an item index to an on-screen child by subtracting the first visible position;
		 * indexes above the screen are skipped. The progress is a percentage string stored in
		 * SharePref under the station id and parsed with Integer.valueOf. For example, "57" sets
		 * the bar to 57 and the label to "57%", and any value of 100 or more shows "100%".
		 */
		public void updateView(int itemIndex) {
		  int visiblePosition = down_ListView.getFirstVisiblePosition();  
		  if (itemIndex - visiblePosition >= 0) {
		   View view = down_ListView.getChildAt(itemIndex - visiblePosition);
		   ConcernViewHolder holder= holderList.get(itemIndex - visiblePosition);
		   if(SharePref.getInstance().getString(entity.get(itemIndex).getId())!=null&(view!=null)&(holder!=null)){
			  // The bar and label are looked up again from the current child view, so the row
			  // actually on screen is the one updated.
			  holder.down_progress = (ProgressBar) view.findViewById(R.id.down_progress);
		      holder.station_name = (TextView) view.findViewById(R.id.station_name);
		      holder.down_progress.setProgress(Integer.valueOf(SharePref.getInstance().getString(entity.get(itemIndex).getId())));
			   if(Integer.valueOf(SharePref.getInstance().getString(entity.get(itemIndex).getId()))>=100){
				  holder.station_name.setText("100%");
			   }else{
			      holder.station_name.setText(SharePref.getInstance().getString(entity.get(itemIndex).getId())+"%");
			   }
		   }
		  }
		}
		
		/**
		 * Holders recorded in binding order for TYPE 2 rows; updateView reads them by on-screen
		 * offset.
		 */
		final List<ConcernViewHolder> holderList=new ArrayList<ConcernViewHolder>();

		@Override
		protected void setViewHanlder(final ConcernViewHolder viewHolder,final StationListEntity stationListEntity, final int position) {
			
			// Finished rows show the play count and duration; unfinished rows show a progress bar
			// and the pause/resume button.
			switch (TYPE) {
			case 1:
				
				viewHolder.station_list_down.setImageResource(R.drawable.delete_station);
				viewHolder.station_play_num.setVisibility(View.VISIBLE);
				viewHolder.station_time_are.setVisibility(View.VISIBLE);
				viewHolder.down_progress.setVisibility(View.GONE);
				viewHolder.station_name.setText(stationListEntity.getUsername());
				viewHolder.station_listen_num.setText(stationListEntity.getPlayNum());
				viewHolder.station_time.setText(calculateTime(stationListEntity));
				break;
			case 2:
				
			    // registeredRowCount counts registered rows. Only the first entity.size() bindings are
			    // recorded, and later rebinds of recycled views add nothing.
			    if(registeredRowCount<entity.size()){
			    	holderList.add(viewHolder);
			    	canChageEntity.add(stationListEntity);
			    	registeredRowCount++;
			    	MyLog.e("--------overlay----------"+registeredRowCount);
			    }
			    
				// Starts the Timer once the first row is registered; later bindings while the
				// count is still 1 hit the null check on mTimer and add nothing.
				if(entity.size()>0&&registeredRowCount==1){
				  startProgressTimer();
				}
				// The stop icon marks a running download; the button's click listener reads the
				// icon back to decide whether to pause or resume.
				viewHolder.station_list_down.setImageResource(R.drawable.stop_station_down);
				viewHolder.station_play_num.setVisibility(View.GONE);
				viewHolder.station_time_are.setVisibility(View.GONE);
				viewHolder.down_progress.setVisibility(View.VISIBLE);
				// Without a stored percentage, the bar and label are not set here; the Timer fills
				// them in once SharePref has a value.
				if(SharePref.getInstance().getString(stationListEntity.getId())!=null){
				   viewHolder.down_progress.setProgress(Integer.valueOf(SharePref.getInstance().getString(stationListEntity.getId())));
				   viewHolder.station_name.setText(SharePref.getInstance().getString(stationListEntity.getId())+"%");
				}
				break;
			}
			
			
			// 67 dp converted to pixels for the screen density (for example, 201 px at density
			// 3.0), sent with the image URL as the requested size.
			int width = UIUtils.dip2px(getContext(),67);
			int height= UIUtils.dip2px(getContext(),67);
			//图片地址+@+宽+”_“+高
			Picasso.with(getContext()).load(stationListEntity.getLockPic() + "@" + width+"_"+ height).into(viewHolder.station_head);
			viewHolder.station_head_img_back.setScaleType(ImageView.ScaleType.FIT_XY);
			// An alpha of 20 out of 255 makes the backing image's background nearly transparent.
			viewHolder.station_head_img_back.getBackground().setAlpha(20);
			viewHolder.station_titel.setText(stationListEntity.getTopic());
		    viewHolder.station_list_down.setOnClickListener(new View.OnClickListener() {
				
				@TargetApi(21)
				@Override
				public void onClick(View v) {
				// In finished mode the button deletes: it cancels any transfer, removes the record
				// and drops the row.
				if(TYPE==1){
					DLManager.getInstance(getBaseContext()).dlCancel(stationListEntity.getUrl());
					Down.removew(stationListEntity.getId());
					showToast("删除完毕", false);
					adapter.remove(stationListEntity);
				}else if(TYPE==2){
					// The paused/running state lives only in the icon. Matching constant states
					// mean the stop icon is showing, so the download is paused and the icon flips
					// to start. Otherwise the download is restarted through DownUtil and the icon
					// flips back.
					if(viewHolder.station_list_down.getDrawable().getCurrent().getConstantState() ==getResources().getDrawable(R.drawable.stop_station_down).getConstantState()){

						DLManager.getInstance(getBaseContext()).dlStop(stationListEntity.getUrl());
						viewHolder.station_list_down.setImageResource(R.drawable.start_station_down);
						showToast("已经暂停下载", false);
					}else{
						DownUtil.stationDown(stationListEntity,getBaseContext());
						viewHolder.station_list_down.setImageResource(R.drawable.stop_station_down);
					}
				}
				}
			});
		    
		    viewHolder.station_down_are.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// Only finished rows play; any previous player is released first, so only one file
				// plays at a time.
				if(TYPE==1){	
					if(mediaPlayer!=null){
						mediaPlayer.release();
				   	     
				    } 
				mediaPlayer=new  MediaPlayer();
				try {
						mediaPlayer.setDataSource(stationListEntity.getPath());
					    // prepare() is synchronous and loads the local file at path before start;
					    // an IOException is only logged, leaving the player unstarted.
					    mediaPlayer.prepare();
						mediaPlayer.start();
				} catch (IOException e) {
						e.printStackTrace();
				}
		                
				// The player frees itself when playback ends.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				                       
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.release();
				    };
						});
				 }
				}
			});
		}
		
		/**
		 * Formats total seconds as hours:minutes:seconds, padding minutes and seconds below 10
		 * with a zero and always prefixing the hour with a single 0. For example, total "3725"
		 * gives hour 1, minute (3725-3600)/60 = 2 and second 3725-3600-120 = 5, so the result is
		 * "01:02:05". A non-numeric total throws NumberFormatException.
		 */
		private String calculateTime(StationListEntity stationListEntity){
		 
		  int hour = Integer.valueOf(stationListEntity.getTotal()) / 3600;
	      int minute = (Integer.valueOf(stationListEntity.getTotal()) - hour * 3600) / 60;
	      int second = Integer.valueOf(stationListEntity.getTotal()) - hour * 3600 - minute * 60;
	      String time = "";
	      if(minute<10){
	    	  if(second<10){
	    		  time="0"+hour+":0"+minute+":0"+second;
	    	  }else{
	    		  time="0"+hour+":0"+minute+":"+second;
	    	  }
	      }else{
	    	  if(second<10){
	    		  time="0"+hour+":"+minute+":0"+second;
	    	  }else{
	    		  time="0"+hour+":"+minute+":"+second;
	    	  }
	      }
	      return time;
		}
	}

	    /**
	     * Holds a row's child views, found by id when the holder is built; station_head is bound
	     * to the view with id station_head_img.
	     */
	    class ConcernViewHolder extends BaseViewHolder {
		
	    	LinearLayout station_play_num;
	    	
	    	LinearLayout station_time_are;
	    	
	    	RelativeLayout station_are;
	    	
	    	ProgressBar down_progress;
			
			TextView station_listen_num;
			
			ImageView station_head_img_back;
			
			ImageView station_list_down;

			TextView station_name;
			
			TextView station_titel;
			
			TextView station_time;
			
		    ImageView station_head;
		    
		    TextView station_type;
		    
		    RelativeLayout station_down_are;
	
		public ConcernViewHolder(View view) {
			super(view);
			station_play_num=(LinearLayout) view.findViewById(R.id.station_play_num);
			station_time_are=(LinearLayout) view.findViewById(R.id.station_time_are);
			down_progress=(ProgressBar) view.findViewById(R.id.down_progress);
			station_down_are=(RelativeLayout) view.findViewById(R.id.station_down_are);
			station_list_down=(ImageView) view.findViewById(R.id.station_list_down);
			station_head=(ImageView) view.findViewById(R.id.station_head_img);
			station_head_img_back=(ImageView) view.findViewById(R.id.station_head_img_back);
			station_name = (TextView) view.findViewById(R.id.station_name);
			station_titel= (TextView) view.findViewById(R.id.station_titel);
			station_listen_num = (TextView) view.findViewById(R.id.station_listen_num);
			station_time=(TextView) view.findViewById(R.id.station_time);
			station_are=(RelativeLayout) view.findViewById(R.id.station_are);
			station_type=(TextView) view.findViewById(R.id.station_type);
			
			}
		}
}
