/*
 * Checks cloud upload from the document list against a local backend server. setUp starts the
 * server with one account and signs that user in. It also reports a connected Wi-Fi network and
 * writes two small documents into a Work folder. The test uploads one row from its more dialog,
 * then both rows through select-all, waiting on toasts with await. It then checks that a selection
 * with a file over 4 MB is refused at once.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.row;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentUploadTest {

    static final String EMAIL = "reader@mail.example";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private File work;

    /** Starts the backend stand-in and signs a user of it in. */
    static BackendServer signedIn(TemporaryFolder tmp) throws Exception {
        BackendServer server = BackendServer.start("1.3.4", tmp.newFolder("feedback").toPath());
        server.addAccount(EMAIL, "abc123");
        // Only the email is set on the user. The server account was created under the same
        // address, and that is where the uploads are counted.
        User.getInstance().setEmail(EMAIL);
        online();
        return server;
    }

    /**
     * Puts a connected Wi-Fi network into the connectivity shadow, so any code that checks for a
     * network finds one.
     */
    static void online() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds: replies come from the server in real time. */
    static void await(BooleanSupplier condition) {
        // Runs up to 100 rounds of 50 ms of real sleep plus 50 ms of looper time, about 5 s of
        // each. The failure message names the last toast, which shows what the app reported
        // instead.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            sleep(50);
            idle(50);
        }
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = signedIn(tmp);
        File base = tmp.newFolder("user");
        User.getInstance().setBasePath(base.getAbsolutePath());
        work = new File(base, "Work");
        // Two documents, so select-all below uploads exactly 2.
        FileIOUtils.writeFileFromString(new File(work, "a.txt"), "Alpha");
        FileIOUtils.writeFileFromString(new File(work, "b.txt"), "Beta");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void oneOrTheSelectedDocumentsGoToTheCloudAndTooLargeOnesAreRefused() {
        DocumentListActivity activity = DocumentListActivityTest.open(work, 1);
        row(activity, 0).findViewById(R.id.rl_more).performClick();
        idle(10);
        DialogFragment more = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("documentmoredialog");
        more.getDialog().findViewById(R.id.tv_upload_cloud).performClick();
        // The row shows a progress bar while its upload runs and hides it once the reply arrives.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.progressbar).getVisibility());
        BackendServer.Account account = server.accounts.get(EMAIL);
        await(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, account.docs.size());
        // The server stored the document under the folder it came from.
        assertEquals("Work", account.docs.get(0).folderName);
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.progressbar).getVisibility());

        activity.findViewById(R.id.tv_right).performClick();
        activity.findViewById(R.id.iv_select_all).performClick();
        activity.findViewById(R.id.iv_upload).performClick();
        await(() -> "Uploaded: 2 documents".equals(ShadowToast.getTextOfLatestToast()));
        // One document was already stored and two were uploaded, yet the count is 2, so the row
        // uploaded earlier is not stored a second time.
        assertEquals(2, account.docs.size());

        // 4 MB plus one byte is the smallest size over the limit.
        FileIOUtils.writeFileFromBytesByStream(new File(work, "big.txt"), new byte[4 * 1024 * 1024 + 1]);
        DocumentListActivity again = DocumentListActivityTest.open(work, 1);
        again.findViewById(R.id.tv_right).performClick();
        again.findViewById(R.id.iv_select_all).performClick();
        again.findViewById(R.id.iv_upload).performClick();
        // The refusal toast is checked without await, because it comes before any request, and the
        // stored count stays at 2.
        assertEquals("A document over 4 MB cannot be uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(2, account.docs.size());
    }
}
