/*
 * Splits the Alipay result string on ";" and keeps only the resultStatus value; a null input
 * leaves it null.
 */
package com.u6u.client.bargain.alipay;

/**
 * 支付宝返回结果：resultStatus={…};memo={…};result={…}
 */
public class Result {
	private String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null)
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "resultStatus={" and the last "}" of the piece, so
		// "resultStatus={abc}" gives "abc".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
