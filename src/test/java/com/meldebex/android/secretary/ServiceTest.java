package com.meldebex.android.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import webservice.SecretaryWebService;

/** Job 5 from the main tabs, and the SOAP round trip the network jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private static final String NAMESPACE = "http://api.autohelper.example/";
	private SecretaryWebService service;

	@Before
	public void startService() throws Exception {
		service = SecretaryWebService.start(0);
		System.setProperty("soap.endpoint", service.getUrl());
	}

	@After
	public void stopService() {
		System.clearProperty("soap.endpoint");
		service.stop();
	}

	/** Waits for the tabs' update check to come back. */
	private AlertDialog updateDialog() throws Exception {
		Robolectric.buildActivity(MeldeBexSecretaryActivity.class).setup();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowAlertDialog.getLatestAlertDialog() != null) {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void aNewerVersionOffersItsDownload() throws Exception {
		AlertDialog dialog = updateDialog();
		assertNotNull(dialog);
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("1.2"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("secretary-1.2.apk"));
	}

	@Test
	public void theLatestVersionGivesNoDialog() throws Exception {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionName = "1.2";
		assertNull(updateDialog());
	}

	private String call(String method, String... properties) throws IOException {
		SoapObject rpc = new SoapObject(NAMESPACE, method);
		for (int i = 0; i < properties.length; i += 2) {
			rpc.addProperty(properties[i], properties[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		new HttpTransportSE("http://api.autohelper.example/secretary/ws.php").call(NAMESPACE + method, envelope);
		return envelope.getResponse().toString();
	}

	@Test
	public void propertiesAndRepliesArriveWhole() throws Exception {
		String name = "a<b&c>车主\"'";
		String password = "p&<>";
		String email = "x@y.cn";
		JSONObject registered = new JSONObject(call("userRegister", "username", name, "password", password,
				"email", email, "md5str", SecretaryWebService.md5(name + password + email + service.getKey())));
		assertEquals("1", registered.getString("code"));
		JSONObject login = new JSONObject(call("userLogin", "username", name, "password", password,
				"md5str", SecretaryWebService.md5(name + password + service.getKey())));
		assertEquals(registered.getString("userid"), login.getString("userid"));
		assertTrue(new JSONObject(call("tiaokuan")).getString("text").contains("条款"));
	}

	@Test(expected = IOException.class)
	public void anUnknownMethodGivesTheCallersFailurePath() throws Exception {
		call("noSuchMethod", "v", "1");
	}
}
