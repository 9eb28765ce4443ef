/*
 * Robolectric tests that drive the phone main screen of folders against a backend server set up in
 * a signed-in state, with the user's folders kept under a fresh temporary directory. setUp points
 * the shared User singleton at that directory and stores it in preferences before any activity is
 * built, so the screen lists folders from there. tearDown stops the server. Each test builds the
 * screen through open(), which waits until the folder adapter has finished loading. It then clicks
 * rows, icons and dialog buttons, and checks the files on disk, the row texts and the activities
 * started.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.list;
import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.row;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.EMAIL;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.await;
import static com.soldafen.teleprompter_x17.ui.StartAndAccountTest.dialog;
import static com.soldafen.teleprompter_x17.ui.StartAndAccountTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit deletes this folder after each test, so folders and scripts written in one test never
     * appear in the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private File base;

    @Before
    public void setUp() throws Exception {
        // The server returned here is replaced for every test and stopped in tearDown.
        server = DocumentUploadTest.signedIn(tmp);
        base = tmp.newFolder("user");
        // The base path is set on the singleton before it is stored, so the stored user already
        // holds the temporary directory.
        User.getInstance().setBasePath(base.getAbsolutePath());
        SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", User.getInstance());
        SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_blue_reminder", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Static and package-private; reads the folder name shown in the row at the given adapter
     * position.
     */
    static String nameOf(android.app.Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_folder_name)).getText().toString();
    }

    /**
     * Reads the document count text of a folder row, e.g. "1" for a folder holding one script.
     */
    static String countOf(android.app.Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_document_num)).getText().toString();
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume, so its views and adapter
        // exist when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reading rows before isLoading turns false could find the folder list still empty or
        // partly filled.
        await(() -> !folderAdapterLoading(main));
        return main;
    }

    private static boolean folderAdapterLoading(MainActivity main) {
        return ((com.soldafen.teleprompter_x17.adapter.FolderAdapter) list(main).getAdapter()).isLoading();
    }

    @Test
    public void theFirstRunMakesTheFixedFoldersAndTheDefaultScript() {
        // The base directory is new, so this open is the first run: it makes the three fixed rows
        // and Welcome.txt, which gives both All scripts and Default scripts a count of 1.
        MainActivity main = open();
        assertEquals("All scripts", nameOf(main, 0));
        assertEquals("Cloud scripts", nameOf(main, 1));
        assertEquals("Default scripts", nameOf(main, 2));
        assertEquals("1", countOf(main, 0));
        assertEquals("1", countOf(main, 2));
        assertTrue(new File(base, "Default_script_folder/Welcome.txt").exists());
        assertTrue(SharedPreferencesUtils.getBoolean("teleprompter_x17", "message_launch", false));
    }

    @Test
    public void foldersAreCreatedRenamedAndDeleted() {
        MainActivity main = open();
        main.findViewById(R.id.iv_folder_add).performClick();
        androidx.fragment.app.DialogFragment create = dialog(main, "CreateNewFolderDialog");
        ((EditText) create.getDialog().findViewById(R.id.et_name)).setText("Talks");
        create.getDialog().findViewById(R.id.tv_save).performClick();
        idle(10);
        assertTrue(new File(base, "Talks").isDirectory());
        // Four rows: the three fixed folders plus Talks at position 3.
        assertEquals(4, list(main).getAdapter().getItemCount());
        assertEquals("Talks", nameOf(main, 3));

        main.findViewById(R.id.tv_right).performClick();
        row(main, 3).findViewById(R.id.iv_more).performClick();
        dialog(main, "EditFolderDialog").getDialog().findViewById(R.id.tv_rename_folder).performClick();
        androidx.fragment.app.DialogFragment rename = dialog(main, "RenameFolderDialog");
        ((EditText) rename.getDialog().findViewById(R.id.et_name)).setText("Default_script_folder");
        rename.getDialog().findViewById(R.id.tv_save).performClick();
        assertTrue(new File(base, "Talks").isDirectory());
        ((EditText) rename.getDialog().findViewById(R.id.et_name)).setText("Speeches");
        rename.getDialog().findViewById(R.id.tv_save).performClick();
        idle(10);
        assertFalse(new File(base, "Talks").exists());
        assertEquals("Speeches", nameOf(main, 3));

        // Delete the folder only: its script goes to All documents.
        FileIOUtils.writeFileFromString(new File(base, "Speeches/Intro.txt"), "Hello");
        // Intro.txt was written after the list loaded, but deleting the folder only moves it into
        // All_documents with its text intact, and the list drops back to 3 rows.
        row(main, 3).findViewById(R.id.iv_more).performClick();
        dialog(main, "EditFolderDialog").getDialog().findViewById(R.id.tv_delete_folder).performClick();
        dialog(main, "DeleteFolderDialog").getDialog().findViewById(R.id.tv_folder_only).performClick();
        idle(10);
        assertFalse(new File(base, "Speeches").exists());
        assertEquals("Hello", FileIOUtils.readFile2String(new File(base, "All_documents/Intro.txt")));
        assertEquals(3, list(main).getAdapter().getItemCount());

        // And a folder with its scripts.
        FileIOUtils.writeFileFromString(new File(base, "Old/Draft.txt"), "Draft");
        // Old was created on disk behind the open screen, so a second activity is opened to list
        // it at position 3.
        MainActivity again = open();
        again.findViewById(R.id.tv_right).performClick();
        row(again, 3).findViewById(R.id.iv_more).performClick();
        dialog(again, "EditFolderDialog").getDialog().findViewById(R.id.tv_delete_folder).performClick();
        dialog(again, "DeleteFolderDialog").getDialog().findViewById(R.id.tv_folder_and_document).performClick();
        idle(10);
        assertFalse(new File(base, "Old").exists());
        // The folder-and-document choice removes Draft.txt instead of moving it into
        // All_documents.
        assertFalse(new File(base, "All_documents/Draft.txt").exists());
    }

    @Test
    public void theRowsAndIconsOpenTheirScreens() {
        new File(base, "Cloud_folder").mkdirs();
        MainActivity main = open();
        row(main, 2).performClick();
        Intent folder = next(main, DocumentListActivity.class);
        // Row 2 hands DocumentListActivity the Folder for Default_script_folder as a serializable
        // extra.
        assertEquals("Default_script_folder", ((Folder) folder.getSerializableExtra("intent_folder")).getFile().getName());

        row(main, 1).performClick();
        Intent cloud = next(main, CloudFolderDocumentListActivity.class);
        // The server account has no documents here, so the cloud list handed over is empty.
        assertEquals(0, ((List<CloudDocumentBrief>) cloud.getSerializableExtra("intent_cloud_document_brief")).size());

        main.findViewById(R.id.iv_search).performClick();
        next(main, RemoteManagerActivity.class);
        main.findViewById(R.id.iv_back).performClick();
        next(main, PersonalCenterActivity.class);
    }

    @Test
    public void theCloudRowCountsTheUsersCloudDocuments() {
        // The document is added to the account before open(), so the cloud count of "1" comes from
        // the server when the screen loads.
        BackendServer.Doc doc = new BackendServer.Doc();
        doc.docID = "9";
        doc.folderName = "Work";
        doc.fileName = "a.txt";
        doc.caption = "a";
        doc.content = "a";
        doc.updateTime = "2026-01-01 10:00:00";
        server.accounts.get(EMAIL).docs.add(doc);
        MainActivity main = open();
        assertEquals("1", countOf(main, 1));
    }
}
