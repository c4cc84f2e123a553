// Stand-in for the ksoap2 SOAP client, which no registry here serves: only what Search_Activity calls.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Posts a SOAP 1.1 envelope over HTTP and parses the reply's body
public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		SoapObject out = envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append('<').append(out.name).append(" xmlns=\"").append(out.namespace).append("\">");
		for (int i = 0; i < out.names.size(); i++) {
			String name = out.names.get(i);
			xml.append('<').append(name).append('>')
					.append(String.valueOf(out.getProperty(i)).replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(out.name).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream os = connection.getOutputStream()) {
			os.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
		}
		try (InputStream in = connection.getInputStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			boolean inBody = false;
			SoapObject body = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getDepth() == 2) {
					inBody = parser.getName().equals("Body");
				} else if (inBody && parser.getDepth() == 3) {
					body = new SoapObject(parser.getNamespace(), parser.getName());
				} else if (body != null && parser.getDepth() == 4) {
					// Each value is kept as a plain String, whereas ksoap2 itself gives a
					// SoapPrimitive, whose toString returns this same text.
					body.addProperty(parser.getName(), parser.nextText());
				}
			}
			envelope.bodyIn = body;
		}
	}
}
