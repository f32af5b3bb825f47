/*
 * A JUnit rule that starts the web service replacement before each test, sets the soap.endpoint
 * system property to its URL, then clears the property and stops the service afterwards. Tests can
 * also use call() to send one SOAP 1.1 request through ksoap2, the same way the screens build
 * theirs.
 */
package com.meldebex.android.secretary;

import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import webservice.SecretaryWebService;

/** Starts the web service replacement for each test and points the app at it (soap.endpoint). */
public class WebServiceRule extends ExternalResource {

	private static final String NAMESPACE = "http://api.autohelper.example/";
	public SecretaryWebService service;

	@Override
	protected void before() throws IOException {
		service = SecretaryWebService.start(0);
		System.setProperty("soap.endpoint", service.getUrl());
	}

	@Override
	protected void after() {
		// The property is cleared before the service stops, so nothing reads an address that is no
		// longer served.
		System.clearProperty("soap.endpoint");
		service.stop();
	}

	/** Calls a method as the app's screens do, through the ksoap2 replacement. */
	public String call(String method, String... properties) throws IOException {
		SoapObject rpc = new SoapObject(NAMESPACE, method);
		// properties are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
		// the last name. For example, ("id", "5") adds one property, id=5.
		for (int i = 0; i < properties.length; i += 2) {
			rpc.addProperty(properties[i], properties[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// dotNet = true with setOutputSoapObject gives the request body form the screens use. The
		// reply's root object is returned as a string.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		new HttpTransportSE("http://api.autohelper.example/secretary/ws.php").call(NAMESPACE + method, envelope);
		return envelope.getResponse().toString();
	}
}
