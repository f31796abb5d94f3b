/*
 * Exercises the real-name screen against the static ShopBackend user map, which tests seed or read
 * directly. Saved name, number and card images load as read-only fields. Submit checks its fields
 * in order before saving for review. Card photos from the gallery or camera upload for the side
 * that was tapped. start waits for frontImageUrl to be set, which marks the saved record as
 * loaded.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.backend.ShopBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RealNameActivityTest extends AppTestCase {

    private RealNameActivity start() {
        RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        waitFor(() -> a.frontImageUrl != null);
        return a;
    }

    @Test
    public void savedNameNumberAndCardImagesLoad() throws Exception {
        Map<String, String> user = ShopBackend.users.get(loggedInUser());
        user.put("realName", "张三");
        user.put("idNumber", "320102199001011234");
        user.put("idCardFront", "https://shop.mall.example/images/goods-lingbi.png");
        RealNameActivity a = start();
        assertEquals("张三", a.nameInput.getText().toString());
        assertEquals("320102199001011234", a.numberInput.getText().toString());
        // With data saved, neither input may take focus, so the saved values are shown rather than
        // edited.
        assertFalse(a.nameInput.isFocusable() || a.numberInput.isFocusable());
        waitFor(() -> a.frontImage.getDrawable() != null);
        assertNull(a.backImage.getDrawable());
    }

    @Test
    public void submitSavesForReviewShownOnTheAccountScreen() throws Exception {
        String phone = loggedInUser();
        RealNameActivity a = start();
        // Each click with a missing field shows its tip at once and stays on screen, with the name
        // checked before the ID number.
        a.submitView.performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        a.nameInput.setText("张三");
        a.submitView.performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        a.numberInput.setText("320102199001011234");
        a.submitView.performClick();
        waitFor(a::isFinishing);
        assertEquals("320102199001011234", ShopBackend.users.get(phone).get("idNumber"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // AccountActivity reads the same backend record, and its real-name state is expected to
        // switch to the review label.
        waitFor(() -> account.realStateView.getText().toString().equals("审核中"));
    }

    @Test
    public void cardPhotoFromTheGalleryUploadsForTheTappedSide() throws Exception {
        Map<String, String> user = ShopBackend.users.get(loggedInUser());
        RealNameActivity a = start();
        a.reverseLayout.performClick();
        // The back side was tapped, so the upload must land in idCardBack and backImageUrl while
        // the front stays empty.
        a.photoDialog.findViewById(R.id.me_local_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        a.onActivityResult(pick.requestCode, Activity.RESULT_OK, pickedPicture());
        waitFor(() -> a.backImage.getDrawable() != null);
        assertEquals(user.get("idCardBack"), a.backImageUrl);
        assertTrue(a.backImageUrl.contains("/uploads/"));
        assertEquals("", user.get("idCardFront"));
        assertNull(a.frontImage.getDrawable());
    }

    @Test
    public void cameraShotIsCroppedWithGrantsAndUploadedUnlessCancelled() throws Exception {
        Map<String, String> user = ShopBackend.users.get(loggedInUser());
        RealNameActivity a = start();
        a.positiveLayout.performClick();
        // A cancelled result for request 10001 must start no further activity.
        a.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // photoUri is set by hand because no camera runs; the OK result then starts a crop that
        // must carry both URI grants.
        a.photoUri = pickedPicture().getData();
        a.onActivityResult(10001, Activity.RESULT_OK, null);
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with grants keeps only those two bits, so other flags on the crop intent do not
        // affect the check.
        assertEquals(grants, shadowOf(a).getNextStartedActivityForResult().intent.getFlags() & grants);
        // Finishing request 10003 uploads the cropped image for the front side, the one tapped
        // through positiveLayout.
        a.onActivityResult(10003, Activity.RESULT_OK, null);
        waitFor(() -> a.frontImage.getDrawable() != null);
        assertEquals(user.get("idCardFront"), a.frontImageUrl);
    }
}
