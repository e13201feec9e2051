/*
 * Guide screen that shows three inflated welcome pages in a ViewPager, with a row of dot
 * ImageViews that mark and select the current page. Swiping reaches setCurrentBottomDot through
 * onPageSelected, while a dot tap moves both the pager and the dot. The enter button on the third
 * page starts a worker thread. Unless the hide extra was true, that thread looks up the configured
 * default hotel and opens either its hotel page or the main screen, then finishes this activity.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.CommonPagerAdapter;
import com.u6u.client.bargain.domain.ConfigInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 欢迎界面（包括3张欢迎图片）
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager = null;// ViewPager布局管理类
	private ImageView[] bottomDots = null;// 底部导航栏
	
	//view列表
	private List<View> viewList = null;
	
	//当前位置
	private int currentIndex;
	
	/**
	 * Read from the boolean extra hide; when true, the enter button only closes this screen
	 * without opening another.
	 */
	private boolean hideEnterButton = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = WelcomeActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_welcome);
		
		if(getIntent().hasExtra("hide")){
			hideEnterButton = getIntent().getBooleanExtra("hide", false);
		}
		
		viewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view1 = inflater.inflate(R.layout.u6u_bargain_view_welcome_1,null);
		viewList.add(view1);
		View view2 = inflater.inflate(R.layout.u6u_bargain_view_welcome_2,null);
		viewList.add(view2);
		View view3 = inflater.inflate(R.layout.u6u_bargain_view_welcome_3,null);
		ImageButton enterButton = (ImageButton)view3.findViewById(R.id.enter_btn);
		enterButton.setOnClickListener(this);
		viewList.add(view3);
		
		viewPager = (ViewPager)findViewById(R.id.welcome_view_pager);
		//设置适配器
		CommonPagerAdapter adapter = new CommonPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		//绑定监听器
		viewPager.setOnPageChangeListener(this);
		
		initBottomDots();
	}
	
	@Override
	protected void initTitleBar() {
		
	}
	
	
	private void initBottomDots(){
		LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.dot_layout);
		// One dot per page, taken in order from dot_layout's children, so the layout needs at
		// least as many ImageView children as there are pages; each dot's tag holds its page index
		// for onClick.
		bottomDots = new ImageView[viewList.size()];
		for(int i=0;i<viewList.size();i++){
			bottomDots[i] = (ImageView)bottomLayout.getChildAt(i);
			bottomDots[i].setEnabled(true);
			bottomDots[i].setOnClickListener(this);
			bottomDots[i].setTag(i);
		}
		currentIndex=0;
		// A disabled dot marks the current page, and page 0 starts selected.
		bottomDots[currentIndex].setEnabled(false);
	}
	
	/**
     * 设置当前的引导页
     */
    private void setCurrentBottomDot(int positon){
    	// Out-of-range or unchanged positions are ignored; with currentIndex 0, selecting 2
    	// disables dot 2, re-enables dot 0 and sets currentIndex to 2.
    	if(positon<0||positon>viewList.size()-1||currentIndex==positon){
    		return;
    	}
        bottomDots[positon].setEnabled(false);
        bottomDots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }
    
    /**
     * 切换当前显示的页面
     */
    private void setCurrentView(int position){
        if(position<0||position>viewList.size()-1){
        	return;
        }
        viewPager.setCurrentItem(position);
    }
    
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurrentBottomDot(arg0);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.enter_btn){
			// 只启动一次：查询进行中再次点击无效
			v.setEnabled(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					//启动主页面
					if(!hideEnterButton){
						ConfigInfo configInfo = BargainApplication.getInstance().configInfo;
						HotelInfo defaultHotel = null;
						Date checkTime=null,leaveTime=null;
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// A null or blank default hotel id skips the lookup and leads straight to
						// MainActivity.
						if(configInfo.defaultHotelId!=null&&!configInfo.defaultHotelId.trim().equals("")){
							//根据默认ID取得最新的酒店数据
							Calendar calendar = Calendar.getInstance();
							// The stay runs from today to the next day, both sent as yyyy-MM-dd;
							// on the last day of a month the leave date rolls into the next month.
							checkTime = calendar.getTime();
							calendar.add(Calendar.DAY_OF_MONTH, 1);
							leaveTime = calendar.getTime();
							GetHotelDetailResult result = HotelHttpTool.getSingleton().getHotelDetail(configInfo.defaultHotelId, simpleDateFormat.format(checkTime), simpleDateFormat.format(leaveTime));
							if(result!=null&&result.status==1){
								defaultHotel = result.data;
							}
						}
						// A failed lookup or a status other than 1 also falls back to
						// MainActivity; CLEAR_TOP with SINGLE_TOP brings an existing MainActivity
						// in the task to the top, clearing activities above it, instead of
						// creating another.
						if(defaultHotel==null){
							Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
							startActivity(intent);
						}else{
							String hourseNum = "1";
							
							Intent intent = new Intent(context,HotelPageActivity.class);
							//传递酒店信息
							Bundle bundle = new Bundle();
							// The hotel page receives the fetched hotel, the same two dates used
							// for the lookup, hourseNum as "1" and isFromSplash set to true.
							bundle.putSerializable("hotel", defaultHotel);
							bundle.putSerializable("checkTime", checkTime);
							bundle.putSerializable("leaveTime", leaveTime);
							bundle.putString("hourseNum", hourseNum);
							bundle.putBoolean("isFromSplash", true);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
					
	                // Runs in every branch, so this screen always closes after the enter button is
	                // tapped.
	                finish();
				}
			}).start();
		}else{
			// The tag is the page index set in initBottomDots. setCurrentItem may already report
			// the page through onPageSelected, and then the unchanged-index guard makes the later
			// setCurrentBottomDot call return early.
			int position = (Integer)v.getTag();
			setCurrentView(position);
			setCurrentBottomDot(position);
		}
	}
	
}
