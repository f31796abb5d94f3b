/*
 * Robolectric tests of AccountActivity and the screens its rows open: nickname, email, password,
 * the gender dialog, the avatar picker and logout. Each test logs a member in with loggedInUser
 * and builds the account screen with start(), which waits until the member's phone has arrived.
 * The test then drives a child screen that open() builds from the intent the row started. Results
 * are checked on the screen, through toasts and isFinishing, and in ShopBackend.users, which the
 * tests read and edit directly. The logout test also checks shared preferences, AppConfig and the
 * application's list of open activities.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;
import com.evlador.backend.ShopBackend;

import java.util.Map;

import okhttp3.FormBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends AppTestCase {

    private AccountActivity start() {
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The member data arrives asynchronously; a non-empty phone field shows the screen has
        // been filled, so tests never read empty views.
        waitFor(() -> a.phoneView.getText().length() > 0);
        return a;
    }

    /** Taps the row of the account screen and opens the screen it starts. */
    private static <T extends Activity> T open(AccountActivity a, int row, Class<T> screen) {
        a.findViewById(row).performClick();
        Intent intent = nextStarted();
        // Fails at once if the row started some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes on any extras the row put in it, as the app
        // would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String toast() {
        // Used where the tip appears synchronously on the click; tips that depend on a backend
        // reply are awaited with awaitToast instead.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheMemberFromTheBackend() throws Exception {
        String phone = loggedInUser();
        Map<String, String> user = ShopBackend.users.get(phone);
        // Email and gender are set on the backend record before the screen loads, so their display
        // can be checked; gender code 2 is expected to show as 女.
        user.put("email", "me@mail.example");
        user.put("gender", "2");
        AccountActivity a = start();
        assertEquals(phone, a.usernameView.getText().toString());
        assertEquals(phone, a.phoneView.getText().toString());
        assertEquals(user.get("userNick"), a.nicknameView.getText().toString());
        assertEquals("me@mail.example", a.emailView.getText().toString());
        assertEquals("女", a.genderView.getText().toString());
        assertEquals("未认证", a.realStateView.getText().toString());
    }

    @Test
    public void nicknameScreenChangesTheNickname() throws Exception {
        String phone = loggedInUser();
        AccountActivity a = start();
        NickNameActivity n = open(a, R.id.re_nickname, NickNameActivity.class);
        // The nickname screen opens prefilled with the account screen's current nickname.
        assertEquals(a.nickName, n.nickInput.getText().toString());
        n.nickInput.setText("石友");
        n.submitView.performClick();
        // The save goes to the backend, so the success tip is awaited rather than read at once,
        // and the screen then finishes.
        awaitToast("昵称修改成功");
        assertTrue(n.isFinishing());
        // Confirms the change on the backend record, not only on screen.
        assertEquals("石友", ShopBackend.users.get(phone).get("userNick"));
    }

    @Test
    public void emailScreenBindsTheEmail() throws Exception {
        String phone = loggedInUser();
        EmailActivity e = open(start(), R.id.re_email, EmailActivity.class);
        e.emailInput.setText("me@mail.example");
        e.submitView.performClick();
        awaitToast("邮箱绑定成功");
        assertTrue(e.isFinishing());
        assertEquals("me@mail.example", ShopBackend.users.get(phone).get("email"));
    }

    @Test
    public void emptyNicknameEmptyAndMalformedEmailAreRefused() throws Exception {
        loggedInUser();
        AccountActivity a = start();
        NickNameActivity n = open(a, R.id.re_nickname, NickNameActivity.class);
        // A single space is refused like an empty field, so the nickname is checked after
        // trimming.
        n.nickInput.setText(" ");
        n.submitView.performClick();
        assertEquals("请输入昵称", toast());
        // Opens the email screen from the same account screen; the nickname screen stays open but
        // is not used again.
        EmailActivity e = open(a, R.id.re_email, EmailActivity.class);
        e.submitView.performClick();
        assertEquals("请输入邮箱", toast());
        // Both empty-field tips come synchronously on the click, while the format tip is awaited,
        // and the screen must stay open afterwards.
        e.emailInput.setText("me-at-mail");
        e.submitView.performClick();
        awaitToast("邮箱格式不正确");
        assertFalse(e.isFinishing());
    }

    @Test
    public void passwordScreenNeedsTheOldPassword() throws Exception {
        String phone = loggedInUser();
        PwdActivity p = open(start(), R.id.re_pwd, PwdActivity.class);
        // The old password is wrong, so the backend refuses it and the screen stays open.
        p.oldPwdInput.setText("wrong1");
        p.newPwdInput.setText("new-secret");
        p.repeatPwdInput.setText("new-secret");
        p.submitView.performClick();
        awaitToast("原密码错误");
        assertFalse(p.isFinishing());
        // Only the old password changes; the new and repeated fields keep their values for the
        // second try.
        p.oldPwdInput.setText("secret1");
        p.submitView.performClick();
        awaitToast("密码修改成功");
        assertTrue(p.isFinishing());
        // The backend stores the password in the form that MediaUtils.encrypt gives, so the check
        // compares that form.
        assertEquals(MediaUtils.encrypt("new-secret"), ShopBackend.users.get(phone).get("password"));
    }

    @Test
    public void passwordScreenTipsForEmptyFieldsAndMismatch() throws Exception {
        loggedInUser();
        PwdActivity p = open(start(), R.id.re_pwd, PwdActivity.class);
        // Each tap fills one more field, so the tips come in the order the checks run: old, new,
        // repeat, then the mismatch.
        p.submitView.performClick();
        assertEquals("请输入原密码", toast());
        p.oldPwdInput.setText("secret1");
        p.submitView.performClick();
        assertEquals("请输入新密码", toast());
        p.newPwdInput.setText("new-secret");
        p.submitView.performClick();
        assertEquals("请再次输入新密码", toast());
        // The repeat differs by one character, which is enough to trigger the mismatch tip.
        p.repeatPwdInput.setText("new-secret2");
        p.submitView.performClick();
        assertEquals("两次输入的密码不一致", toast());
    }

    @Test
    public void genderDialogCancelsOrChangesTheGender() throws Exception {
        String phone = loggedInUser();
        AccountActivity a = start();
        a.genderLayout.performClick();
        // Cancel only closes the dialog.
        a.genderDialog.findViewById(R.id.sex_cancel).performClick();
        assertFalse(a.genderDialog.isShowing());
        a.genderLayout.performClick();
        // Choosing tv_sex_nan saves gender 1 on the backend and, after the reply, shows 男.
        a.genderDialog.findViewById(R.id.tv_sex_nan).performClick();
        awaitToast("性别修改成功");
        assertFalse(a.genderDialog.isShowing());
        // The label changes only after the reply, so it is polled.
        waitFor(() -> a.genderView.getText().toString().equals("男"));
        assertEquals("1", ShopBackend.users.get(phone).get("gender"));
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        String phone = loggedInUser();
        AccountActivity a = start();
        a.avatarLayout.performClick();
        // The dialog's local-photo entry starts a gallery pick for result.
        a.photoDialog.findViewById(R.id.me_local_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers the pick straight to onActivityResult, under the request code the activity
        // used, with pickedPicture as the data.
        a.onActivityResult(pick.requestCode, Activity.RESULT_OK, pickedPicture());
        // The upload has finished once the backend's avatar field is non-empty; the image view
        // fills after that.
        waitFor(() -> !ShopBackend.users.get(phone).get("avatar").isEmpty());
        waitFor(() -> a.headImage.getDrawable() != null);
        // The screen keeps the URL that the backend stored.
        assertEquals(ShopBackend.users.get(phone).get("avatar"), a.avatarUrl);
    }

    @Test
    public void cropOfAnAvatarShotMayReadAndWriteThePhoto() throws Exception {
        loggedInUser();
        AccountActivity a = start();
        // Result for request code 1 with no data intent; the activity answers it by starting a
        // crop for result.
        a.onActivityResult(1, Activity.RESULT_OK, null);
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with both grant bits ignores any other flags on the crop intent, so equality
        // means both the read and the write grant are set.
        assertEquals(grants, shadowOf(a).getNextStartedActivityForResult().intent.getFlags() & grants);
    }

    @Test
    public void logoutAfterConfirmForgetsTheTokenAndRestartsTheApp() throws Exception {
        loggedInUser();
        // The token is also written to preferences with login set to true, so the test can see
        // logout clear both the in-memory and the stored values.
        String token = AppConfig.token;
        MediaUtils.putString(app(), "X-Crane-Token", token);
        MediaUtils.putBoolean(app(), "isLogin", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextStarted(); // its home page asks for the location permission
        AccountActivity a = start();
        a.logoutButton.performClick();
        // The latest alert dialog is the confirmation that the logout button just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出当前账号吗？", shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses; the token must be unchanged afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(token, AppConfig.token);
        a.logoutButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts WelcomeActivity, which awaitStarted waits for.
        assertEquals(WelcomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(AppConfig.token.isEmpty() && MediaUtils.getString(a, "X-Crane-Token").isEmpty());
        assertFalse(AppConfig.isLogin || MediaUtils.getBoolean(a, "isLogin"));
        // Both activities finish and the application's activity list ends empty, so only the
        // welcome screen remains.
        assertTrue(main.isFinishing() && a.isFinishing());
        assertTrue(QzyApplication.activities.isEmpty());
        // Puts the old token back locally and sends it to the member endpoint; the expected ret of
        // 2 checks the backend's answer to that token after logout, not only local state.
        AppConfig.token = token;
        assertEquals(2, post("https://shop.example/api/center/member", new FormBody.Builder().build()).getInt("ret"));
    }
}
