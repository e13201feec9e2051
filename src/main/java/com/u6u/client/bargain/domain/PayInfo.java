/*
 * Fields of one payment order as sent by the server. All of them are text, payMoney included, so
 * the amount keeps the server's exact formatting.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

/**
 * The Alipay order fields; rsaKey is the PKCS8 private key (Base64) that signs the order.
 */
public class PayInfo implements Serializable {
	private static final long serialVersionUID = 5019406218834770313L;

	public String partner;// 合作者身份ID
	public String sellerEmail;// 卖家支付宝账号
	public String payCoder;// 商户订单号
	public String subject;// 商品名称
	public String body;// 商品详情
	public String payMoney;// 金额
	public String notifyUrl;// 服务器异步通知地址
	public String rsaKey;// 商户私钥
}
