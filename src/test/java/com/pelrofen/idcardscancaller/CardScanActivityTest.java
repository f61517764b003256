/*
 * Tests the ID-card scan step that faceAuth starts, by driving the OCR SDK activity inside
 * Robolectric and feeding its results back to CardScanActivity. cardScan() builds the activity
 * with the caller's extras, and setup() runs it far enough that the SDK activity has already been
 * requested. Both tests take that request and answer it with receiveResult(): the first uses the
 * SDK's own refusal, the second uses hand-built results. They then check the toast, the form
 * activity that follows and the static head photo.
 */
package com.pelrofen.idcardscancaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvavex.szt.activity.AuthMainActivity;
import com.pelrofen.idcardscan.sdk.ISCardScanActivity;
import com.pelrofen.idcardscan.sdk.ResultData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The ID-card step as faceAuth starts it: the OCR SDK refuses its APP_KEY; the result path is
 * tested from behind that check, with a result delivered as the SDK delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScanActivityTest {
	/**
	 * One 18-character ID serves as the caller's loginId and as the ID in the SDK result, so both
	 * tests can compare against the same value.
	 */
	static final String ID = "31010119900101123X";

	/**
	 * Passes the extras the form must later receive unchanged; setup() takes the activity through
	 * create, start and resume, which is when it starts the SDK activity.
	 */
	static CardScanActivity cardScan() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardScanActivity.class).putExtra("ocrFlag", "true")
				.putExtra("ocrKey", "k-123").putExtra("isFaceAuth", "dao").putExtra("loginAccount", "张三").putExtra("loginId", ID);
		return Robolectric.buildActivity(CardScanActivity.class, intent).setup().get();
	}

	@Test
	public void refusedAppKeyGoesOnToTheFormWithTheCallersValues() {
		CardScanActivity scan = cardScan();
		// The first started activity is the SDK request, and it carries the caller's ocrKey as the
		// SDK app key.
		Intent sdk = shadowOf(scan).getNextStartedActivity();
		assertEquals("k-123", sdk.getStringExtra("EXTRA_KEY_APP_KEY"));
		// Runs the SDK activity with that very intent; it refuses the key and finishes with
		// RESULT_CANCELED, which the next line checks.
		ISCardScanActivity ocr = Robolectric.buildActivity(ISCardScanActivity.class, sdk).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
		// Returns the SDK's own result code and intent to the scan activity, as onActivityResult
		// would.
		shadowOf(scan).receiveResult(sdk, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
		assertEquals("appKey错误，传递的APP_KEY填写错误", ShadowToast.getTextOfLatestToast());
		Intent form = shadowOf(scan).getNextStartedActivity();
		assertEquals(AuthMainActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("张三", form.getStringExtra("loginAccount"));
		assertEquals(ID, form.getStringExtra("loginId"));
		assertEquals("dao", form.getStringExtra("isFaceAuth"));
		// The refused path decodes no photo, so the static stays null.
		assertNull(CardScanActivity.bmHeadPhoto);
	}

	@Test
	public void frontSideResultFillsTheFormAndBackSideAsksAgain() throws Exception {
		// Writes a 30x40 PNG to a temp file, standing where the SDK would put the cropped face, so
		// the decoded bitmap can be checked by its size.
		File avatar = File.createTempFile("avatar", ".png");
		Bitmap bmp = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.DKGRAY);
		FileOutputStream out = new FileOutputStream(avatar);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		CardScanActivity scan = cardScan();
		Intent sdk = shadowOf(scan).getNextStartedActivity();
		// A result whose first flag is false is taken as a back-side scan: it only toasts a
		// request for the front side and starts nothing.
		shadowOf(scan).receiveResult(sdk, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", new ResultData(false, "", "")));
		assertEquals("请扫描身份证正面", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());

		// A front-side result with a name, the ID and the avatar path opens the form with the
		// scanned name in place of the caller's.
		shadowOf(scan).receiveResult(sdk, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", new ResultData(true, "李四", ID))
				.putExtra("EXTRA_KEY_RESULT_AVATAR", avatar.getPath()));
		Intent form = shadowOf(scan).getNextStartedActivity();
		assertEquals("李四", form.getStringExtra("loginAccount"));
		assertEquals(ID, form.getStringExtra("loginId"));
		assertNotNull(CardScanActivity.bmHeadPhoto);
		// A height of 40 shows that the bitmap was decoded from the file written above.
		assertEquals(40, CardScanActivity.bmHeadPhoto.getHeight());
	}
}
