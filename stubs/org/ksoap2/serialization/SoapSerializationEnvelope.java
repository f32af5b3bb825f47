/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (kSOAP2): small working replacement
 * written for this project.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Writes the SOAP 1.1 request for bodyOut and reads the reply.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Set by every caller: the properties are written in the method's namespace (.NET style). */
	public boolean dotNet;

	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The text of the first value in the reply body, or null when the reply has none or it is
	 * xsi:nil.
	 */
	public Object getResponse() {
		// A String here; kSOAP2 gives a SoapPrimitive or SoapObject, and throws a received
		// SoapFault from this call rather than while parsing.
		return response;
	}

	/** The request document, UTF-8. */
	public byte[] createRequest() throws IOException {
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		String tag = rpc.name;
		// dotNet is never read: properties always take the method's namespace, which kSOAP2 does
		// only when dotNet is true.
		sb.append('<').append(tag).append(" xmlns=\"").append(escape(rpc.namespace)).append("\">");
		for (int i = 0; i < rpc.propertyNames.size(); i++) {
			String name = rpc.propertyNames.get(i);
			Object value = rpc.propertyValues.get(i);
			sb.append('<').append(name);
			if (value == null) {
				sb.append(" i:nil=\"true\" />");
				continue;
			}
			sb.append('>').append(escape(value.toString())).append("</").append(name).append('>');
		}
		sb.append("</").append(tag).append('>');
		sb.append("</v:Body>");
		sb.append("</v:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	/**
	 * Reads a reply document. A SOAP Fault throws a SoapFault (an IOException) with its faultstring.
	 */
	public void parseResponse(InputStream in) throws IOException {
		response = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);
			int event = parser.getEventType();
			// the Body element
			while (!(event == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& "Body".equals(parser.getName()))) {
				if (event == XmlPullParser.END_DOCUMENT) {
					throw new IOException("SOAP reply without a Body");
				}
				event = parser.next();
			}
			// its first element: the method's response or a Fault
			if (!nextChild(parser)) {
				return;
			}
			if ("Fault".equals(parser.getName())) {
				String faultstring = null;
				while (nextChild(parser)) {
					if ("faultstring".equals(parser.getName())) {
						faultstring = readText(parser);
					} else {
						readText(parser);
					}
				}
				throw new SoapFault(faultstring);
			}
			// its first child: the value
			if (!nextChild(parser)) {
				return;
			}
			String nil = parser.getAttributeValue(XSI, "nil");
			if ("true".equals(nil) || "1".equals(nil)) {
				return;
			}
			response = readText(parser);
		} catch (XmlPullParserException e) {
			throw new IOException("Bad SOAP reply: " + e.getMessage());
		}
	}

	/**
	 * From inside an element, moves to the start of its next child element. Returns false, at the
	 * element's end tag, when there is none.
	 */
	private static boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				return true;
			}
			if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
				return false;
			}
		}
	}

	/** All text inside the current element; the parser ends on its end tag. */
	private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder sb = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.TEXT) {
				sb.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
