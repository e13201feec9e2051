/*
 * Hotel photo album: joins the outside and inside image paths from "imageInfo" into one array,
 * with outside paths first, and shows them in a grid under three filter tabs that display counts.
 * The field select holds the current filter ("all", "out" or "inside"). changeImageList updates
 * select, and the grid's click listener reads it, so the URL list sent to ImagePagerActivity
 * always comes from the same array the grid shows. onCreate must build all before initImageList,
 * because the adapter starts with that array. Each tapped image opens the pager at its position,
 * with every path prefixed by BargainApplication.SERVER_HOSTS.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.ImageAdapter;
import com.u6u.client.bargain.domain.ImageInfo;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.util.ArrayList;

public class HotelImageActivity extends BaseActivity {
	private long lastClickTime = 0;
	
	private ImageInfo imageInfo=null;
	private ImageAdapter imageAdapter=null;
	/**
	 * Joined outside and inside paths; stays null when both arrays are missing or empty.
	 */
	private String[] all=null;
	/**
	 * Starts as "all" to match the adapter's first list. changeImageList compares against it to
	 * skip choosing the same tab twice.
	 */
	private String select="all";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = HotelImageActivity.class.getSimpleName(); 
		setContentView(R.layout.u6u_bargain_activity_hotel_image);
		
		if(getIntent().hasExtra("imageInfo")){
			imageInfo=(ImageInfo) getIntent().getSerializableExtra("imageInfo");
		}
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("imageInfo")!=null) {
			imageInfo = (ImageInfo) savedInstanceState.getSerializable("imageInfo");
		}
		
		// outside images first, then inside images
		int outlen=imageInfo.out!=null?imageInfo.out.length:0;
		int insidelen=imageInfo.inside!=null?imageInfo.inside.length:0;
		// Example: with 3 outside and 2 inside paths, all has length 5; indexes 0 to 2 come from
		// out and 3 to 4 come from inside[i-3].
		if(outlen+insidelen>0){
			all=new String[outlen+insidelen];
			for(int i=0;i<outlen;i++){
				all[i]=imageInfo.out[i];
			}
			for(int i=outlen;i<all.length;i++){
				all[i]=imageInfo.inside[i-outlen];
			}
		}
		initTitleBar();
		initFilterBar(outlen,insidelen);
		initImageList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("imageInfo", imageInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topTitleBar=(TopMenuBar)this.findViewById(R.id.top_title_bar);
		topTitleBar.setTitle("酒店相册");
		
		Button titleLeftButton = topTitleBar.getLeftButton();
		Drawable backDrawable=getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(backDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topTitleBar.hideRightButton();
	}
	/**
	 * Set by initFilterBar; onClick toggles the buttons and changeImageList shows one indicator at
	 * a time.
	 */
	Button allBtn;View allIndcator;Button innerBtn;
	View innerIndcator;Button outsideBtn;View outsideIndcator;
	private void initFilterBar(int out,int inside){
		allBtn=(Button) findViewById(R.id.all_btn);
		allIndcator=findViewById(R.id.all_indcator);
		// The all tab shows the total count; the other two tabs show their own section counts.
		allBtn.setText("全部("+(out+inside)+")");
		allBtn.setOnClickListener(this);
		outsideBtn=(Button) findViewById(R.id.outside_btn);
		outsideIndcator=findViewById(R.id.outside_indcator);
		outsideBtn.setText("外景("+out+")");
		outsideBtn.setOnClickListener(this);
		innerBtn=(Button) findViewById(R.id.inner_btn);
		innerIndcator=findViewById(R.id.inner_indcator);
		innerBtn.setText("内景("+inside+")");
		innerBtn.setOnClickListener(this);
	}
	private void initImageList(){
		GridView imageGridView=(GridView) findViewById(R.id.image_grid_view);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				ArrayList<String> urls=new ArrayList<String>();
				// Any value other than "all" or "out" takes the inside branch.
				if(select.equals("all")){
					for(int i=0;i<all.length;i++){urls.add(BargainApplication.SERVER_HOSTS+all[i]);}
				}else if(select.equals("out")){
					for(int i=0;i<imageInfo.out.length;i++){urls.add(BargainApplication.SERVER_HOSTS+imageInfo.out[i]);}
				}else{
					for(int i=0;i<imageInfo.inside.length;i++){urls.add(BargainApplication.SERVER_HOSTS+imageInfo.inside[i]);}
				}
				intent.putExtra("image_urls", urls);
				// The position indexes into urls correctly because urls is built from the same
				// array the grid currently shows, in the same order.
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
			
		});
		// The grid starts with the joined array, matching the initial value of select.
		imageAdapter=new ImageAdapter(this,all,imageGridView);
		imageGridView.setAdapter(imageAdapter);
	}
	private void changeImageList(String flag){
		// Picking the tab that is already shown does nothing, so the adapter is not reloaded.
		if(flag.equals(select)){
			return;
		}
		if(flag.equals("all")){
			imageAdapter.setList(all);
			allIndcator.setVisibility(View.VISIBLE);
			outsideIndcator.setVisibility(View.INVISIBLE);
			innerIndcator.setVisibility(View.INVISIBLE);
		}else if(flag.equals("out")){
			imageAdapter.setList(imageInfo.out);
			allIndcator.setVisibility(View.INVISIBLE);
			outsideIndcator.setVisibility(View.VISIBLE);
			innerIndcator.setVisibility(View.INVISIBLE);
		}else{
			imageAdapter.setList(imageInfo.inside);	
			allIndcator.setVisibility(View.INVISIBLE);
			outsideIndcator.setVisibility(View.INVISIBLE);
			innerIndcator.setVisibility(View.VISIBLE);
		}
		// select changes together with the adapter's list, so later taps build their URLs from the
		// array now on screen.
		select=flag;
		imageAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		long clickTime=System.currentTimeMillis();
		if ((clickTime - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();
			
			switch (v.getId()) {
				case R.id.title_btn_left:
					back();
					break;
				case R.id.all_btn:
					// The chosen tab's button is disabled and the other two are enabled, so at
					// most one tab button cannot be pressed.
					allBtn.setEnabled(false);
					innerBtn.setEnabled(true);
					outsideBtn.setEnabled(true);
					changeImageList("all");
					break;
				case R.id.outside_btn:
					allBtn.setEnabled(true);
					innerBtn.setEnabled(true);
					outsideBtn.setEnabled(false);
					changeImageList("out");
					break;
				case R.id.inner_btn:
					allBtn.setEnabled(true);
					innerBtn.setEnabled(false);
					outsideBtn.setEnabled(true);
					changeImageList("inside");
					break;
			}
		}
	}
}
