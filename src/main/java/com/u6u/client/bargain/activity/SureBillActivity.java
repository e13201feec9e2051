/*
 * Shows a booking confirmation screen. It fills hotel, room, stay, guest and contact fields from a
 * BillDetailInfo taken from the Intent or from saved state, and offers only the payment options
 * listed in payType. A countdown to the payment deadline disables submission when it reaches zero.
 * Submitting checks the contact and guest fields, then PayBillTask posts the bill off the main
 * thread. Depending on the pay type the server returns, it either opens PayResultActivity directly
 * or starts AlipayTask, which signs an order string, runs the Alipay SDK payment and reports the
 * purchase to analytics before opening the same result screen.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.alipay.Result;
import com.u6u.client.bargain.alipay.SignUtils;
import com.u6u.client.bargain.domain.BillDetailInfo;
import com.u6u.client.bargain.domain.PayInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.http.response.PayBillResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.utils.LogUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;
import com.umeng.analytics.game.UMGameAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SureBillActivity extends BaseActivity {

	/**
	 * dateFormat parses the startDay/endDay strings and dateFormat2 reformats them for display; in
	 * this class both are used only from initContent.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * Time of the last accepted click; onClick ignores any click that comes less than 500 ms after
	 * it.
	 */
	private long lastClickTime = 0;

	private BillDetailInfo billDetailInfo = null;
	private TextView nameView,expireTimeView,hourseView,checkLeaveTimeView,numView,
					limitTimeView,ticketView,contactNameView,contactPhoneView
					,checkPersonNameView,moneyView;
	private RadioButton alipayCheckView,hotelPayCheckView,signPayCheckView;

	/**
	 * Codes of the payment options allowed for this bill: "2" shows the online option and "1"
	 * shows the hotel option in initContent.
	 */
	private String[] payType = null;

	private TimeCount expireTimeCounter = null;
	/** 支付时限的到期时刻（开机时间），首次显示时定下，暂停后恢复时从剩余时间继续计时 */
	private long expireAt = 0;

	private Button sureButton = null;

	/**
	 * The two radio buttons sit in separate layouts, so nothing unchecks one when the other is
	 * checked; each button's Boolean tag records its last known state so that only a real change
	 * toggles the other.
	 */
	View.OnClickListener payTypeChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.alipay_check){
				
				boolean newState = alipayCheckView.isChecked();
				// Clicking a button that is already checked leaves isChecked unchanged, so the tag
				// comparison skips the toggle.
				boolean oldState = (Boolean)alipayCheckView.getTag();
				if(oldState != newState){
					
					alipayCheckView.setTag(Boolean.valueOf(newState));
					hotelPayCheckView.setTag(Boolean.valueOf(!newState));

					hotelPayCheckView.setChecked(newState ? false : true);
				}
			}
			else {
				
				boolean newState = hotelPayCheckView.isChecked();
				boolean oldState = (Boolean)hotelPayCheckView.getTag();
				if(oldState != newState){
					
					hotelPayCheckView.setTag(Boolean.valueOf(newState));
					alipayCheckView.setTag(Boolean.valueOf(!newState));

					alipayCheckView.setChecked(newState ? false : true);
				}
			}
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = SureBillActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_sure_bill);
		
		// The Intent gives the initial bill, and a saved state from recreation overrides it below;
		// initContent dereferences both billDetailInfo and payType, so one of the two sources must
		// supply them.
		if(this.getIntent().hasExtra("billDetailInfo")){
			billDetailInfo = (BillDetailInfo)this.getIntent().getSerializableExtra("billDetailInfo");
		}

		if(savedInstanceState != null && savedInstanceState.getSerializable("billDetailInfo") != null){
			billDetailInfo = (BillDetailInfo)savedInstanceState.getSerializable("billDetailInfo");
		}

		if(this.getIntent().hasExtra("payType")){
			payType = (String[])this.getIntent().getSerializableExtra("payType");
		}

		if(savedInstanceState != null && savedInstanceState.containsKey("payType")){
			payType = (String[])savedInstanceState.getSerializable("payType");
		}

		initTitleBar();
		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putSerializable("billDetailInfo", billDetailInfo);
		outState.putSerializable("payType", payType);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		
		try {
			// The deadline is fixed only on the first resume. For example, with expireSeconds
			// "900" it is now + 900000 ms; after 60 s in the background the next onResume builds a
			// timer for the remaining 840000 ms. A non-numeric value is caught below and no
			// countdown is shown.
			if (expireAt == 0) expireAt = SystemClock.elapsedRealtime() + Integer.valueOf(billDetailInfo.expireSeconds) * 1000L;
			// A new timer is built on every resume, with its length computed from expireAt at
			// construction time.
			expireTimeCounter = new TimeCount();    
			expireTimeCounter.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops ticking while the screen is hidden; expireAt is kept, so onResume resumes the
		// countdown from the time that is left.
		if(expireTimeCounter != null){
			expireTimeCounter.cancel();
		}
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		if(expireTimeCounter != null){
			expireTimeCounter.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void initTitleBar() {

		TopMenuBar topMenuBar = (TopMenuBar)this.findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("订单确认");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initContent(){
		
		nameView = (TextView)findViewById(R.id.name);
		nameView.setText(billDetailInfo.hotelName);
		
		expireTimeView = (TextView)findViewById(R.id.expire_time);
		
		hourseView = (TextView)findViewById(R.id.hourse);
		hourseView.setText(billDetailInfo.houseName + "  " + billDetailInfo.houseBreakfast);
		
		checkLeaveTimeView = (TextView)findViewById(R.id.check_leave_time);
		try {
			// The night count is the date difference in days, rounded. For example, 259200000 ms /
			// 86400000 = 3.0 gives "3晚", and a 23-hour gap across a clock change gives 0.96, which
			// rounds to 1.
			Date startDate = dateFormat.parse(billDetailInfo.startDay);
			Date endDate = dateFormat.parse(billDetailInfo.endDay);
			checkLeaveTimeView.setText(dateFormat2.format(startDate) + "-" 
					+ dateFormat2.format(endDate) + "  " 
						+ Math.round((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24.0))
							+ "晚");
		} catch (Exception e) {
			LogUtils.error(TAG, "入离时间解析出错", e);
		}
		
		numView = (TextView)findViewById(R.id.hourse_num);
		numView.setText(billDetailInfo.nums);
		
		limitTimeView = (TextView)findViewById(R.id.limit_time);
		SpannableString limitTimeString = new SpannableString(billDetailInfo.limitTime + "(在线支付不受该限制)");
		// Colours the first five characters of the text, which is the start of limitTime.
		limitTimeString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_color)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		limitTimeView.setText(limitTimeString);
		
		ticketView = (TextView)findViewById(R.id.ticket);
		ticketView.setText(billDetailInfo.isTicket.equals("1") ? "是" : "否");

		checkPersonNameView = (TextView)findViewById(R.id.check_in_person);
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);

		String anotherName = null;
		// The first listed guest is shown; when there is none, or it is empty, the logged-in
		// user's name is used.
		if(billDetailInfo.use != null && billDetailInfo.use.length != 0){
			anotherName = billDetailInfo.use[0];
		}

		if(anotherName == null || anotherName.equals("")){
			anotherName = loginData.info.name;
		}
		checkPersonNameView.setText(anotherName);
		
		contactNameView = (TextView)findViewById(R.id.contact_name);
		contactPhoneView = (TextView)findViewById(R.id.contact_phone);

		String contactName = null,contactPhone = null;
		// The contact name is taken first from the bill. Otherwise it is company name plus user
		// name when auth status is "2", and otherwise the account name; the phone below follows
		// the same order.
		if(billDetailInfo.contact != null && billDetailInfo.contact.name != null && !billDetailInfo.contact.name.equals("")){
			contactName = billDetailInfo.contact.name;
		}
		else if(loginData.auth.status.equals("2")){
			contactName = loginData.auth.comName + loginData.auth.comUserName;
		}
		else{
			contactName = loginData.info.name;
		}
		contactNameView.setText(contactName);

		if(billDetailInfo.contact != null && billDetailInfo.contact.contactTel != null && !billDetailInfo.contact.contactTel.equals("")){
			contactPhone = billDetailInfo.contact.contactTel;
		}
		else if(loginData.auth.status.equals("2")){
			contactPhone = loginData.auth.comTel;
		}
		else{
			contactPhone = loginData.info.tel;
		}
		contactPhoneView.setText(contactPhone);

		boolean checkAlipay = false;

		RelativeLayout alipayPayTypeLayout = (RelativeLayout)findViewById(R.id.alipay_layout);
		alipayPayTypeLayout.setOnClickListener(this);
		alipayCheckView = (RadioButton)findViewById(R.id.alipay_check);
		alipayCheckView.setOnClickListener(payTypeChangeListener);

		// Online payment is preselected whenever it is offered, even if hotel payment is also
		// offered.
		if(isHasThisPayType("2")){
			
			alipayPayTypeLayout.setVisibility(View.VISIBLE);
			checkAlipay = true;
		}
		else {

			alipayPayTypeLayout.setVisibility(View.GONE);
		}
		
		RelativeLayout hotelPayTypeLayout = (RelativeLayout)findViewById(R.id.hotel_pay_layout);
		hotelPayTypeLayout.setOnClickListener(this);
		hotelPayCheckView = (RadioButton)findViewById(R.id.hotel_pay_check);
		hotelPayCheckView.setOnClickListener(payTypeChangeListener);
		if(isHasThisPayType("1")){
			
			hotelPayTypeLayout.setVisibility(View.VISIBLE);
		}
		else {

			hotelPayTypeLayout.setVisibility(View.GONE);
		}
		
		// The divider between the two options appears only when both are visible.
		if(isHasThisPayType("2") && isHasThisPayType("1")){
			findViewById(R.id.pay_type_divider).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.pay_type_divider).setVisibility(View.GONE);
		}
		
		// Checked state and tags are set together so payTypeChangeListener starts from a
		// consistent baseline.
		if(checkAlipay){
			
			alipayCheckView.setChecked(true);
			alipayCheckView.setTag(Boolean.valueOf(true));
			
			hotelPayCheckView.setChecked(false);
			hotelPayCheckView.setTag(Boolean.valueOf(false));
		}
		else {

			alipayCheckView.setChecked(false);
			alipayCheckView.setTag(Boolean.valueOf(false));
			
			hotelPayCheckView.setChecked(true);
			hotelPayCheckView.setTag(Boolean.valueOf(true));
		}

		RelativeLayout signPayLayout = (RelativeLayout)findViewById(R.id.sign_pay_layout);
		signPayLayout.setOnClickListener(this);
		signPayCheckView = (RadioButton)findViewById(R.id.sign_pay_check);
		// A bill with isCredit "1" shows only the sign option and hides both other payment
		// layouts, whatever payType allows; onClick then sends payType "5".
		if(billDetailInfo.isCredit.equals("1")){
			
			signPayLayout.setVisibility(View.VISIBLE);
			signPayCheckView.setChecked(true);
			
			alipayPayTypeLayout.setVisibility(View.GONE);
			hotelPayTypeLayout.setVisibility(View.GONE);
			findViewById(R.id.pay_type_divider).setVisibility(View.GONE);
		}
		else {

			signPayLayout.setVisibility(View.GONE);
			signPayCheckView.setChecked(false);
		}

		moneyView = (TextView)findViewById(R.id.total_money);
		
		String tmp = "总价:￥" + billDetailInfo.money;
		SpannableString ss = new SpannableString(tmp);
		// Only the part after "￥" is styled. For example, "总价:￥300" gets "300" at 20sp in red.
		ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 20)), tmp.indexOf("￥") + 1, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_color)), tmp.indexOf("￥") + 1, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		moneyView.setText(ss);
		
		sureButton = (Button)findViewById(R.id.sure_bill_btn);
		// Only status "0" allows submission; any other status shows a disabled "待酒店询房" button.
		if(billDetailInfo.status.equals("0")){

			sureButton.setEnabled(true);
			sureButton.setText("提交订单");
		}
		else {

			sureButton.setEnabled(false);
			sureButton.setText("待酒店询房");
		}
		sureButton.setOnClickListener(this);
	}
	
	/**
	 * Linear scan of payType for an exact match; an empty array gives false.
	 */
	private boolean isHasThisPayType(String data){
		
		boolean isHas = false;
		for(String str : payType){
			
			if(str.equals(data)){
				isHas = true;
				break;
			}
		}
		return isHas;
	}

	/**
	 * Returns a map whose "code" is 0 for results "9000" and "8000" and -1 otherwise, and whose
	 * "msg" is the text to show. PayTask.pay blocks, so this is called only from
	 * AlipayTask.doInBackground.
	 */
	private Map<String,Object> alipay(final PayInfo payInfo){
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("code", 0);
		params.put("msg", "");
		
		String orderInfo = createAlipayOrder(payInfo);

		LogUtils.debug(TAG, "orderInfo====>" + orderInfo);
		
		// 对订单做RSA 签名
		String sign = SignUtils.sign(orderInfo, payInfo.rsaKey);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo2 = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

		LogUtils.debug(TAG, payInfo2);
		
		PayTask alipay = new PayTask(SureBillActivity.this);
		// 调用支付接口
		String result = alipay.pay(payInfo2);

		Result resultObj = new Result(result);
		if (TextUtils.equals(resultObj.getResultStatus(), "9000")) {
			params.put("code", 0);
			params.put("msg", "支付成功");
		}
		else {
			
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			if (TextUtils.equals(resultObj.getResultStatus(), "8000")) {
				params.put("code", 0);
				params.put("msg", "支付结果确认中");
			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
				params.put("code", -1);
				params.put("msg", "支付失败");
			}
		}
	
		return params;
	}
	
	/**
	 * create the order info. 创建支付宝订单信息
	 * 
	 */
	private String createAlipayOrder(PayInfo payInfo){

		// Builds key="value" pairs joined by "&", with each PayInfo value inserted as given. The
		// result is the exact text passed to SignUtils.sign in alipay.
		String orderInfo = "partner=" + "\"" + payInfo.partner + "\"";

		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + payInfo.sellerEmail + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + payInfo.payCoder + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + payInfo.subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + payInfo.body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + payInfo.payMoney + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + payInfo.notifyUrl
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&return_url=\"m.alipay.com\"";
		
		return orderInfo;
	}

	class AlipayTask extends AsyncTask<Void, Void, Map<String,Object>>{

		private boolean isNetworkAvailable = false;
		private PayInfo info = null;

		public AlipayTask(PayInfo info){

			this.info = info;
		}

		@Override
		protected Map<String,Object> doInBackground(Void... params) {
			
			// The result is left null when there is no network; onPostExecute checks the flag
			// before reading the map.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			
			return isNetworkAvailable ? alipay(info) : null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Map<String,Object> map) {

			onCancelled();

			if(!isNetworkAvailable){
				showTipMsg(getString(R.string.no_network_tip));
			}
			else {

				// Code 0 covers both a confirmed payment and one still awaiting confirmation, so
				// both open the result screen.
				int resultCode = (Integer)map.get("code");
				if(resultCode != 0){

					showTipMsg((String)map.get("msg"));
				}
				else {

					Intent intent = new Intent(context,PayResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("payInfo", info);
					intent.putExtras(bundle);
					startActivity(intent);
					
					// Unit price is total divided by room count. For example, money "600" and nums
					// "2" give 300.0.
					double pri  = Double.valueOf(billDetailInfo.money) / Integer.valueOf(billDetailInfo.nums);
					UMGameAgent.pay(Double.valueOf(billDetailInfo.money), //现金购入金额
							 billDetailInfo.hotelName,//物品名称
							 Integer.valueOf(billDetailInfo.nums),//物品数量
							 pri,//物品单价
							 2);//支付渠道
				}
			}
		}
	}

	class PayBillTask extends AsyncTask<Void, Void, PayBillResult>{

		private boolean isNetworkAvailable = false;
		private String billId,contactName,contactTel,use,payType;
		private CustomProgressDialog dialog = null;

		public PayBillTask(String billId,String contactName,String contactTel,String use,String payType){

			this.billId = billId;
			this.contactName = contactName;
			this.contactTel = contactTel;
			this.use = use;
			this.payType = payType;
		}

		@Override
		protected void onCancelled() {

			// Closes the progress dialog only while it is showing and the context is still usable.
			// Setting it to null makes later calls do nothing, and onPostExecute relies on this to
			// close the dialog.
			if(dialog != null && isValidContext(context) && dialog.isShowing()){

				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {

			if(isValidContext(context)){
				dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			}
		}

		@Override
		protected PayBillResult doInBackground(Void... params) {

			PayBillResult result = null;

			isNetworkAvailable  = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable){

				// The bill is sent with the payType chosen in onClick and the guest list as a JSON
				// string.
				result = BillHttpTool.getSingleton().payBill(context, billId, contactName, contactTel, use, payType);
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(PayBillResult result) {

			onCancelled();

			// A null result is reported with the same no-network message as a failed connectivity
			// check.
			if(!isNetworkAvailable || result == null){
				showTipMsg(getString(R.string.no_network_tip));
			}
			else {
				
				if(result.status != 1){
					showTipMsg(result.msg);
				}
				else {

					if(result.status == 1){

						// Types "1" and "5" go straight to the result screen, carrying the
						// server's PayInfo if any. Every other type starts the online payment with
						// result.data.info, which supplies the partner, key, order number and
						// amount.
						if(result.data.payType.equals("1") || result.data.payType.equals("5")){
							Intent intent = new Intent(context,PayResultActivity.class);
							if(result.data.info != null){

								Bundle bundle = new Bundle();
								bundle.putSerializable("payInfo", result.data.info);
								intent.putExtras(bundle);
							}
							startActivity(intent);
							
						}else{
							AlipayTask alipayTask = new AlipayTask(result.data.info);
							// Started from onPostExecute, so it is launched on the main thread.
							alipayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
					else {

						showTipMsg(result.msg);
					}
				}
			}
		}
	}
	
	/**
	 * Binds an editable list of guest names and writes each edit back into persons at the row's
	 * position.
	 */
	class CheckInPersonAdapter extends BaseAdapter {
		
		public String[] persons  = null;

		/**
		 * Position of the last row touched, or -1; getView gives focus back to that row when its
		 * view is rebound.
		 */
		private Integer index = -1;

		public CheckInPersonAdapter(String[] persons){

			this.persons = persons;
		}

		public String[] getPersons(){
			return persons;
		}

		@Override
		public int getCount() {
			return persons != null ? persons.length : 0;
		}

		@Override
		public String getItem(int position) {
			return persons != null ? persons[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			class EditTextWatcher implements TextWatcher{

				private ViewHolder holder;

				public EditTextWatcher(ViewHolder holder){
					this.holder = holder;
				}

				@Override
				public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence val, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable edit) {

					if(edit != null){

						// The position is read from the tag when the text changes, not captured
						// when the view is created, because recycled views move to other rows.
						int position = (Integer)holder.nameView.getTag();
						persons[position] = edit.toString().trim();
					}
				}
			};

			ViewHolder viewHolder = null;
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_check_in_person_input, null);

				viewHolder.nameView = (EditText)convertView.findViewById(R.id.name);
				// The EditText tag holds the row position that both the touch listener and the
				// text watcher read.
				viewHolder.nameView.setTag(Integer.valueOf(position));

				viewHolder.nameView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(event.getAction() == MotionEvent.ACTION_UP){
							index = (Integer)v.getTag();
						}
						return false;
					}
				});
				
				viewHolder.nameView.addTextChangedListener(new EditTextWatcher(viewHolder));

				convertView.setTag(viewHolder);
			}
			else {

				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled view gets its new position before setText below. The watcher that
				// setText triggers then writes the same text into the correct slot.
				viewHolder.nameView.setTag(Integer.valueOf(position));
			}

			// Clears focus left over from the row this view showed before, so focus follows the
			// touched row rather than the recycled view.
			viewHolder.nameView.clearFocus();
			
			if(index != -1 && index == position){
				viewHolder.nameView.requestFocus();
			}
			
			if(getItem(position) != null){
				viewHolder.nameView.setText(getItem(position));
			}
			else {
				viewHolder.nameView.setText("");
			}

			return convertView;
		}
	}

	static final class ViewHolder {
		EditText nameView;
	}
	
	@Override
	public void onClick(View v) {

		// For example, a click at 1000 ms is handled and one at 1300 ms is ignored. Ignored clicks
		// do not move lastClickTime.
		if (System.currentTimeMillis() - lastClickTime >= 500) {

			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			
			case R.id.title_btn_left: {

				back();
				break;
			}

			case R.id.alipay_layout: {

				alipayCheckView.setChecked(true);
				alipayCheckView.setTag(Boolean.valueOf(true));

				hotelPayCheckView.setChecked(false);
				hotelPayCheckView.setTag(Boolean.valueOf(false));
				
				break;
			}
			
			case R.id.hotel_pay_layout: {

				alipayCheckView.setChecked(false);
				alipayCheckView.setTag(Boolean.valueOf(false));

				hotelPayCheckView.setChecked(true);
				hotelPayCheckView.setTag(Boolean.valueOf(true));
				
				break;
			}
			
			case R.id.sure_bill_btn: {
				
				// Statuses "2" to "6" block payment here. Other statuses go on to validation; the
				// button itself is enabled only for "0".
				if(billDetailInfo.status.equals("2") || billDetailInfo.status.equals("3") || billDetailInfo.status.equals("4") || billDetailInfo.status.equals("5") || billDetailInfo.status.equals("6")){

					showTipMsg("当前订单不能支付");
				}
				else {

					String billId = billDetailInfo.billId;
					// An unchecked online option means hotel payment ("1"); a credit bill
					// overrides either choice with "5".
					String payType = alipayCheckView.isChecked() ? "2" : "1";
					
					if(billDetailInfo.isCredit.equals("1")){
						payType = "5";
					}
					
					String contactName = contactNameView.getText().toString().trim();
					if(TextUtils.isEmpty(contactName)){

						showTipMsg("联系人姓名不能为空");
						break;
					}

					String contactTel = contactPhoneView.getText().toString().trim();
					if(TextUtils.isEmpty(contactTel)){

						showTipMsg("联系人电话不能为空");
						break;
					}

					// A single guest is sent as a one-element JSON array, for example ["name"].
					String[] persons = new String[1];
					String checkPersonName = checkPersonNameView.getText().toString().trim();
					if(TextUtils.isEmpty(checkPersonName)){

						showTipMsg("入住人不能为空");
						break;
					}
					else {
						
						persons[0] = checkPersonName;
					}
					
					LogUtils.debug(TAG, "persons====>" + new Gson().toJson(persons));
					
					PayBillTask payBillTask = new PayBillTask(billId, contactName, contactTel, new Gson().toJson(persons), payType);
					// Runs on the thread pool; the dialog in onPreExecute covers the request.
					payBillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			}
			
			default:
				
				break;
			}
		}
	}

	/* 定义一个倒计时的内部类 */  
    class TimeCount extends CountDownTimer {  
        
		private SimpleDateFormat leftTimeFormatter = new SimpleDateFormat("mm:ss");

        public TimeCount() {  
            // The length is the time left until expireAt, ticking every second; it is non-positive
            // if the deadline has already passed.
            super(expireAt - SystemClock.elapsedRealtime(), 1000);// 参数依次为剩余时长,和计时的时间间隔  
        }  
  
        @Override  
        public void onFinish() {// 计时完毕时触发  
        	
        	expireTimeView.setText("剩余00:00 ");  
            // Once time is up the bill can no longer be submitted from this screen.
            sureButton.setEnabled(false);
        }  
  
        @Override  
        public void onTick(long millisUntilFinished) {// 计时过程显示  
        	
        	LogUtils.debug(TAG, String.valueOf(millisUntilFinished));
        	// Shows minutes and seconds of the time left. For example, 840000 ms is shown as "剩余
        	// 14:00".
        	expireTimeView.setText("剩余 " + leftTimeFormatter.format(Long.valueOf(millisUntilFinished)));
        }  
    }

}
