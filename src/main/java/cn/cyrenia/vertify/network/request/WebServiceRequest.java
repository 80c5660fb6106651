/*
 * Sends one SOAP 1.1 call and returns the text of the reply's first return element. call wraps a
 * single escaped parameter in an envelope and POSTs it with a SOAPAction header. read drains the
 * reply as UTF-8, and a pull parser then scans it for the first return element.
 */
package cn.cyrenia.vertify.network.request;

import cn.cyrenia.ckj10555016.view.ViewConstant;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SOAP 1.1 的 web service 调用
 */
public class WebServiceRequest {
	public static String NO_DATA = ViewConstant.NO_DATA;
	public static String WEB_ERROR = ViewConstant.WEB_ERROR;

	/** 调用 method，返回 return 中的文字 */
	public static String call(String paramName, String params, String namespace, String url, String method) throws Exception {
		// params goes through escape, but paramName, method and namespace are spliced into the XML
		// as given.
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<m:" + method + " xmlns:m=\"" + namespace + "\"><" + paramName + ">" + escape(params) + "</" + paramName + "></m:" + method + ">"
				+ "</soap:Body></soap:Envelope>";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The action is namespace and method joined by a slash, so namespace "urn:s" with method
		// "getApps" gives "urn:s/getApps".
		conn.setRequestProperty("SOAPAction", namespace + "/" + method);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		String answer = read(conn.getInputStream());
		conn.disconnect();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(answer));
		// The first START_TAG named return anywhere in the reply wins, whatever element encloses
		// it. If none is found before END_DOCUMENT, the loop ends and the IOException below is
		// thrown.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "return".equals(parser.getName())) {
				return parser.nextText();
			}
		}
		throw new IOException("no return in answer of " + method);
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, closes the stream, and decodes all the bytes at
	 * once as UTF-8.
	 */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String escape(String text) {
		// Ampersands are replaced first so that the entities added next are not escaped twice:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
