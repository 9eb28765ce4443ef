package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class WlanImportTest {

    /**
     * JUnit gives each test a fresh directory and removes it afterwards, so documents from one
     * test do not reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File work;
    private ActivityController<DocumentListActivity> controller;
    /**
     * Static so that the static upload helper can use the same client as the instance helpers.
     */
    private static final OkHttpClient http = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        File base = tmp.newFolder("user");
        // User is a singleton, so its base path is replaced before the activity is built; the Work
        // folder handed to the activity is created beneath it.
        User.getInstance().setBasePath(base.getAbsolutePath());
        work = new File(base, "Work");
        work.mkdirs();
        Intent intent = new Intent().putExtra("intent_folder", new Folder(work, 0, false)).putExtra("intent_position", 1);
        controller = Robolectric.buildActivity(DocumentListActivity.class, intent).setup();
        idle(500);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the activity is taken through the rest of its
        // lifecycle after each test.
        controller.pause().stop().destroy();
    }

    /**
     * Fakes the network. The active network is reported as connected Wi-Fi when on is true and as
     * connected mobile data otherwise. The Wi-Fi connection info is given the loopback address,
     * the host the import test expects to see in the shown URL.
     */
    static void wifi(boolean on) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments after the type are subtype 0, available true and the connected state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager.getConnectionInfo()).setInetAddress(InetAddress.getLoopbackAddress());
    }

    /**
     * Clicks the add icon, looks up the menu dialog by its tag and clicks the given card in it.
     * DialogFragment.show commits its transaction asynchronously, so the lookup only works after
     * the idle call that follows the first click.
     */
    private void menu(int card) {
        controller.get().findViewById(R.id.iv_file_add).performClick();
        idle(10);
        DialogFragment menu = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("CreateNewDocumentDialog");
        menu.getDialog().findViewById(card).performClick();
        idle(10);
    }

    /**
     * Blocking GET against the local server that returns the body as text. try-with-resources
     * closes the response, and a connection failure throws and fails the test.
     */
    private String get(String path) throws Exception {
        try (Response response = http.newCall(new Request.Builder().url("http://127.0.0.1:8080" + path).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Posts one plain-text file as the multipart form field "files[]", the field name the import
     * test finds on the served page. Anything but HTTP 200 fails the test.
     */
    static void upload(String name, String text) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files[]", name, RequestBody.create(text, MediaType.get("text/plain"))).build();
        try (Response response = http.newCall(new Request.Builder().url("http://127.0.0.1:8080/upload").post(body).build()).execute()) {
            assertEquals(200, response.code());
        }
        // Gives the app time to handle the upload before the caller inspects the dialog or the
        // cache folder.
        idle(100);
    }

    /**
     * Returns null when the import dialog is not shown, so a wrong flow shows up as a
     * NullPointerException in the test.
     */
    private DialogFragment importDialog() {
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("importExternalDocumentDialog");
    }

    @Test
    public void withoutWifiTheSettingsAreOffered() throws Exception {
        // With mobile data reported instead of Wi-Fi, the import card is expected to lead to the
        // dialog tagged nowifidialog rather than the import dialog.
        wifi(false);
        menu(R.id.card_import_new);
        DialogFragment noWifi = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("nowifidialog");
        noWifi.getDialog().findViewById(R.id.tv_to_setting).performClick();
        // getNextStartedActivity hands back the earliest started intent not yet taken and removes
        // it from the shadow's queue.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void filesUploadedFromABrowserAreImportedOnConfirm() throws Exception {
        wifi(true);
        menu(R.id.card_import_new);
        DialogFragment dialog = importDialog();
        String shown = ((TextView) dialog.getDialog().findViewById(R.id.tv_url)).getText().toString();
        // The shown text is passed as the assertion message, so a failure prints what the dialog
        // actually displayed.
        assertTrue(shown, shown.contains("127.0.0.1:8080"));
        // Both tests that upload click tv_next once before sending anything to the server; this
        // test clicks it a second time to confirm.
        dialog.getDialog().findViewById(R.id.tv_next).performClick();

        String page = get("/");
        // The root page must carry the expected title and a form field named files[], which upload
        // posts to.
        assertTrue(page.contains("<title>Soldafen</title>") && page.contains("files[]"));
        upload("speech.txt", "Hello over Wi-Fi");
        RecyclerView received = dialog.getDialog().findViewById(R.id.recycleview);
        // After one upload, the dialog's list holds exactly one received file.
        assertEquals(1, received.getAdapter().getItemCount());
        assertTrue(get("/list?path=/").contains("speech.txt"));
        // A path that names no uploaded file comes back in the page with its < and > written as
        // &lt; and &gt;.
        assertTrue(get("/old<draft>.txt").contains("/old&lt;draft&gt;.txt"));

        // The second click on tv_next confirms the import of everything received so far.
        dialog.getDialog().findViewById(R.id.tv_next).performClick();
        // The copy has not finished when the click returns. The loop waits up to 40 rounds of 50
        // ms sleep plus 50 ms idle, about 4 s, for speech.txt to appear in Work.
        for (int i = 0; i < 40 && !new File(work, "speech.txt").exists(); i++) {
            sleep(50);
            idle(50);
        }
        // Extra idle time so the document list can refresh before its item count is read.
        idle(500);
        assertEquals("Hello over Wi-Fi", FileIOUtils.readFile2String(new File(work, "speech.txt")));
        assertEquals(1, DocumentListActivityTest.list(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void cancellingEmptiesTheReceivedFiles() throws Exception {
        wifi(true);
        menu(R.id.card_import_new);
        DialogFragment dialog = importDialog();
        dialog.getDialog().findViewById(R.id.tv_next).performClick();
        upload("draft.txt", "Not wanted");
        // The received files wait in teleprompter_x17/temp under the activity's external cache
        // directory.
        File temp = new File(controller.get().getExternalCacheDir(), "teleprompter_x17/temp");
        // Exactly one entry, the uploaded draft.txt, waits there before any confirmation.
        assertEquals(1, temp.list().length);
        dialog.getDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancelling must empty the temp folder, and the file must not reach Work.
        assertEquals(0, temp.list().length);
        assertFalse(new File(work, "draft.txt").exists());
    }

    @Test
    public void importFromTheCloudCopiesTheHelpAddress() {
        // wifi is not called here: this test expects the cloud card to open its help dialog
        // whatever the network state.
        menu(R.id.card_import_cloud);
        DialogFragment help = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("importcloudadddialog");
        help.getDialog().findViewById(R.id.tv_go_to).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the scheme prefix of the copied address is checked, and the address is printed on
        // failure.
        assertTrue(copied, copied.startsWith("http"));
    }
}
