/*
 * Shows one hotel message: its title, its creation time reduced to month and day, the hotel name,
 * the body text and an optional list of images. The message object comes from the launching intent
 * or from saved state, is saved again on rotation, and every view is filled once in onCreate.
 * Tapping an image opens a full-screen pager over all image URLs, starting at the tapped one.
 * Tapping the hotel name runs a background task that fetches that hotel's details for a stay from
 * today to tomorrow and then opens the hotel page with the result.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.HotelMessageInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** 酒店消息详情 */
@SuppressLint("SimpleDateFormat")
public class HotelMessageDetailActivity extends BaseActivity {

	/**
	 * Parses the stored createTime; sdf then re-renders the parsed instant as month and day only,
	 * dropping the year and the clock time.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	
	private long lastClickTime = 0;
	private HotelMessageInfo hotelMessageInfo = null;
	/**
	 * Used only to post the scroll-to-top runnable; its callback handles no messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = HotelMessageDetailActivity.class.getSimpleName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u6u_bargain_activity_hotel_message_detail);
		
		// Saved state is read after the intent, so a restored message wins over the original
		// extra.
		if(this.getIntent().hasExtra("hotelMessageInfo")) this.hotelMessageInfo = (HotelMessageInfo) this.getIntent().getSerializableExtra("hotelMessageInfo");
		if(savedInstanceState != null && savedInstanceState.getSerializable("hotelMessageInfo") != null) this.hotelMessageInfo = (HotelMessageInfo) savedInstanceState.getSerializable("hotelMessageInfo");
		
		initTitleBar();
		initMessageInfo();
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posted rather than run directly so the scroll happens after layout, keeping the view at
		// the top once the image list has set its height.
		handler.post(new Runnable() {
            @Override
            public void run() {
            	scrollView.smoothScrollTo(0, 0);
            }
        });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	outState.putSerializable("hotelMessageInfo", hotelMessageInfo);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("详情");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	/** 消息详情 */
	private void initMessageInfo(){
		TextView titleView = (TextView)this.findViewById(R.id.title);
		TextView createTimeView = (TextView)this.findViewById(R.id.create_time);
		TextView nameView = (TextView)this.findViewById(R.id.name);
		nameView.setOnClickListener(this);
		TextView contentView = (TextView)this.findViewById(R.id.content);
		
		// Requires hotelMessageInfo to have been supplied by the intent or by saved state; every
		// field read below dereferences it.
		titleView.setText(this.hotelMessageInfo.title);
		String date = "";
		// If createTime does not match the full timestamp pattern, date stays empty and the time
		// view is left blank.
		try {
			date = sdf.format(format.parse(this.hotelMessageInfo.createTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		createTimeView.setText(date);
		nameView.setText(this.hotelMessageInfo.hotelName);
		contentView.setText(this.hotelMessageInfo.content);
		
		ListView listView = (ListView)this.findViewById(R.id.hotel_message_img_list_view);
		// The image list is shown only for a non-empty image array; a null or zero-length array
		// hides it.
		if(this.hotelMessageInfo.imgs != null && this.hotelMessageInfo.imgs.length != 0){
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                Intent intent = new Intent(context, ImagePagerActivity.class);
	                ArrayList<String> urls = new ArrayList<String>();
	                // The full URL list is rebuilt on each tap by prefixing SERVER_HOSTS to every
	                // stored path, and position is passed as the start index. For example, tapping
	                // row 2 of 4 opens the pager on the third URL.
	                for(int i = 0 ; i < hotelMessageInfo.imgs.length ; i ++) urls.add(BargainApplication.SERVER_HOSTS + hotelMessageInfo.imgs[i]);
	                intent.putExtra("image_urls", urls);
	                intent.putExtra("image_index", position);
	                startActivity(intent);
	            }
	        });
			listView.setAdapter(new HotelMessageImageAdapter(this.hotelMessageInfo.imgs));
		} else listView.setVisibility(View.GONE);
		
		// Runs in both branches, after any adapter has been attached.
		CommonUtils.setListViewHeightBasedOnChildren(listView);
	}
	
	class HotelMessageImageAdapter extends BaseAdapter{
		
		private String[] imgs = null;
		
		public HotelMessageImageAdapter(String[] imgs){
			this.imgs = imgs;
		}
		
		@Override
		public int getCount() {
			return imgs != null ? imgs.length : 0;
		}
		@Override
		public String getItem(int position) {
			return imgs != null ? imgs[position] : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parents) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflates a row only when there is no recycled view to reuse, and stores the
				// holder in the tag so later calls skip the findViewById lookup.
				convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_hotel_message_img, null);
				viewHolder.imgView = (ImageView)convertView.findViewById(R.id.img);
				
				convertView.setTag(viewHolder);
			} else viewHolder = (ViewHolder) convertView.getTag();
			
			// A null path falls back to the default cover image; otherwise the path is prefixed
			// with SERVER_HOSTS and loaded by ImageLoader.
			if (getItem(position) != null) ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + getItem(position), viewHolder.imgView);
            else viewHolder.imgView.setImageResource(R.drawable.whcd_base_default_cover);
			
			return convertView;
		}
	}
    
    static final class ViewHolder{
    	ImageView imgView;
    }
	
	@Override
	public void onClick(View v) {
		// Debounces taps: only accepted taps update lastClickTime. For example, taps at 1000, 1300
		// and 1600 ms run the first, drop the second (300 < 500) and run the third (600 ≥ 500).
		if (System.currentTimeMillis() - lastClickTime < 500) return;
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
		case R.id.title_btn_left:	// 返回
			this.back();
			break;
			
		case R.id.name:{ 	// 查看酒店详情
			// Each accepted tap on the name starts a new task on the thread-pool executor rather
			// than AsyncTask's serial default.
			new GetHotelDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
		default:
			break;
		}
	}
	
	/** 查看酒店详情 */
	class GetHotelDetailTask extends AsyncTask<Void, Void, GetHotelDetailResult> {
		/** isNetworkAvailable:是否存在可用网络 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		/**
		 * Set in doInBackground and read in onPostExecute, so the dates sent to the server match
		 * the ones forwarded to the hotel page.
		 */
		Date checkTime;
		Date leaveTime;
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
			
		@Override
		protected void onCancelled() {
			// Also called from onPostExecute to close the progress dialog; the null check makes a
			// second call harmless.
			if(dialog != null && isValidContext(context) && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			if(isValidContext(context)){
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}
		
		@Override
		protected GetHotelDetailResult doInBackground(Void... params) {
			GetHotelDetailResult result = null;
			// Checked on the worker thread, and the flag is kept so onPostExecute can tell "no
			// network" apart from a null server result.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (!isNetworkAvailable) return result;
				
			Calendar today = Calendar.getInstance();
			this.checkTime = today.getTime();
			// Adding to DAY_OF_MONTH rolls over month and year, so the last day of a month gives
			// the first day of the next as the leave date.
			today.add(Calendar.DAY_OF_MONTH, 1);	//从当前日期开始，日期加1天
			this.leaveTime = today.getTime();
			result = HotelHttpTool.getSingleton().getHotelDetail(hotelMessageInfo.hotelId, timeFormat.format(checkTime), timeFormat.format(leaveTime));

			return result;
		}
			
		@Override
		protected void onPostExecute(GetHotelDetailResult result) {
			// Dismisses the dialog before any branch, so an error tip and a successful navigation
			// both leave no dialog on screen.
			onCancelled();
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				return;
			}

			if (result == null){
				showTipMsg(getString(R.string.request_return_exception_tip));
				return;
			}

			// Any status other than 1 is treated as failure, and the server's own message is
			// shown.
			if (result.status != 1){
				showTipMsg(result.msg);
				return;
			}
			
			// The stay is always requested for a single room.
			String hourseNum = "1";
			Intent intent = new Intent(context, HotelPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("hotel", result.data);
            bundle.putSerializable("checkTime", checkTime);
            bundle.putSerializable("leaveTime", leaveTime);
            bundle.putString("hourseNum", hourseNum);
            intent.putExtras(bundle);
            startActivity(intent);
		}
	}

}
