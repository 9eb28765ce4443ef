/*
 * Robolectric tests for the personal pages: profile editing, feedback with photos, the about links
 * and image cropping, run against the local BackendServer returned by DocumentUploadTest.signedIn.
 * Each test gets its own server and temporary folder, and tearDown stops the server. The profile
 * tests start from the User singleton values seeded in setUp. editProfile changes those values
 * through the real views and date dialog, and a back press then sends them. The feedback test
 * feeds camera and album results back through the shadow activity, and the crop test reads the
 * result code the activity sets when it finishes.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.EMAIL;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageView;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.view.DatePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalPagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server's accounts map holds an entry under EMAIL, which the tests read and change
        // directly to set up or check what the backend stores.
        server = DocumentUploadTest.signedIn(tmp);
        // These local values are the old profile: editProfile changes the name, the year and the
        // gender, and the refusal test checks that the name and birthday stay at these values.
        User.getInstance().setNickName("Ann");
        User.getInstance().setBirthday("1990-02-03");
        User.getInstance().setGender("man");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PersonalDataActivity editProfile() {
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_name)).setText("Annie");
        activity.findViewById(R.id.rl_birthday).performClick();
        // Tapping the birthday row shows the date dialog through the fragment manager; idling lets
        // the pending transaction run so findFragmentByTag below finds it.
        idle(10);
        DialogFragment dates = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        DatePicker picker = dates.getDialog().findViewById(R.id.datePicker);
        NumberPicker year = picker.findViewById(R.id.yearPicker_layout_date);
        year.setValue(1985);
        // NumberPicker.setValue does not call the change listener, so the picker's own
        // onValueChange is called by hand with the old year 1990 and the new one 1985.
        picker.onValueChange(year, 1990, 1985);
        dates.getDialog().findViewById(R.id.tv_confirm).performClick();
        activity.findViewById(R.id.rbtn_woman).performClick();
        // Only the year moved, so month and day stay from the seeded "1990-02-03", giving
        // "1985-02-03".
        assertEquals("1985-02-03", ((TextView) activity.findViewById(R.id.tv_birthday)).getText().toString());
        return activity;
    }

    @Test
    public void personalDataIsSentOnBackAndKept() {
        // The server account starts with the same nickname the local user has, so the new nickname
        // found there afterwards can only come from the request sent on back.
        server.accounts.get(EMAIL).nickName = "Ann";
        PersonalDataActivity activity = editProfile();
        activity.onBackPressed();
        // Sending is asynchronous and the activity finishes only after the reply, so the
        // assertions wait on isFinishing.
        await(activity::isFinishing);
        BackendServer.Account account = server.accounts.get(EMAIL);
        assertEquals("Annie", account.nickName);
        assertEquals("1985-02-03", account.birthday);
        assertEquals("woman", account.gender);
        // The reply is also written to shared preferences under "message_user", and the singleton
        // takes the new gender.
        User saved = SharedPreferencesUtils.getUser("teleprompter_x17", "message_user");
        assertEquals("Annie", saved.getNickName());
        assertEquals("woman", User.getInstance().getGender());

        // A profile never filled in: leaving unchanged sends none of the placeholders.
        User.getInstance().setNickName(null);
        User.getInstance().setBirthday(null);
        User.getInstance().setGender(null);
        PersonalDataActivity blank = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        blank.onBackPressed();
        // No wait is needed here: with nothing to send, the activity finishes at once, and the
        // null nickname shows that no placeholder text was stored in the singleton.
        assertTrue(blank.isFinishing());
        assertNull(User.getInstance().getNickName());
    }

    @Test
    public void aRefusalIsShownAndTheOldValuesKept() {
        // With no accounts the server refuses the update, and the toast carries its message.
        server.accounts.clear();
        PersonalDataActivity activity = editProfile();
        activity.onBackPressed();
        await(activity::isFinishing);
        assertEquals("The user does not exist", ShadowToast.getTextOfLatestToast());
        // The refused edit leaves the singleton holding the nickname and birthday from setUp
        // rather than the edited ones.
        assertEquals("Ann", User.getInstance().getNickName());
        assertEquals("1990-02-03", User.getInstance().getBirthday());
    }

    /** FileProvider keeps its roots for the process, but Robolectric gives each test new folders. */
    static void forgetFileProviderRoots() throws Exception {
        // The field is looked up by name through reflection, so a FileProvider without a static
        // "sCache" makes this throw NoSuchFieldException; once the cache is cleared, the next
        // lookup rebuilds the roots from the current folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Taps the "add a photo" row and picks a way. Only that row is bound: the activity is not
     * shown, as the photo rows load their image through ImageDecoder, which Robolectric's legacy
     * graphics can't run for files.
     */
    private static void choose(ReportAndSuggestionActivity activity, int way) {
        RecyclerView photos = activity.findViewById(R.id.recycleview);
        RecyclerView.Adapter adapter = photos.getAdapter();
        RecyclerView.ViewHolder add = adapter.createViewHolder(photos, 0);
        // The add row is the adapter's last position: position 0 with no photos yet, position 1
        // after one photo.
        adapter.bindViewHolder(add, adapter.getItemCount() - 1);
        add.itemView.findViewById(R.id.iv_photo).performClick();
        idle(10);
        DialogFragment ways = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("replacephotodialog");
        // way is the id of a view in the chooser dialog, either tv_take_photo or tv_select_photo.
        ways.getDialog().findViewById(way).performClick();
    }

    @Test
    public void feedbackWithAPhotoFromTheCameraAndOneFromTheAlbumIsSent() throws Exception {
        forgetFileProviderRoots();
        // Both permissions are granted up front so neither path stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ReportAndSuggestionActivity activity = Robolectric.buildActivity(ReportAndSuggestionActivity.class).create().start().resume().get();
        // Submitting with empty text only shows a toast and sends nothing.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_suggestion)).setText("The timer is great");
        // "The timer is great" has 18 characters, and the counter shows them against the 500
        // limit.
        assertEquals("18/500", ((TextView) activity.findViewById(R.id.tv_text_length)).getText().toString());

        byte[] photo = Files.readAllBytes(new File(getClass().getResource("/sample.png").toURI()).toPath());
        choose(activity, R.id.tv_take_photo);
        // The camera intent names the Uri the picture must be written to. The test writes the
        // sample bytes there as a camera app would, and the result carries no data because the
        // photo is already in that file.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        choose(activity, R.id.tv_select_photo);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver must know the picked Uri, or the activity could not open it when the
        // album result arrives.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // Two photos plus the add row give three items.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycleview)).getAdapter().getItemCount());

        activity.findViewById(R.id.tv_right).performClick();
        // The server keeps this first feedback in a folder named "1", holding content.txt and one
        // image file per photo.
        File stored = new File(server.feedbackDir().toFile(), "1");
        // The submitted dialog appears only after the upload, so the files are read only once it
        // shows.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("submittedDialog") != null);
        assertEquals(EMAIL + "\nThe timer is great", Files.readString(stored.toPath().resolve("content.txt")));
        assertTrue(new File(stored, "image1.jpg").length() > 0);
        assertTrue(new File(stored, "image2.jpg").length() > 0);
        // The activity finishes on a delay after the submitted dialog; idling 1100 ms lets that
        // delay pass.
        idle(1100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensTheEnglishPages() {
        assertEquals("http://api.prompter-app.example:8020/Teleprompter/User_Agreement.html", aboutPage(R.id.rl_user_agreement));
        assertEquals("http://api.prompter-app.example:8020/Teleprompter/Teleprompter_Privacy_Policy.html", aboutPage(R.id.rl_privacy_policy));
        assertEquals("https://www.prompter-brand.example", aboutPage(R.id.rl_web));
    }

    @Test
    @Config(qualifiers = "zh")
    public void aboutOpensTheChinesePagesInChinese() {
        // Under the zh qualifier the two app pages switch to their Chinese files; the website row
        // is not checked in this locale.
        assertEquals("http://api.prompter-app.example:8020/Teleprompter/agreement_cn.html", aboutPage(R.id.rl_user_agreement));
        assertEquals("http://api.prompter-app.example:8020/Teleprompter/Teleprompter_cn.html", aboutPage(R.id.rl_privacy_policy));
    }

    private static String aboutPage(int row) {
        // A fresh activity is built for each row, so getNextStartedActivity sees only the intent
        // started by that one tap.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(row).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("URL");
    }

    @Test
    public void cropWritesAJpegAndCancelReturnsEmpty() throws Exception {
        File source = tmp.newFile("photo.png");
        Files.write(source.toPath(), Files.readAllBytes(new File(getClass().getResource("/sample.png").toURI()).toPath()));
        File target = new File(tmp.getRoot(), "user_photo.jpg");
        // The source Uri and the output path travel as extras, and the confirmed crop is written
        // to that path.
        Intent intent = new Intent().putExtra("message_crop_image_uri", Uri.fromFile(source))
                .putExtra("message_crop_image_user_photo_path", target.getAbsolutePath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // The cropper loads the Uri with OpenGL, which Robolectric lacks: the decoded photo is
        // handed to the view as its loader would.
        ((CropImageView) crop.findViewById(R.id.cropImageView)).setImageBitmap(BitmapFactory.decodeFile(source.getAbsolutePath()));
        crop.findViewById(R.id.btn_confirm).performClick();
        // Confirm is expected to set result code 111 and finish, leaving a non-empty file at the
        // target path.
        assertEquals(111, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        assertTrue(target.length() > 0);

        // The same intent is reused for a second activity, where cancel is expected to set result
        // code 110.
        CropImageActivity cancel = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        cancel.findViewById(R.id.btn_cancel).performClick();
        assertEquals(110, shadowOf(cancel).getResultCode());
    }
}
