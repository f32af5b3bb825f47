/*
 * Stand-in for org.ksoap2.transport.HttpTransportSE (kSOAP2): small working replacement written for this project.
 */
package org.ksoap2.transport;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Sends a SOAP 1.1 request by HTTP POST. When the system property soap.endpoint is set, every
 * call goes to that URL instead of the one given to the constructor.
 */
public class HttpTransportSE {

	private static final String TAG = "HttpTransportSE";

	private final String url;

	/** When true, the request and the reply are logged. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		String target = System.getProperty("soap.endpoint");
		if (target == null || target.length() == 0) {
			target = url;
		}
		byte[] request = envelope.createRequest();
		// Logs only; kSOAP2 keeps the texts in requestDump and responseDump instead.
		if (debug) {
			Log.d(TAG, "POST " + target + " SOAPAction " + soapAction + "\n" + new String(request, "UTF-8"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int code = connection.getResponseCode();
			InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream()
					: connection.getErrorStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			if (debug) {
				Log.d(TAG, "HTTP " + code + "\n" + new String(reply, "UTF-8"));
			}
			if (code != HttpURLConnection.HTTP_OK) {
				// a SOAP Fault in the reply throws with its faultstring
				if (reply.length > 0) {
					try {
						envelope.parseResponse(new ByteArrayInputStream(reply));
					} catch (SoapFault fault) {
						throw fault;
					} catch (IOException notSoap) {
						// not a SOAP reply: report the HTTP status below
					}
				}
				throw new IOException("HTTP " + code + " from " + target);
			}
			envelope.parseResponse(new ByteArrayInputStream(reply));
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
