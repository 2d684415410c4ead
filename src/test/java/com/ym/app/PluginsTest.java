/*
 * Drives each plugin action through CordovaPage.exec as the page would, then checks the encoded
 * answer and any toast, dialog or MobclickAgent log line it left. The success helper asserts a
 * success callback and strips the answer down to its text, and md5 recomputes the token digests
 * the plugin should produce. Update tests call wifi and release before the call, because the stub
 * agent reads the network and the "umeng.update.url" property when it runs.
 */
package com.ym.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import plugins.Plugin_token;

/** Each plugin action as the page calls it, through MainActivity and Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest extends CordovaPage {
	/**
	 * Each test gets a new folder, removed afterwards, so release files never carry over.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The text of the page's success callback. */
	private String success(String service, String action, String arg) throws Exception {
		// The argument goes into the JSON array unescaped, so it must not hold quotes or
		// backslashes.
		String answer = exec(service, action, "[\"" + arg + "\"]");
		// Cordova's encoding: leading number, then S (success), 0 (callback not kept), 1 (OK),
		// callback id cb1, and s for a string payload.
		assertTrue(answer, answer.matches("\\d+ S01 cb1 s.*"));
		// For "12 S01 cb1 strue" the first " s" ends right after cb1, leaving "true".
		return answer.substring(answer.indexOf(" s") + 2);
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		// %032x restores the leading zeros BigInteger drops, so the hex is always 32 characters.
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** The update source holds a release of that version_code; the app is versionCode 1. */
	private void release(int versionCode) throws Exception {
		File file = folder.newFile();
		// For versionCode 2 this writes version "1.2" and update_log "fixes".
		Files.writeString(file.toPath(), "{\"version_code\": " + versionCode
				+ ", \"version\": \"1." + versionCode + "\", \"update_log\": \"fixes\"}");
		System.setProperty("umeng.update.url", file.toURI().toString());
	}

	private void assertDialogShown() {
		assertEquals("fixes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void getTokenDigestsKeyEmailRandomAndSalt() throws Exception {
		// Only the part of the argument before the comma appears in the token.
		String[] token = success("Plugin_token", "getToken", "a@b.c,x").split(",");
		assertEquals(4, token.length);
		assertEquals("a@b.c", token[1]);
		// The third and fourth fields go into the digest in reverse order.
		assertEquals(md5(Plugin_token.PASSWORD_KEY + "a@b.c" + token[3] + token[2]), token[0]);
	}

	@Test
	public void getNewTokenAddsApplicationKey() throws Exception {
		String[] token = success("Plugin_token", "getNewToken", "a@b.c").split(",");
		assertEquals(5, token.length);
		assertEquals(Plugin_token.ApplicationKey, token[4]);
		assertEquals(md5(Plugin_token.PASSWORD_KEY + "a@b.c" + token[3] + token[2]
				+ Plugin_token.ApplicationKey), token[0]);
	}

	@Test
	public void checkTokenAcceptsOnlyAnUnchangedUnexpiredToken() throws Exception {
		String token = success("Plugin_token", "getToken", "a@b.c");
		assertEquals("true", success("Plugin_token", "checkToken", token));
		// Flipping the first digest character must break the match.
		String changed = (token.charAt(0) == '0' ? '1' : '0') + token.substring(1);
		assertEquals("false", success("Plugin_token", "checkToken", changed));
		// The digest matches its own fields, so only the values 1000 and 42 can make it fail.
		String expired = md5(Plugin_token.PASSWORD_KEY + "a@b.c" + "42" + "1000") + ",a@b.c,1000,42";
		assertEquals("false", success("Plugin_token", "checkToken", expired));
	}

	@Test
	public void isBackHomeAnswersHaha2Apart() throws Exception {
		assertEquals("11", success("Plugin_token", "isBackHome", "haha2"));
		assertEquals("22", success("Plugin_token", "isBackHome", "x"));
	}

	@Test
	public void onEventCountsTheEventAndAnswers() throws Exception {
		assertEquals("OK", success("Umeng", "onEvent", "signup,x"));
		// Only the id before the comma reaches the agent.
		assertEquals("onEvent signup", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
		// F07 is Cordova's invalid-action failure.
		assertTrue(exec("Umeng", "nothing", "[]").contains("F07"));
	}

	@Test
	public void umengForceUpdateShowsTheDialog() throws Exception {
		wifi();
		release(2);
		assertEquals("OK", success("Umeng", "forceUpdate", ""));
		assertDialogShown();
	}

	@Test
	public void onUpdateReturnedShowsTheDialogOnceForAnUpdate() throws Exception {
		wifi();
		release(2);
		exec("MyUpload", "onUpdateReturned", "[]");
		assertDialogShown();
		// Exactly one dialog means the update is not shown twice.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void onUpdateReturnedToastsEveryOtherStatus() throws Exception {
		// Version code 1 equals the app's, so with wifi there is no update.
		release(1);
		exec("MyUpload", "onUpdateReturned", "[]");
		assertEquals("没有wifi连接， 只在wifi下更新", ShadowToast.getTextOfLatestToast());
		wifi();
		exec("MyUpload", "onUpdateReturned", "[]");
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// This file is never created, so opening it fails and yields status 3.
		System.setProperty("umeng.update.url", new File(folder.getRoot(), "none").toURI().toString());
		exec("MyUpload", "onUpdateReturned", "[]");
		assertEquals("超时", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void umengUpdateAgentShowsTheDialog() throws Exception {
		wifi();
		release(2);
		exec("MyUpload", "UmengUpdateAgent", "[]");
		assertDialogShown();
	}

	@Test
	public void versionAnswersItsFirstCallOrAnErrorOffWifi() throws Exception {
		// F09 is an error result whose number payload 2 is the agent's no-wifi status.
		assertTrue(exec("MyUpload", "version", "[]").endsWith(" F09 cb1 n2"));
		wifi();
		release(2);
		// Version, then T, then the update log.
		assertEquals("1.2Tfixes", success("MyUpload", "version", ""));
	}
}
