package com.ym.app;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.update.UmengUpdateAgent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/**
 * The app's page as cordova.js is to it: starts MainActivity from the manifest, opens
 * Cordova's bridge with the first prompt and sends plugin calls through it.
 */
public abstract class CordovaPage {
	protected MainActivity activity;
	private CordovaBridge bridge;
	/**
	 * The bridge secret from gap_init; jsExec rejects calls that do not carry it.
	 */
	private int secret;

	@Before
	public void openPage() throws Exception {
		// The update agent's settings live as long as the process: each run starts as the app does.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		// Cleared so that a listener left by an earlier test does not see this test's update
		// checks.
		UmengUpdateAgent.setUpdateListener(null);
		// setup() runs create, start and resume, so onCreate has already built appView.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CordovaWebView appView = (CordovaWebView) read(CordovaActivity.class, "appView", activity);
		bridge = (CordovaBridge) read(SystemWebViewEngine.class, "bridge", appView.getEngine());
		// The origin must be one Cordova allows to open the bridge; the answer is the secret as
		// decimal text.
		secret = Integer.parseInt(bridge.promptOnJsPrompt("https://localhost/", "", "gap_init:0"));
	}

	/**
	 * owner must be the class that declares the field, since getDeclaredField does not search
	 * superclasses.
	 */
	private static Object read(Class<?> owner, String name, Object from) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(from);
	}

	/** Puts the device on wifi; Robolectric's default network is mobile. */
	protected void wifi() {
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Runs cordova.exec(service, action, args) and returns the encoded answers that the page gets. */
	protected String exec(String service, String action, String argsJson) throws Exception {
		// The fixed callback id cb1 shows up in every encoded answer.
		return bridge.jsExec(secret, service, action, "cb1", argsJson);
	}
}
