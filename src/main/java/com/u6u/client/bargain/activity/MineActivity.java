/*
 * Shows the personal center page, whose layout depends on whether login info is stored. With a
 * login it hides the login button and fetches the profile on an AsyncTask and the authentication
 * record on a plain thread. It writes both back into the stored login data and fills in the
 * portrait, name, pending-bill labels and auth status. Without a login it blanks those views and
 * shows the login button. All clicks pass through one handler that drops taps within 500 ms of the
 * previous one and sends logged-out users to ValidActivity for the protected entries. The cached
 * authInfo decides which authentication page the organization entry opens, and it is fetched on
 * demand when still null.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.AbstractActivity;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.AuthInfo;
import com.u6u.client.bargain.domain.PersonalInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.MineHttpTool;
import com.u6u.client.bargain.http.response.GetAuthorityResult;
import com.u6u.client.bargain.http.response.GetPersonalInfoResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.RoundImageView;
import com.u6u.client.bargain.widget.TopMenuBar;

/**
 * Personal center page. Shows either a login button or the user's portrait, name, pending bill
 * counts and authentication status. Each menu entry opens its page; the bill, favourite, message
 * and organization entries send logged-out users to ValidActivity instead.
 */
public class MineActivity extends AbstractActivity {

    /**
     * Time in ms of the last accepted click; onClick ignores taps less than 500 ms after it, and
     * starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    
    private LinearLayout portraitLayout = null;
    private Button loginButton = null;
    private RoundImageView portraitView = null;
    private ImageView authFlagView = null;
    private TextView nameView = null;
    
    /**
     * Last profile loaded by GetPersonalInfoTask; while it is null, a portrait click opens
     * ProfileActivity without a personalInfo extra.
     */
    private PersonalInfo personalInfo = null;
    
    private TextView commentNumsView = null;
    private TextView payNumsView = null;
    
    private TextView authStatusView = null;
    /**
     * Authentication record cached by loadAuthoriy or startAuthoriyPage; set back to null on a
     * failed lookup or no network, which makes the next organization click fetch it again.
     */
    private AuthInfo authInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = MineActivity.class.getSimpleName();

        setContentView(R.layout.u6u_bargain_activity_mine);

        // Must run after setContentView because it looks views up by id; it ends by calling
        // refreshPage for the first draw.
        initContentLayout();
    }
    
    @Override
    protected void refreshPage(Object obj){
        // The argument is not read; stored login state alone picks the layout, and every call with
        // a login starts a new profile task and a new auth thread.
        if(BaseHttpTool.getSingleton().getLoginInfo(context) != null){
            portraitLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            
            // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
            // instead of queuing behind them on the default serial executor.
            new GetPersonalInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            loadAuthoriy();
        }else{
            // Clears labels a previous login may have filled, so stale counts and status don't
            // stay on screen after logout.
            authStatusView.setText("");
            commentNumsView.setText("");
            payNumsView.setText("");
            
            portraitLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle("个人中心");
        // 初始化左标题按钮
        Button leftButton = titleBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        leftButton.setCompoundDrawables(drawable, null, null, null);
        leftButton.setOnClickListener(this);
        // The back button is given a drawable and listener but then hidden; a click on it would
        // fall to the default branch of onClick.
        titleBar.hideLeftButton();
        titleBar.hideRightButton();
    }

    private void initContentLayout() {
        portraitLayout = (LinearLayout) findViewById(R.id.portrait_layout);
        portraitLayout.setOnClickListener(this);
        portraitView = (RoundImageView) findViewById(R.id.portrait);
        authFlagView = (ImageView) findViewById(R.id.auth_flag);
        
        commentNumsView = (TextView) findViewById(R.id.comment_nums);
        payNumsView = (TextView) findViewById(R.id.pay_nums);
        
        nameView = (TextView) findViewById(R.id.name);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        
        findViewById(R.id.finish_bill).setOnClickListener(this);
        findViewById(R.id.member).setOnClickListener(this);
        findViewById(R.id.message).setOnClickListener(this);
        authStatusView = (TextView) findViewById(R.id.auth_status);
        findViewById(R.id.organization).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);

        // First draw of the page; the flag passed is ignored by refreshPage.
        refreshPage(false);
    }

    private void setContentInfo(){
        // Called on the UI thread from onPostExecute and does nothing while personalInfo is null.
        if(personalInfo != null){
            //个人数据更新到本地
            LoginResult.LoginData data = BaseHttpTool.getSingleton().getLoginInfo(context);
            data.info.face = personalInfo.face;
            data.info.name = personalInfo.name;
            data.info.login = personalInfo.login;
            data.info.tel = personalInfo.tel;
            BaseHttpTool.getSingleton().saveLoginInfo(context, data);
            
            
            //显示头像
            if(personalInfo.face != null && !personalInfo.face.trim().equals("")){
                // The default portrait shows while loading and on failure; RGB_565 stores two
                // bytes per pixel instead of four, and memory plus disk caching avoid refetching
                // on each refresh.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.u6u_bargain_portrait) // resource or drawable
                .showImageOnFail(R.drawable.u6u_bargain_portrait) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
                ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + personalInfo.face.trim(), portraitView, options);
            }
        
            nameView.setText(personalInfo.name);
            
            // Counts arrive as strings and must parse as integers, since Integer.valueOf throws
            // otherwise; zero or less clears the label, while "3" shows the pending-comment text
            // followed by (3).
            if(Integer.valueOf(personalInfo.commentBills).intValue() > 0){
                commentNumsView.setText("待点评(" + personalInfo.commentBills + ")");
            }else{
                commentNumsView.setText("");
            }
            
            if(Integer.valueOf(personalInfo.noPayNum).intValue() > 0){
                payNumsView.setText("待支付(" + personalInfo.noPayNum + ")");
            }else{
                payNumsView.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap within 500 ms of the last accepted one is dropped, so taps at 1000 and 1300 ms
        // open one page; lastClickTime only moves on accepted taps.
        if(System.currentTimeMillis() - lastClickTime < 500){    //过滤掉0.5秒内的连续点击
            return;
        }
        lastClickTime = System.currentTimeMillis();
        
        switch (v.getId()) {
            case R.id.login_btn:
                startActivity(new Intent(context, ValidActivity.class));
                break;
            case R.id.portrait_layout:
                Intent intent = new Intent(context, ProfileActivity.class);
                if(personalInfo != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("personalInfo", personalInfo);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                break;
            case R.id.finish_bill:
                if(BaseHttpTool.getSingleton().getLoginInfo(context) != null){
                    Intent billIntent = new Intent(context, BillActivity.class);
                    // The same isFinishedBill extra is sent to BillActivity from
                    // PayResultActivity's view-bill button.
                    billIntent.putExtra("isFinishedBill", true);
                    startActivity(billIntent);
                }else{
                    startActivity(new Intent(context, ValidActivity.class));
                }
                break;
            case R.id.member:
                if(BaseHttpTool.getSingleton().getLoginInfo(context) != null){
                    startActivity(new Intent(context, FavouriteActivity.class));
                }else{
                    startActivity(new Intent(context, ValidActivity.class));
                }
                break;
            case R.id.message:
                if(BaseHttpTool.getSingleton().getLoginInfo(context) != null){
                    startActivity(new Intent(context, HotelMessageActivity.class));
                }else{
                    startActivity(new Intent(context, ValidActivity.class));
                }
                break;
            case R.id.organization:
                if(BaseHttpTool.getSingleton().getLoginInfo(context) != null){
                    // With nothing cached, startAuthoriyPage fetches the record first and then
                    // picks the page by the same status rules as below.
                    if(authInfo == null){
                        startAuthoriyPage();
                    }else{
                        // Status "0" or "3" opens AuthorityActivity, "1" opens
                        // WaittingAuthrityActivity and "2" opens CancelAuthorityActivity carrying
                        // authInfo; any other status opens nothing.
                        if(authInfo.status.equals("0") || authInfo.status.equals("3")){
                            startActivity(new Intent(context, AuthorityActivity.class));
                        }else if(authInfo.status.equals("1")){
                            startActivity(new Intent(context, WaittingAuthrityActivity.class));
                        }else if(authInfo.status.equals("2")){
                            Intent cancelIntent = new Intent(context, CancelAuthorityActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("authInfo", authInfo);
                            cancelIntent.putExtras(bundle);
                            startActivity(cancelIntent);
                        }
                    }
                    
                }else{
                    startActivity(new Intent(context, ValidActivity.class));
                }
                break;
            case R.id.share:
                // The SDK is initialised on each share tap, before the one-key share dialog is
                // built and shown over this activity.
                ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();

                // title标题
                oks.setTitle(getString(R.string.share));
                // titleUrl是标题的网络链接
                oks.setTitleUrl("http://sharesdk.cn");
                // text是分享文本
                oks.setText("我是分享文本");
                // imagePath是图片的本地路径
                oks.setImagePath("/sdcard/test.jpg");//确保SDcard下面存在此张图片
                // url是分享内容的链接
                oks.setUrl("http://sharesdk.cn");
                // comment是我对这条分享的评论
                oks.setComment("我是测试评论文本");
                // site是分享此内容的网站名称
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl("http://sharesdk.cn");

                // 启动分享GUI
                oks.show(this);
                break;
            case R.id.setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;

            default:
                break;
        }
    }
    
    /**
     * Used by the organization click when authInfo is null: shows a progress dialog, calls
     * getAuthority on a worker thread, then on the UI thread dismisses the dialog, caches the
     * result and opens the page for its status. Without network it only shows a tip and starts no
     * thread.
     */
    private void startAuthoriyPage(){
        if(CommonUtils.isNetworkAvailable(context)){
            final CustomProgressDialog dialog = CustomProgressDialog.show(this, "请稍候...", true, null);
            dialog.show();
            
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    final GetAuthorityResult result = BaseHttpTool.getSingleton().getAuthority(context);
                    
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // The dialog is only touched while the context is still valid, for
                            // example not after the activity was finished during the request.
                            if(isValidContext(context)){
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            
                            // A null result means the request itself failed; a status other than 1
                            // shows the server's msg; in both cases authInfo keeps its old value
                            // and no page opens.
                            if(result == null){
                                showTipMsg("获取认证信息失败，请检查网络或稍后重试");
                            }else{
                                if(result.status != 1){
                                    showTipMsg(result.msg);
                                }else{
                                    authInfo = result.data;
                                    if(authInfo.status.equals("0") || authInfo.status.equals("3")){
                                        startActivity(new Intent(context, AuthorityActivity.class));
                                    }else if(authInfo.status.equals("1")){
                                        startActivity(new Intent(context, WaittingAuthrityActivity.class));
                                    }else if(authInfo.status.equals("2")){
                                        Intent cancelIntent = new Intent(context, CancelAuthorityActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("authInfo", authInfo);
                                        cancelIntent.putExtras(bundle);
                                        startActivity(cancelIntent);
                                    }
                                }
                                
                            }
                        }
                    }); 
                }
            }).start(); 
        }else{
            showTipMsg(getString(R.string.no_network_tip));
        }
    }
    
    /**
     * Background refresh started by refreshPage, with no dialog and no navigation; it only updates
     * the cached authInfo, the stored login data, the status label and the flag icon.
     */
    private void loadAuthoriy(){
        if(CommonUtils.isNetworkAvailable(context)){
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    final GetAuthorityResult result = BaseHttpTool.getSingleton().getAuthority(context);
                    
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Any failure clears the cache and the label, so a later organization
                            // click goes through startAuthoriyPage again.
                            if(result == null || result.status != 1){
                                authInfo = null;
                                authStatusView.setText("");
                                authFlagView.setVisibility(View.GONE);
                            }else{
                                authInfo = result.data;
                                
                                //将个人认证属性更新到本地
                                LoginResult.LoginData data = BaseHttpTool.getSingleton().getLoginInfo(context);
                                data.auth.status = authInfo.status;
                                data.auth.comName = authInfo.comName;
                                data.auth.comUserName = authInfo.comUserName;
                                data.auth.comTel = authInfo.comTel;
                                BaseHttpTool.getSingleton().saveLoginInfo(context, data);
                                
                                // Statuses "0", "1" and "3" set their label with the flag hidden;
                                // "2" shows the flag with the travel-agency icon for comType "1"
                                // and the company icon for any other comType; any other status
                                // leaves label and flag as they were.
                                if(authInfo.status.equals("0")){
                                    authStatusView.setText("未认证");
                                    authFlagView.setVisibility(View.GONE);
                                }else if(authInfo.status.equals("1")){
                                    authStatusView.setText("审核中");
                                    authFlagView.setVisibility(View.GONE);
                                }else if(authInfo.status.equals("2")){
                                    if(authInfo.comType.equals("1")){
                                        authStatusView.setText("旅行社");
                                        authFlagView.setVisibility(View.VISIBLE);
                                        authFlagView.setImageResource(R.drawable.icon_travel_agency);
                                    }else{
                                        authStatusView.setText("公司");
                                        authFlagView.setVisibility(View.VISIBLE);
                                        authFlagView.setImageResource(R.drawable.icon_company);
                                    }
                                    
                                }else if(authInfo.status.equals("3")){
                                    authStatusView.setText("审核失败");
                                    authFlagView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }); 
                }
            }).start(); 
        }else{
            // Offline is handled like a failed lookup, so the next organization click retries the
            // request.
            authInfo = null;
            authStatusView.setText("");
            authFlagView.setVisibility(View.GONE);
        }
    }
    
    
    
    
    /**
     * Loads the profile in three steps: onPreExecute shows a progress dialog, doInBackground
     * checks the network and requests the profile, and onPostExecute dismisses the dialog and
     * updates the UI. onPostExecute also calls onCancelled so the dialog is dismissed in one
     * place.
     */
    class GetPersonalInfoTask extends AsyncTask<Void, Void, GetPersonalInfoResult> {
        /**
         * Set in doInBackground on the worker thread and read in onPostExecute on the UI thread;
         * AsyncTask orders these calls so the value is seen.
         */
        private boolean isNetworkAvailable = false;
        private CustomProgressDialog dialog = null;
        @Override
        protected void onCancelled() {
            // Setting dialog to null makes a second call do nothing; the dialog only exists if the
            // context was valid in onPreExecute.
            if (dialog != null && isValidContext(context)) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
            }
        }

        @Override
        protected GetPersonalInfoResult doInBackground(Void... params) {
            GetPersonalInfoResult result = null;
            // Without network no request is made and null is returned.
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                result = MineHttpTool.getSingleton().getPersonalInfo(context);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetPersonalInfoResult result) {
            // Dismisses the progress dialog first, whatever the outcome.
            onCancelled();
            // No network and a null response both show the no-network tip and clear the
            // pending-bill labels; a status other than 1 shows the server message instead; status
            // 1 stores the profile and draws it.
            if (!isNetworkAvailable || result == null) {
                showTipMsg(getString(R.string.no_network_tip));
                
                commentNumsView.setText("");
                payNumsView.setText("");
            } else {
                if (result.status != 1) {
                    showTipMsg(result.msg);
                    
                    commentNumsView.setText("");
                    payNumsView.setText("");
                } else {
                    if (result.status == 1) {
                        personalInfo = result.data;
                        setContentInfo();
                    } else {
                        showTipMsg(result.msg);
                        
                        commentNumsView.setText("");
                        payNumsView.setText("");
                    }
                }
            }
        }
    }
}
