/*
 * Base class for HTTP calls built on HttpURLConnection. Subclasses get a form POST and a
 * single-file multipart upload, both returning the UTF-8 response text; anyone can download a file
 * with optional progress. Both POST paths go through open, which sets 15-second timeouts and POST
 * mode, and then send, which writes the whole body, reads the reply and disconnects. copy moves
 * bytes in 8 KB chunks and closes both streams. No method throws: posts and uploads return null on
 * failure, and downloads return false and delete the target file.
 */
package com.u6u.client.bargain.http;

import com.u6u.client.bargain.utils.LogUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * http请求基类：表单提交、文件上传及文件下载
 */
public abstract class AbstractHttpTool {
	private static final String TAG = "HttpTool";
	/**
	 * Milliseconds, used for both the connect and read timeouts on every connection.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * The same string opens the file part and, with "--" added, closes the body, so it must not
	 * appear inside the uploaded bytes.
	 */
	private static final String BOUNDARY = "----BargainFormBoundary";

	/** 下载进度监听 */
	public interface ProgressListener {
		/**
		 * current is the number of bytes copied so far; total is the Content-Length, which is -1
		 * when the server sends none, so listeners must handle a negative total.
		 */
		void onProgress(long current, long total);
	}

	protected String valueOf(int value) {
		return String.valueOf(value);
	}

	/**
	 * 以表单方式POST请求，任何失败都返回null
	 * @return 响应内容
	 */
	protected String doPost(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// Pairs are joined with "&" and each name and value is URL-encoded, so name "a
					// b" with value "x&y" becomes a+b=x%26y.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					// A null value still sends the name, as "name=".
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is built in full before connecting; a null or empty params list posts an
			// empty body.
			return send(conn, body.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtils.error(TAG, "doPost失败：" + url, e);
			return null;
		}
	}

	/**
	 * 以multipart方式上传文件(字段名file)，任何失败都返回null
	 * @return 响应内容
	 */
	protected String doPostFile(String url, String srcPath) {
		try {
			File file = new File(srcPath);
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(head.getBytes("UTF-8"));
			// The whole file is read into memory before sending, so upload size is bounded by the
			// heap; a missing file throws here and the method returns null.
			copy(new FileInputStream(file), body, null, 0);
			// The closing boundary ends with "--" to mark the last part.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return send(conn, body.toByteArray());
		} catch (Exception e) {
			LogUtils.error(TAG, "doPostFile失败：" + url, e);
			return null;
		}
	}

	public boolean doGetFile(String url, String savePath) {
		return doGetFile(url, savePath, null);
	}

	/**
	 * 下载文件到savePath
	 * @param listener 进度监听，可为null
	 * @return 是否成功
	 */
	public boolean doGetFile(String url, String savePath, ProgressListener listener) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 returns false before the target file is touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File file = new File(savePath);
			file.getParentFile().mkdirs();
			// The listener gets the Content-Length as total on every chunk.
			copy(conn.getInputStream(), new FileOutputStream(file), listener, conn.getContentLength());
			return true;
		} catch (Exception e) {
			LogUtils.error(TAG, "doGetFile失败：" + url, e);
			// Removes any partly written file, and this also deletes a file that was at savePath
			// before the call.
			new File(savePath).delete();
			return false;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early false return.
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		// This is what lets send open an output stream for the request body.
		conn.setDoOutput(true);
		return conn;
	}

	// 发送请求体并读取响应，非200时返回null
	private String send(HttpURLConnection conn, byte[] body) throws Exception {
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// A non-200 reply gives null, the same as an exception, so callers cannot tell the two
			// apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			copy(conn.getInputStream(), result, null, 0);
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			return result.toString("UTF-8");
		} finally {
			// Drops the connection on success, on a non-200 reply and on exceptions alike.
			conn.disconnect();
		}
	}

	// 复制流并关闭两端
	private void copy(InputStream in, OutputStream out, ProgressListener listener, long total) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				if (listener != null) {
					// Called after every chunk; a 20000-byte stream whose reads fill the buffer
					// reports 8192, 16384 and 20000.
					listener.onProgress(current, total);
				}
			}
		} finally {
			// Both streams are closed even when a read or write throws, so callers must not reuse
			// them.
			in.close();
			out.close();
		}
	}
}
