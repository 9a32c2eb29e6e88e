/*
 * Walks the profile settings screen through nickname, birthday, both avatar sources, the cancel
 * paths and logout, then tests feedback submission and email validation. Child screens are started
 * for a result, and the test delivers those results by hand. answer stands in for the camera,
 * gallery and crop apps by checking each request, writing the image to the requested output file
 * and returning RESULT_OK. uploadedAvatar then waits for the server and the saved account to agree
 * on the new avatar URL and fetches its bytes. Order matters: each chooseInPopup must be followed
 * by answering or cancelling the request it started before the next one.
 */
package cn.dordetia.android.client;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.Png;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.model.UserInfo;
import cn.dordetia.android.client.view.DatePicker;
import cn.dordetia.android.client.view.picker.wheel.WheelView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile settings and feedback. */
public class SettingsJobsTest extends AppHarness {

    @Test
    public void settingsChangeNicknameBirthdayAvatarAndLogOut() throws Exception {
        // The signed-in user's getUser value is the phone the server keys users by.
        String phone = signIn().getUser();
        InfoSettingActivity info = launch(InfoSettingActivity.class);

        click(info.findViewById(R.id.name_update));
        // The name screen is launched from the captured request, and its result is passed back
        // with receiveResult, since results are not routed between activities here.
        ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        NameChangeActivity names = launch(NameChangeActivity.class, ask.intent);
        assertEquals(server.user(phone).nickName, ((EditText) names.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) names.findViewById(R.id.edit_name)).setText("Ming");
        click(names.findViewById(R.id.right_head));
        assertTrue(names.isFinishing());
        shadowOf(info).receiveResult(ask.intent, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        // The saved account changes only after the server accepts the new name.
        waitUntil(() -> "Ming".equals(account().nickName));
        assertEquals("Ming", server.user(phone).nickName);

        click(info.findViewById(R.id.birthday_update));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The picker's three children are the year, month and day wheels. Indexes count from zero,
        // so 2 and 6 give month 3 and day 7, and year index 95 shows 1995, as the asserted text
        // proves.
        DatePicker picker = popup.findViewById(R.id.dp_year);
        ((WheelView) picker.getChildAt(0)).setCurrentItem(95);
        ((WheelView) picker.getChildAt(1)).setCurrentItem(2);
        ((WheelView) picker.getChildAt(2)).setCurrentItem(6);
        click(popup.findViewById(R.id.tv_ok));
        // The field updates at once, the server later, and the saved account only after settle.
        assertEquals("1995.3.7", ((TextView) info.findViewById(R.id.birthday)).getText().toString());
        waitUntil(() -> "1995.3.7".equals(server.user(phone).birthday));
        settle();
        assertEquals("1995.3.7", account().birthday);

        // Camera: the shot is written where the app asked, then cropped in place and uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        byte[] shot = Png.solid(4, 4, 0x3366cc);
        chooseInPopup(info, R.id.take_photo);
        // Request codes are checked on the way: camera 1, pick 2, crop 3. The crop answer writes
        // the same bytes, so the upload must match the shot exactly.
        answer(info, MediaStore.ACTION_IMAGE_CAPTURE, 1, null, shot);
        answer(info, "com.android.camera.action.CROP", 3, null, shot);
        assertArrayEquals(shot, uploadedAvatar(phone, null));

        // Gallery: the picked file is cropped into the app's own file, which is uploaded.
        byte[] picked = Png.solid(4, 4, 0xcc6633);
        File pickedFile = new File(info.getCacheDir(), "picked.png");
        Files.write(pickedFile.toPath(), picked);
        // The camera avatar is kept so uploadedAvatar waits for a different path rather than
        // returning the old one.
        String cameraAvatar = server.user(phone).avatar;
        chooseInPopup(info, R.id.choose_photo);
        answer(info, Intent.ACTION_PICK, 2, new Intent().setData(Uri.fromFile(pickedFile)), null);
        Intent crop = answer(info, "com.android.camera.action.CROP", 3, null, picked);
        // The crop's input must be the picked file itself; its output is the app's own file, which
        // answer fills.
        assertEquals(Uri.fromFile(pickedFile), crop.getData());
        assertArrayEquals(picked, uploadedAvatar(phone, cameraAvatar));
        assertEquals(phone, account().getUser());

        // A cancelled camera asks for no crop; a cancelled crop uploads nothing.
        chooseInPopup(info, R.id.take_photo);
        // After the camera is cancelled, no crop request may follow.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull("cropping after a cancelled camera", shadowOf(info).getNextStartedActivityForResult());
        String galleryAvatar = server.user(phone).avatar;
        chooseInPopup(info, R.id.choose_photo);
        answer(info, Intent.ACTION_PICK, 2, new Intent().setData(Uri.fromFile(pickedFile)), null);
        // After the crop is cancelled, the server avatar must keep the gallery upload's path.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("uploaded after a cancelled crop", galleryAvatar, server.user(phone).avatar);

        // The queue of started screens is emptied so the nextStarted below finds the login screen
        // first.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the screens started above
        }
        // Exit asks for confirmation; confirming finishes settings, opens login and removes the
        // saved account.
        click(info.findViewById(R.id.exit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.dialog_sure));
        assertTrue(info.isFinishing());
        nextStarted(LoginActivity.class);
        assertNull(account());
    }

    @Test
    public void feedbackWithEmailAndTextIsStoredOnServer() {
        UserInfo me = signIn();
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        // The count taken before submitting is also the index the new feedback gets.
        int before = server.feedbacks().size();
        ((EditText) feedback.findViewById(R.id.feed_back_email)).setText("me@mail.example.cn");
        ((EditText) feedback.findViewById(R.id.feed_back_text)).setText("Plays well");
        click(feedback.findViewById(R.id.feed_back_submit));
        // The screen finishes only after a successful submission, so this is the signal to check
        // the server.
        waitUntil(feedback::isFinishing);
        assertEquals(before + 1, server.feedbacks().size());
        Backend.Feedback sent = server.feedbacks().get(before);
        assertEquals(me.id, sent.userId);
        assertEquals("me@mail.example.cn", sent.email);
        assertEquals("Plays well", sent.detail);
    }

    @Test
    public void feedbackRefusesEmptyFieldsAndMalformedEmail() {
        signIn();
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        int before = server.feedbacks().size();
        String[][] refused = {{"", "text"}, {"me@mail.example.cn", ""}, {"me@mail", "text"}};
        // Each refused submission raises the toast count by exactly one, which the i + 1 check
        // requires; the count starts at zero, and nothing reaches the server.
        for (int i = 0; i < refused.length; i++) {
            ((EditText) feedback.findViewById(R.id.feed_back_email)).setText(refused[i][0]);
            ((EditText) feedback.findViewById(R.id.feed_back_text)).setText(refused[i][1]);
            click(feedback.findViewById(R.id.feed_back_submit));
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
        settle();
        assertFalse(feedback.isFinishing());
        assertEquals(before, server.feedbacks().size());

        // Dots, plus and hyphen are accepted. Each bad value lacks one part: the at sign, a dot
        // after it, no spaces, no empty label, or a non-empty name before the at sign.
        assertTrue(FeedBackActivity.isValidEmail("a.b+c@mail-x.example.cn"));
        for (String bad : new String[]{"ab.example.cn", "a@example", "a b@example.cn", "a@example..cn", "@example.cn"}) {
            assertFalse(bad, FeedBackActivity.isValidEmail(bad));
        }
    }

    private static UserInfo account() {
        // Returns the saved account, which is null after logout.
        return AccountManager.getInstance().loadAccount();
    }

    private static void chooseInPopup(Activity settings, int button) {
        // Opens the photo popup from the avatar row and clicks the given button in the latest
        // popup window.
        click(settings.findViewById(R.id.photo_update));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
    }

    /**
     * Answers the app's next request for a result as the other app would: checks its action and
     * request code, writes the image to the file the app named as output, and returns RESULT_OK.
     */
    private static Intent answer(Activity activity, String action, int requestCode, Intent data, byte[] image) throws Exception {
        // Takes the next for-result request, so each call consumes one request in order.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        assertEquals(requestCode, asked.requestCode);
        // EXTRA_OUTPUT is only read when image is given; the pick request passes null image and
        // may carry no output.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (image != null) {
            Files.write(new File(output.getPath()).toPath(), image);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        // The request intent is returned so callers can inspect it, for example the crop's input
        // data.
        return asked.intent;
    }

    /** Waits for a new avatar on the server and the saved account, and returns the bytes the server serves for it. */
    private static byte[] uploadedAvatar(String phone, String previous) throws Exception {
        // previous is null for the first upload. The server's avatar is a path under baseUrl, and
        // the account stores the full URL, so both are waited for before the bytes are fetched.
        waitUntil(() -> server.user(phone).avatar != null && !server.user(phone).avatar.equals(previous));
        String url = server.baseUrl() + server.user(phone).avatar;
        waitUntil(() -> url.equals(account().getAvatar()));
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
