/*
 * Exercises the cloud document list against a BackendServer from DocumentUploadTest.signedIn:
 * documents are written locally, uploaded through CustomUtils, and the activity is opened with the
 * briefs the app itself fetched. Each test checks both the screen and the server's account,
 * waiting on conditions with await. The tests cover listing and refresh, downloads with name
 * clashes, single and bulk deletion, offline and retry, and the storage quota.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.list;
import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.row;
import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.titleOf;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.EMAIL;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CloudFolderDocumentListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private File base;

    @Before
    public void setUp() throws Exception {
        // A fresh signed-in server for each test, stopped in tearDown, so account contents never
        // carry over between tests.
        server = DocumentUploadTest.signedIn(tmp);
        base = tmp.newFolder("user");
        // Local files live in a new temporary folder; All_documents is where the download tests
        // expect files to land.
        User.getInstance().setBasePath(base.getAbsolutePath());
        new File(base, "All_documents").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Uploads local documents through the app's own upload. */
    private void upload(String... names) {
        Context context = RuntimeEnvironment.getApplication();
        List<Document> documents = new ArrayList<>();
        for (String name : names) {
            // upload("Talk") writes Work/Talk.txt holding "Text of Talk".
            File file = new File(base, "Work/" + name + ".txt");
            FileIOUtils.writeFileFromString(file, "Text of " + name);
            documents.add(new Document(file.getAbsolutePath(), false));
        }
        // The count taken before uploading lets the wait require exactly one new server document
        // per name.
        int before = server.accounts.get(EMAIL).docs.size();
        CustomUtils.uploadDocuments(context, documents);
        await(() -> server.accounts.get(EMAIL).docs.size() == before + names.length);
    }

    /** The cloud list as the main screen opens it, with the briefs it fetched. */
    private CloudFolderDocumentListActivity open() {
        List<ArrayList<CloudDocumentBrief>> fetched = new ArrayList<>();
        // The callback collects each list fetched; the first one becomes the intent extra the
        // activity reads.
        CustomUtils.setCloudDataCallback(fetched::add);
        CustomUtils.getCloudDocumentsCaption(RuntimeEnvironment.getApplication());
        await(() -> !fetched.isEmpty());
        Intent intent = new Intent().putExtra("intent_cloud_document_brief", fetched.get(0));
        CloudFolderDocumentListActivity activity = Robolectric.buildActivity(CloudFolderDocumentListActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /** A pull on the list: the layout hands it to its refresh listener. */
    static void pull(android.app.Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        // The refresh listener is only reachable through the private field; calling onRefresh
        // directly stands in for a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> !swipe.isRefreshing());
    }

    @Test
    public void theListShowsTheCloudDocumentsAndRefreshesOnAPull() throws Exception {
        upload("Talk");
        CloudFolderDocumentListActivity activity = open();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Talk", titleOf(activity, 0));
        assertEquals("Text of Talk", ((TextView) row(activity, 0).findViewById(R.id.tv_document_content)).getText().toString());
        // The date line must begin with a yyyy-MM-dd date.
        assertTrue(((TextView) row(activity, 0).findViewById(R.id.tv_document_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d.*"));

        // The new upload appears only after the pull reloads the list.
        upload("News");
        pull(activity);
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void downloadsLandInAllDocumentsWithANumberOnAClash() {
        upload("Talk", "News");
        // A local Talk.txt already exists, so the download must not overwrite it.
        FileIOUtils.writeFileFromString(new File(base, "All_documents/Talk.txt"), "Local talk");
        CloudFolderDocumentListActivity activity = open();
        // The row is found by its title, as the test does not rely on the list's order.
        int talk = "Talk".equals(titleOf(activity, 0)) ? 0 : 1;
        row(activity, talk).findViewById(R.id.rl_download).performClick();
        await(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The first clash gets "(1)"; the bulk download below gets "(2)" because Talk.txt and
        // Talk(1).txt both exist, while News has no clash and keeps its name.
        assertEquals("Text of Talk", FileIOUtils.readFile2String(new File(base, "All_documents/Talk(1).txt")));
        assertEquals("Local talk", FileIOUtils.readFile2String(new File(base, "All_documents/Talk.txt")));
        assertEquals(View.GONE, row(activity, talk).findViewById(R.id.progressbar).getVisibility());

        activity.findViewById(R.id.tv_right).performClick();
        activity.findViewById(R.id.iv_select_all).performClick();
        activity.findViewById(R.id.rl_bottom_util).findViewById(R.id.iv_download).performClick();
        await(() -> "Downloaded: 2 documents".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Text of Talk", FileIOUtils.readFile2String(new File(base, "All_documents/Talk(2).txt")));
        assertEquals("Text of News", FileIOUtils.readFile2String(new File(base, "All_documents/News.txt")));
    }

    @Test
    public void deletingOneOrTheSelectedRemovesThemFromTheListAndTheServer() {
        upload("Talk", "News", "Memo");
        CloudFolderDocumentListActivity activity = open();
        String first = titleOf(activity, 0);
        row(activity, 0).findViewById(R.id.rl_more).performClick();
        idle(10);
        DialogFragment more = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("documentMoreDialog");
        // The more dialog on a cloud document hides the upload action.
        assertEquals(View.GONE, more.getDialog().findViewById(R.id.tv_upload_cloud).getVisibility());
        more.getDialog().findViewById(R.id.tv_delete).performClick();
        idle(10);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteCloudDocumentDialog");
        confirm.getDialog().findViewById(R.id.tv_delete_document).performClick();
        await(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(2, server.accounts.get(EMAIL).docs.size());
        for (BackendServer.Doc doc : server.accounts.get(EMAIL).docs) {
            // The document deleted from the first row is no longer on the server.
            assertFalse(doc.fileName.equals(first + ".txt"));
        }
        activity.findViewById(R.id.tv_right).performClick();
        activity.findViewById(R.id.iv_select_all).performClick();
        activity.findViewById(R.id.iv_select_delete).performClick();
        idle(10);
        confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteCloudDocumentDialog");
        confirm.getDialog().findViewById(R.id.tv_delete_document).performClick();
        await(() -> server.accounts.get(EMAIL).docs.isEmpty() && list(activity).getAdapter().getItemCount() == 0);
        // Select mode is left, with only the list's own spacing.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_bottom_util).getVisibility());
        assertEquals(1, list(activity).getItemDecorationCount());
    }

    @Test
    public void offlineShowsTheNoNetworkPanelAndRetryReloads() throws Exception {
        upload("Talk");
        CloudFolderDocumentListActivity activity = open();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline on the next pull.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pull(activity);
        idle(1100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_network).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeLayout).getVisibility());

        // The network comes back and News is uploaded meanwhile, so the retry must show two
        // documents.
        DocumentUploadTest.online();
        upload("News");
        activity.findViewById(R.id.btn_retry).performClick();
        await(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_network).getVisibility());
    }

    @Test
    public void pastTheQuotaTheServerRefusesAnUpload() {
        // 3 MB each: the fourth would pass the 10 MB the app shows.
        for (int i = 0; i < 4; i++) {
            // Four zero-filled 3 MB files on the local Work folder.
            FileIOUtils.writeFileFromBytesByStream(new File(base, "Work/big" + i + ".txt"), new byte[3 * 1024 * 1024]);
        }
        DocumentListActivity work = DocumentListActivityTest.open(new File(base, "Work"), 1);
        for (int i = 0; i < 4; i++) {
            row(work, i).findViewById(R.id.rl_more).performClick();
            idle(10);
            // This screen's dialog tag is all lower case, unlike the cloud screen's.
            DialogFragment more = (DialogFragment) work.getSupportFragmentManager().findFragmentByTag("documentmoredialog");
            more.getDialog().findViewById(R.id.tv_upload_cloud).performClick();
            // The server count goes 1, 2, 3, then stays at 3 when the fourth is refused; the wait
            // after the loop then looks for the refusal's toast.
            int expected = Math.min(i + 1, 3);
            await(() -> server.accounts.get(EMAIL).docs.size() == expected && ShadowToast.shownToastCount() > expected - 1);
        }
        await(() -> "Not enough cloud storage".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.accounts.get(EMAIL).docs.size());
    }
}
