/*
 * Robolectric tests of the personal centre. They cover the phone screen and the tablet screen,
 * which shows a menu list and puts the selected page into R.id.framelayout. They check which
 * screen or page each entry opens, the update dot driven by the version the backend reports, the
 * cloud capacity display, profile saving through the tablet host, and photo replacement through
 * camera, album and cropper. setUp signs in and names the local user Ann. serve() swaps in a
 * server that reports a given version. Only tests annotated with the TABLET qualifiers run on the
 * large screen; the rest use the default phone configuration.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.EMAIL;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.await;
import static com.soldafen.teleprompter_x17.ui.StartAndAccountTest.dialog;
import static com.soldafen.teleprompter_x17.ui.StartAndAccountTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.fragment.AboutUsFragment;
import com.soldafen.teleprompter_x17.fragment.AccountAndSecurityFragment;
import com.soldafen.teleprompter_x17.fragment.CloudFolderServiceFragment;
import com.soldafen.teleprompter_x17.fragment.RemoteManagerFragment;
import com.soldafen.teleprompter_x17.fragment.ReportAndSuggestionFragment;
import com.soldafen.teleprompter_x17.fragment.SettingFragment;
import com.soldafen.teleprompter_x17.view.ScaleView;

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

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    private static final String TABLET = "w1280dp-h800dp-xlarge-mdpi";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = DocumentUploadTest.signedIn(tmp);
        User.getInstance().setNickName("Ann");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server serves this version from now on. */
    private void serve(String version) throws Exception {
        // The old server is stopped first; the new one reports the given version from a fresh
        // folder and gets the EMAIL account again, so the signed-in user exists on it.
        server.stop();
        server = BackendServer.start(version, tmp.newFolder().toPath());
        server.addAccount(EMAIL, "abc123");
    }

    private static PersonalCenterTabActivity tablet(int position) {
        // intent_position picks the starting menu entry; 0 opens CloudFolderServiceFragment and 5
        // the settings page.
        PersonalCenterTabActivity tab = Robolectric.buildActivity(PersonalCenterTabActivity.class, new Intent().putExtra("intent_position", position)).setup().get();
        idle(600);
        return tab;
    }

    private static Fragment page(PersonalCenterTabActivity tab) {
        // Idles first so a page change started by the last click is in place before the fragment
        // in the frame is looked up.
        idle(10);
        return tab.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    private static View menuRow(PersonalCenterTabActivity tab, int position) {
        // Reuses the tablet row helper so the menu list is measured and laid out before its view
        // holder is fetched.
        return MainTabActivityTest.row(tab.findViewById(R.id.recycleview_menu), position);
    }

    @Test
    public void eachPhoneRowOpensItsScreen() {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("Ann", ((TextView) centre.findViewById(R.id.tv_user_name)).getText().toString());
        // Rows and screens are paired by index, so both arrays must stay in the same order.
        int[] rows = {R.id.rl_user_info, R.id.ll_cloud, R.id.ll_safe_account, R.id.ll_remote_control, R.id.ll_feedback, R.id.ll_about_us, R.id.rl_setup};
        Class<?>[] screens = {PersonalDataActivity.class, CloudFolderServiceActivity.class, AccountAndSecurityActivity.class,
                RemoteManagerActivity.class, ReportAndSuggestionActivity.class, AboutUsActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            next(centre, screens[i]);
        }
    }

    @Test
    @Config(qualifiers = TABLET)
    public void eachTabletMenuPositionOpensItsPage() {
        PersonalCenterTabActivity tab = tablet(0);
        assertTrue(page(tab) instanceof CloudFolderServiceFragment);
        Class<?>[] pages = {CloudFolderServiceFragment.class, AccountAndSecurityFragment.class, RemoteManagerFragment.class,
                ReportAndSuggestionFragment.class, AboutUsFragment.class, SettingFragment.class};
        // Starts at 1 because the page for position 0 was already checked on opening.
        for (int i = 1; i < pages.length; i++) {
            menuRow(tab, i).performClick();
            assertEquals(pages[i], page(tab).getClass());
        }
    }

    @Test
    public void aNewerServedVersionMarksSettingsWhichThenOffersTheStore() throws Exception {
        serve("1.4.0");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The dot appears only after the version check answers with 1.4.0, so the test waits for
        // it.
        await(() -> centre.findViewById(R.id.iv_dot).getVisibility() == View.VISIBLE);
        centre.findViewById(R.id.rl_setup).performClick();
        Intent setting = next(centre, SettingActivity.class);
        // SettingActivity receives the served version as the VERSION_CODE extra, and its update
        // dialog then opens the store page for the package.
        assertEquals("1.4.0", setting.getStringExtra("VERSION_CODE"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        settings.findViewById(R.id.rl_version).performClick();
        dialog(settings, "appupdatedialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.soldafen.teleprompter_x17", store.getDataString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theTabletMarksSettingsOnlyForANewerVersion() throws Exception {
        PersonalCenterTabActivity same = tablet(5);
        // With the server from signedIn the reported version is 1.3.4, the dot stays gone and the
        // version row answers with a toast, so that version does not count as newer.
        await(() -> "1.3.4".equals(same.versionCode));
        assertEquals(View.GONE, menuRow(same, 5).findViewById(R.id.iv_dot).getVisibility());
        page(same).getView().findViewById(R.id.rl_version).performClick();
        assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());

        // 1.3.10 counts as newer than 1.3.4, which shows versions are compared part by part as
        // numbers; as plain strings "1.3.10" would sort before "1.3.4".
        serve("1.3.10");
        PersonalCenterTabActivity newer = tablet(5);
        await(() -> newer.hasUpdate);
        assertEquals(View.VISIBLE, menuRow(newer, 5).findViewById(R.id.iv_dot).getVisibility());
        // Switching to row 4 and back to row 5 gives a settings page created after hasUpdate
        // turned true, and that page shows rl_new_version.
        menuRow(newer, 4).performClick();
        menuRow(newer, 5).performClick();
        assertEquals(View.VISIBLE, page(newer).getView().findViewById(R.id.rl_new_version).getVisibility());
        page(newer).getView().findViewById(R.id.rl_version).performClick();
        assertTrue(dialog(newer, "appupdatedialog").isAdded());
    }

    @Test
    public void theCapacityPageShowsTheUsedSpaceAgainstTen() {
        BackendServer.Doc doc = new BackendServer.Doc();
        doc.docID = "1";
        doc.fileName = "a.txt";
        // 5 * 1024 * 1024 / 2 = 2621440 bytes = 2.50 MB against a 10 MB total, which leaves 7.50
        // MB free and a scale of 2.5 / 10 = 0.25.
        doc.fileSize = 5 * 1024 * 1024 / 2;
        server.accounts.get(EMAIL).docs.add(doc);
        CloudFolderServiceActivity phone = Robolectric.buildActivity(CloudFolderServiceActivity.class).setup().get();
        await(() -> "Used: 2.50 MB".equals(((TextView) phone.findViewById(R.id.tv_had_used_capacity)).getText().toString()));
        assertEquals("Free: 7.50 MB", ((TextView) phone.findViewById(R.id.tv_surplus_capacity)).getText().toString());
        assertEquals(0.25f, ((ScaleView) phone.findViewById(R.id.scaleview)).getScales(), 0.001f);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void onTheTabletTheCapacityIsShownAndAGuestIsSentToLogIn() {
        BackendServer.Doc doc = new BackendServer.Doc();
        doc.docID = "1";
        doc.fileName = "a.txt";
        // 1 MB of a 10 MB total gives a scale of 0.1.
        doc.fileSize = 1024 * 1024;
        server.accounts.get(EMAIL).docs.add(doc);
        PersonalCenterTabActivity tab = tablet(0);
        await(() -> "Used: 1.00 MB".equals(((TextView) tab.findViewById(R.id.tv_had_used_capacity)).getText().toString()));
        assertEquals(0.1f, ((ScaleView) tab.findViewById(R.id.scaleview)).getScales(), 0.001f);

        // After logout a new tablet screen shows the register bar, and confirming the login-first
        // dialog starts the login screen and finishes this one.
        User.getInstance().logout();
        PersonalCenterTabActivity guest = tablet(0);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.rl_bottom_register).getVisibility());
        guest.findViewById(R.id.btn_register).performClick();
        dialog(guest, "loginfirstdialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        next(guest, LoginAndRegisterActivity.class);
        assertTrue(guest.isFinishing());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theTabletProfilePageSavesThroughTheHost() {
        // The server's nickname starts equal to the local one, so the later "Annie" can only come
        // from the save.
        server.accounts.get(EMAIL).nickName = "Ann";
        PersonalCenterTabActivity tab = tablet(0);
        tab.findViewById(R.id.tv_user_name).performClick();
        ((EditText) page(tab).getView().findViewById(R.id.et_user_name)).setText("Annie");
        page(tab).getView().findViewById(R.id.rbtn_woman).performClick();
        // Leaving the profile page for menu row 4 makes the host send the edits; the new name and
        // the gender chosen by rbtn_woman then reach the server.
        menuRow(tab, 4).performClick();
        TextView name = tab.findViewById(R.id.tv_user_name);
        await(() -> "Annie".equals(name.getText().toString()));
        assertEquals("Annie", server.accounts.get(EMAIL).nickName);
        assertEquals("woman", server.accounts.get(EMAIL).gender);
        assertTrue(page(tab) instanceof AboutUsFragment);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theTabletPhotoComesFromTheCameraOrTheAlbumThroughTheCropper() throws Exception {
        PersonalPagesTest.forgetFileProviderRoots();
        // Both permissions are granted up front so neither the camera nor the album path stops at
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        byte[] photo = Files.readAllBytes(new File(getClass().getResource("/sample.png").toURI()).toPath());
        PersonalCenterTabActivity tab = tablet(0);
        // The photo is kept as user_photo.jpg in a folder named after the account's email under
        // the external cache directory.
        File saved = new File(tab.getExternalCacheDir(), EMAIL + "/user_photo.jpg");
        ImageView shown = tab.findViewById(R.id.iv_user_photo);

        tab.findViewById(R.id.iv_user_photo).performClick();
        dialog(tab, "ReplacePhotoDialog").getDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the sample bytes to the output Uri the camera intent names, as a camera app
        // would.
        try (OutputStream out = tab.getContentResolver().openOutputStream(taken)) {
            out.write(photo);
        }
        shadowOf(tab).receiveResult(camera, Activity.RESULT_OK, null);
        // ImageIO.read returns null for bytes it cannot decode, so a non-null result shows a
        // readable image was saved.
        assertNotNull(ImageIO.read(saved));
        await(() -> shows(shown, taken));

        tab.findViewById(R.id.iv_user_photo).performClick();
        dialog(tab, "ReplacePhotoDialog").getDialog().findViewById(R.id.tv_select_photo).performClick();
        Intent album = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Any content Uri will do; the test only checks that it is passed on to the cropper
        // unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(tab).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra("message_crop_image_uri"));
        assertEquals(saved.getAbsolutePath(), crop.getStringExtra("message_crop_image_user_photo_path"));
        // The test does the cropper's job by writing the photo to the save path, then returns
        // result code 111 to the tablet.
        Files.write(saved.toPath(), photo);
        shadowOf(tab).receiveResult(crop, 111, null);
        await(() -> shows(shown, Uri.fromFile(saved)));
    }

    /** Glide has put this photo into the view (legacy graphics draws no pixels to compare). */
    private static boolean shows(ImageView view, Uri photo) {
        // Glide keeps its request in this view tag. The photo counts as shown once the request is
        // complete, its text names the Uri as model, and the view holds a BitmapDrawable.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request instanceof Request && ((Request) request).isComplete()
                && request.toString().contains("[model=" + photo + ",") && view.getDrawable() instanceof BitmapDrawable;
    }
}
