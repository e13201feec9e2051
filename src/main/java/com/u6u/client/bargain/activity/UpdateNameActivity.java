/*
 * Lets the user change their nickname. The top bar's right button reads the trimmed input and, if
 * it is not empty, starts UpdateNameTask. The task shows a progress dialog, checks the network and
 * sends the update in the background. Back on the UI thread it either shows the server's message,
 * or writes the new name into the stored login info, sets RESULT_OK and finishes. Both title
 * buttons share the 500 ms click debounce in lastClickTime.
 */
package com.u6u.client.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.MineHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

/** 修改昵称 */
public class UpdateNameActivity extends BaseActivity{
    /** 上一次点击的时间 */
    private long lastClickTime = 0;
    /** 昵称输入框 */
    private TextView nameView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = UpdateNameActivity.class.getSimpleName();

        setContentView(R.layout.u6u_bargain_activity_update_name);

        initTitleBar();
        initContent();
    }

    /** 标题栏 */
    protected void initTitleBar() {
        TopMenuBar menuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        menuBar.setTitle("完善信息");

        Button left_btn = menuBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.whcd_base_selector_icon_top_back_btn);
        // Bounds must be set before setCompoundDrawables, or the icon is not drawn.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        left_btn.setCompoundDrawables(drawable, null, null, null);
        left_btn.setOnClickListener(this);

        Button right_btn = menuBar.getRightButton();
        right_btn.setText("保存");
        right_btn.setOnClickListener(this);
    }

    private void initContent(){
        nameView = (TextView)findViewById(R.id.name);
    }

    @Override
    public void onClick(View v) {
        // Drops clicks within 500 ms of the last accepted one, so a quick double tap on save
        // starts only one task.
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();

            switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.title_btn_right:
                String name = nameView.getText().toString().trim();
                // Empty or whitespace-only input is silently ignored: no request is sent and no
                // tip is shown.
                if (!TextUtils.isEmpty(name)) {
                    // Runs on the shared thread pool rather than the default serial executor, so
                    // other queued tasks do not delay it.
                    new UpdateNameTask(name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            default:
                break;
            }
        }
    }

    /** 修改昵称任务 */
    class UpdateNameTask extends AsyncTask<Void, Void, CommonResult> {
        /**
         * Set on the background thread and read in onPostExecute. It stays false when there is no
         * connection, which tells the offline case apart from a server reply.
         */
        private boolean isNetworkAvailable = false;
        private CustomProgressDialog dialog = null;
        private String name = null;

        public UpdateNameTask(String name){
            this.name = name;
        }

        @Override
        protected void onCancelled() {
            // Also called from onPostExecute. Nulling the dialog makes a second call a no-op.
            if (dialog != null && isValidContext(context)) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // No dialog is created if the context is no longer valid. The dismissal code checks
            // for null, so that case is harmless.
            if(isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
                dialog.setCancelable(true);
            }
        }

        @Override
        protected CommonResult doInBackground(Void... params) {
            CommonResult result = null;

            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            // Offline, the request is skipped and null is returned.
            if(isNetworkAvailable){
                result = MineHttpTool.getSingleton().updateName(context, name);
            }

            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            // Reuses onCancelled to dismiss the progress dialog before the result is handled.
            onCancelled();
            if (isNetworkAvailable && result != null) {
                // Only status 1 counts as success. For any other status the server's msg is shown
                // and the screen stays open.
                if (result.status != 1) {
                    showTipMsg(result.msg);
                } else {
                    if (result.status == 1) {
                        // Reads the stored login info, replaces its name and saves it back, so
                        // later reads of the login info return the new nickname.
                        LoginResult.LoginData data = BaseHttpTool.getSingleton().getLoginInfo(context);
                        data.info.name = name;

                        BaseHttpTool.getSingleton().saveLoginInfo(context, data);

                        showTipMsg("保存成功");
                        // Tells the calling screen the nickname changed before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showTipMsg(result.msg);
                    }
                }
            } else {
                // Reached when offline and also when the request returned null, so both cases show
                // the no-network tip.
                showTipMsg(getString(R.string.no_network_tip));
            }
        }
    }
}
