package com.ym.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command, no test: sends one plugin call as the page does and prints what the
 * page gets, then any toast, dialog and MobclickAgent log line that the call made.
 * mvn -q test -Dtest=Start -Dservice=SERVICE -Daction=ACTION -Djson='[ARG]' [-Dwifi=false]
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends CordovaPage {
	@Test
	public void call() throws Exception {
		// Wifi is on unless -Dwifi=false is given, so by default an update check reaches the
		// source.
		if (!"false".equals(System.getProperty("wifi"))) {
			wifi();
		}
		String answer = exec(System.getProperty("service"), System.getProperty("action"),
				System.getProperty("json", "[]"));
		System.out.println("page gets: " + answer);
		// Robolectric clears toasts, dialogs and logs between tests, so what is printed comes from
		// this run, setup included.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			System.out.println("MobclickAgent: " + item.msg);
		}
	}
}
