/*
 * Wraps the "bill" server module: listing, reading, paying, deleting, creating and cancelling
 * bills. Every call first reads the session through BaseHttpTool.getLoginInfo. With no stored
 * token it sends nothing and returns null. Otherwise it posts the token plus its own fields
 * through the inherited doPost to BargainApplication.SERVER_HOSTS with "?m=bill&a=<action>"
 * appended, logs the raw reply and parses it with Gson. The result is kept in a local ret that
 * stays null on a null reply or a failed parse, and a single return at the end hands it back.
 */
package com.u6u.client.bargain.http;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.CreateBillResult;
import com.u6u.client.bargain.http.response.GetBillDetailResult;
import com.u6u.client.bargain.http.response.GetBillsResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.http.response.PayBillResult;
import com.u6u.client.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BillHttpTool extends AbstractHttpTool {

    /**
     * Shared instance, created on the first getSingleton call.
     */
    private static BillHttpTool service = null;
    private static final String module = "bill";

    /**
     * Synchronized so that simultaneous first calls cannot create two instances.
     */
    public static synchronized BillHttpTool getSingleton() {
        if (service == null)
            service = new BillHttpTool();
        return service;
    }

    /**
     * Lists the user's bills through the getBills action. The int type is first turned into a
     * string form value with valueOf.
     */
    public GetBillsResult getBills(Context context, int type) {
        LogUtils.debug("HttpTool", "getBills参数，type=" + type);
        String result = null;
        GetBillsResult ret = null;
        // A null session ends the method here with ret still null, and no request is made.
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (info != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", info.token));
            params.add(new BasicNameValuePair("type", valueOf(type)));
            result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getBills",
                    params);
            LogUtils.debug("HttpTool", "getBills====>" + result);
            if (result != null) {
                try {
                    // A parse failure leaves ret null; the exception is only printed.
                    ret = new Gson().fromJson(result, GetBillsResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    /**
     * Sends the bill id to the getItem action and parses the reply as GetBillDetailResult.
     */
    public GetBillDetailResult getBillDetail(Context context, String billId) {
        LogUtils.debug("HttpTool", "getBillDetail参数，billId=" + billId);
        String result = null;
        GetBillDetailResult ret = null;
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (info != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", info.token));
            params.add(new BasicNameValuePair("billId", billId));
            result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getItem",
                    params);
            LogUtils.debug("HttpTool", "getBillDetail====>" + result);
            if (result != null) {
                try {
                    ret = new Gson().fromJson(result, GetBillDetailResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    /**
     * All values are forwarded as given to payItem, with no checks or formatting in this method.
     */
    public PayBillResult payBill(Context context, String billId, String contactName,
        String contactTel, String use, String payType) {
        // The contact name and phone are written to the debug log in full.
        LogUtils.debug("HttpTool", "payBill参数，billId=" + billId + "，contactName=" + contactName
                + "，contactTel=" + contactTel + "，use=" + use + "，payType=" + payType);
        String result = null;
        PayBillResult ret = null;
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (info != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", info.token));
            params.add(new BasicNameValuePair("billId", billId));
            params.add(new BasicNameValuePair("contactName", contactName));
            params.add(new BasicNameValuePair("contactTel", contactTel));
            params.add(new BasicNameValuePair("use", use));
            params.add(new BasicNameValuePair("payType", payType));
            result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=payItem",
                    params);
            LogUtils.debug("HttpTool", "payBill====>" + result);
            if (result != null) {
                try {
                    ret = new Gson().fromJson(result, PayBillResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    /**
     * Removes a bill through the delBill action and returns the generic CommonResult.
     */
    public CommonResult deleteBill(Context context, String billId) {
        LogUtils.debug("HttpTool", "deleteBill参数，billId=" + billId);
        String result = null;
        CommonResult ret = null;
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (info != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", info.token));
            params.add(new BasicNameValuePair("billId", billId));
            result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=delBill",
                    params);
            LogUtils.debug("HttpTool", "deleteBill====>" + result);
            if (result != null) {
                try {
                    ret = new Gson().fromJson(result, CommonResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    /**
     * Every field, including nums, money and the start and end days, arrives as a string and goes
     * unchanged to the createBillByVip action. Any format rules are the server's, not this
     * method's.
     */
    public CreateBillResult createBill(Context context, String hotelId, String hotelName, 
            String houseId, String houseName, String nums, String money, String isTicket,
            String startDay, String endDay) {
        LogUtils.debug("HttpTool", "createBill参数，hotelId=" + hotelId + "，hotelName=" + hotelName 
                + "，houseId=" + houseId + "，houseName=" + houseName + "，nums=" + nums
                + "，money=" + money + "，isTicket=" + isTicket
                + "，startDay=" + startDay + "，endDay=" + endDay);
        String result = null;
        CreateBillResult ret = null;
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (info != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", info.token));
            params.add(new BasicNameValuePair("hotelId", hotelId));
            params.add(new BasicNameValuePair("hotelName", hotelName));
            params.add(new BasicNameValuePair("houseId", houseId));
            params.add(new BasicNameValuePair("houseName", houseName));
            params.add(new BasicNameValuePair("nums", nums));
            params.add(new BasicNameValuePair("money", money));
            params.add(new BasicNameValuePair("isTicket", isTicket));
            params.add(new BasicNameValuePair("startDay", startDay));
            params.add(new BasicNameValuePair("endDay", endDay));
            result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=createBillByVip",
                    params);
            LogUtils.debug("HttpTool", "createBill====>" + result);
            if (result != null) {
                try {
                    ret = new Gson().fromJson(result, CreateBillResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    /**
     * Uses the cancelBill action, which is separate from deleteBill's delBill, though both send
     * only the token and the bill id.
     */
    public CommonResult cancelBill(Context context, String billId) {
        LogUtils.debug("HttpTool", "cancelBill参数，billId=" + billId);
        String result = null;
        CommonResult ret = null;
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (info != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", info.token));
            params.add(new BasicNameValuePair("billId", billId));
            result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=cancelBill",
                    params);
            LogUtils.debug("HttpTool", "cancelBill====>" + result);
            if (result != null) {
                try {
                    ret = new Gson().fromJson(result, CommonResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
