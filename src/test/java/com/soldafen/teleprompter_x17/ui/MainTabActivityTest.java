/*
 * Robolectric tests of the tablet main screen, which shows folders, files and cloud documents in
 * separate RecyclerViews of one activity. setUp signs in, points the user at a temporary directory
 * and seeds a Work folder with alpha.txt and beta.txt. open() keeps the ActivityController in a
 * field so tearDown can take the activity through pause, stop and destroy before stopping the
 * server. Because rows only exist after layout, row() measures and lays out a list before fetching
 * a view holder. popup() clicks items in the latest PopupWindow, and newFolder fills in the
 * create-folder dialog. Tests then check disk contents, adapter counts and started intents.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.shown;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.EMAIL;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.await;
import static com.soldafen.teleprompter_x17.ui.StartAndAccountTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.DocumentRemoveToFolderDialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import server.BackendServer;

/**
 * The qualifiers give an extra-large 1280x800 dp mdpi screen, so large-screen resources are
 * picked; at mdpi one dp is one pixel, which matches the 1280 px width used in row().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
public class MainTabActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private File base;
    /**
     * Kept so tearDown can end the activity's lifecycle; it stays null when a test never calls
     * open().
     */
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = DocumentUploadTest.signedIn(tmp);
        base = tmp.newFolder("user");
        User.getInstance().setBasePath(base.getAbsolutePath());
        SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", User.getInstance());
        SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_blue_reminder", false);
        // Together with what the first run creates, these two files make the file list open with
        // three items.
        FileIOUtils.writeFileFromString(new File(base, "Work/alpha.txt"), "Alpha text");
        FileIOUtils.writeFileFromString(new File(base, "Work/beta.txt"), "Beta text");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is torn down before the server stops, while the server is still
            // available to the activity.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private MainTabActivity open() {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity tab = controller.get();
        idle(300);
        // Polls the folder adapter through folders(), which casts whatever adapter
        // recycleview_folder holds to FolderAdapter.
        await(() -> !folders(tab).isLoading());
        return tab;
    }

    private static com.soldafen.teleprompter_x17.adapter.FolderAdapter folders(MainTabActivity tab) {
        return (com.soldafen.teleprompter_x17.adapter.FolderAdapter) ((RecyclerView) tab.findViewById(R.id.recycleview_folder)).getAdapter();
    }

    static View row(RecyclerView list, int position) {
        // Robolectric does not lay the list out by itself, so without an explicit measure and
        // layout findViewHolderForAdapterPosition returns null and itemView throws a
        // NullPointerException. The 4000 px height leaves room to bind every row these tests
        // reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View folderRow(Activity tab, int position) {
        return row(tab.findViewById(R.id.recycleview_folder), position);
    }

    private static RecyclerView files(Activity tab) {
        return tab.findViewById(R.id.recycleview_file);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_document_title)).getText().toString();
    }

    /** Taps an item of the popup that the tablet shows beside a row. */
    private static void popup(int item) {
        // On the tablet a row's more button opens a PopupWindow rather than a dialog, so the item
        // is looked up in the most recent popup the application has shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle(10);
    }

    private static void newFolder(MainTabActivity tab, String name) {
        androidx.fragment.app.DialogFragment create = dialog(tab, "CreateNewFolderDialog");
        ((EditText) create.getDialog().findViewById(R.id.et_name)).setText(name);
        create.getDialog().findViewById(R.id.tv_save).performClick();
        idle(10);
    }

    @Test
    public void foldersAreOpenedCreatedRenamedAndDeletedThroughThePopups() {
        MainTabActivity tab = open();
        // Three files in the all-files view. Row 3 is Work, after the three fixed folder rows, and
        // it narrows the list to its 2 scripts.
        assertEquals(3, files(tab).getAdapter().getItemCount());
        folderRow(tab, 3).performClick();
        idle(10);
        assertEquals("Work", ((TextView) tab.findViewById(R.id.framelayout_file_list).findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals(2, files(tab).getAdapter().getItemCount());

        tab.findViewById(R.id.iv_add_folder).performClick();
        newFolder(tab, "Talks");
        assertTrue(new File(base, "Talks").isDirectory());
        // Five rows: three fixed folders plus Work and Talks.
        assertEquals(5, folders(tab).getItemCount());

        tab.findViewById(R.id.tv_edit).performClick();
        // Whether Talks sorts before or after Work is not fixed here, so the name in row 3 decides
        // between positions 3 and 4.
        int talks = "Talks".equals(((TextView) folderRow(tab, 3).findViewById(R.id.tv_folder_name)).getText().toString()) ? 3 : 4;
        folderRow(tab, talks).findViewById(R.id.iv_more).performClick();
        popup(R.id.rl_rename_folder);
        androidx.fragment.app.DialogFragment rename = dialog(tab, "RenameFolderDialog");
        ((EditText) rename.getDialog().findViewById(R.id.et_name)).setText("Speeches");
        rename.getDialog().findViewById(R.id.tv_save).performClick();
        idle(10);
        assertTrue(new File(base, "Speeches").isDirectory());
        assertFalse(new File(base, "Talks").exists());

        // After the rename, Speeches and Work may sort either way, so row 3 is checked again.
        int work = "Work".equals(((TextView) folderRow(tab, 3).findViewById(R.id.tv_folder_name)).getText().toString()) ? 3 : 4;
        folderRow(tab, work).findViewById(R.id.iv_more).performClick();
        popup(R.id.rl_delete_document);
        dialog(tab, "DeleteFolderDialog").getDialog().findViewById(R.id.tv_folder_and_document).performClick();
        idle(10);
        assertFalse(new File(base, "Work").exists());
        // Back to four rows: the fixed three plus Speeches.
        assertEquals(4, folders(tab).getItemCount());
    }

    @Test
    public void theFileListSearchesCreatesPlaysMovesAndDeletes() {
        MainTabActivity tab = open();
        ((EditText) tab.findViewById(R.id.et_search)).setText("alp");
        assertEquals(1, files(tab).getAdapter().getItemCount());
        assertEquals("alpha", title(files(tab), 0));
        row(files(tab), 0).performClick();
        Intent play = shadowOf(tab).getNextStartedActivity();
        assertEquals(DocumentPlayActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the Document with the full path of the file on disk.
        assertTrue(((Document) play.getSerializableExtra("intent_document")).getFilePath().endsWith("Work/alpha.txt"));
        ((EditText) tab.findViewById(R.id.et_search)).setText("");

        tab.findViewById(R.id.iv_add_file).performClick();
        dialog(tab, "CreateNewDocumentDialog").getDialog().findViewById(R.id.card_create_new).performClick();
        Intent create = shadowOf(tab).getNextStartedActivity();
        assertEquals(CreateNewDocumentActivity.class.getName(), create.getComponent().getClassName());
        // Creating from the all-files view targets the All_documents folder.
        assertEquals("All_documents", ((Folder) create.getSerializableExtra("intent_folder")).getFile().getName());

        // Select alpha, move it; the move dialog makes a new folder and comes back to take it.
        tab.findViewById(R.id.tv_select_document).performClick();
        // With the search cleared alpha may sit at any of the three positions, so its title
        // decides which row to tap.
        int alpha = "alpha".equals(title(files(tab), 0)) ? 0 : "alpha".equals(title(files(tab), 1)) ? 1 : 2;
        row(files(tab), alpha).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_move).getVisibility());
        tab.findViewById(R.id.iv_move).performClick();
        idle(10);
        // The move dialog's add-folder icon leads to CreateNewFolderDialog; after saving, a
        // DocumentRemoveToFolderDialog is shown again and is looked up afresh because it holds the
        // new folder list.
        shown(tab, DocumentRemoveToFolderDialog.class).getDialog().findViewById(R.id.iv_add_folder).performClick();
        newFolder(tab, "Later");
        DocumentRemoveToFolderDialog again = shown(tab, DocumentRemoveToFolderDialog.class);
        RecyclerView targets = again.getDialog().findViewById(R.id.recycleview);
        // Stays -1 if Later is missing from the targets, and row() then fails on the missing view
        // holder.
        int later = -1;
        for (int i = 0; i < targets.getAdapter().getItemCount(); i++) {
            if ("Later".equals(((TextView) row(targets, i).findViewById(R.id.tv_folder_name)).getText().toString())) later = i;
        }
        row(targets, later).performClick();
        idle(10);
        // The move keeps the file's text and removes it from Work.
        assertEquals("Alpha text", FileIOUtils.readFile2String(new File(base, "Later/alpha.txt")));
        assertFalse(new File(base, "Work/alpha.txt").exists());

        // Select all, delete.
        tab.findViewById(R.id.tv_select_document).performClick();
        tab.findViewById(R.id.tv_select_document).performClick();
        tab.findViewById(R.id.iv_add_file).performClick();
        tab.findViewById(R.id.ll_bottom_right).findViewById(R.id.iv_delete).performClick();
        dialog(tab, "DelteDocumentDialog").getDialog().findViewById(R.id.tv_delete_document).performClick();
        idle(10);
        // After deleting all files, the list is empty and beta.txt is gone from disk.
        assertEquals(0, files(tab).getAdapter().getItemCount());
        assertFalse(new File(base, "Work/beta.txt").exists());
    }

    /**
     * Adds a cloud document in the Work folder to the signed-in account. It uses the name as
     * caption, name plus .txt as file name and "Text of " plus the name as content, and returns
     * it.
     */
    private BackendServer.Doc cloud(String id, String name) {
        BackendServer.Doc doc = new BackendServer.Doc();
        doc.docID = id;
        doc.folderName = "Work";
        doc.fileName = name + ".txt";
        doc.caption = name;
        doc.content = "Text of " + name;
        doc.updateTime = "2026-01-01 10:00:00";
        server.accounts.get(EMAIL).docs.add(doc);
        return doc;
    }

    @Test
    public void theCloudPaneListsDownloadsDeletesAndRefreshes() throws Exception {
        cloud("1", "Talk");
        MainTabActivity tab = open();
        // Row 1 of the folder list is the cloud row, which fills recycleview_cloud with the
        // account's documents.
        folderRow(tab, 1).performClick();
        idle(10);
        RecyclerView list = tab.findViewById(R.id.recycleview_cloud);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Talk", title(list, 0));

        row(list, 0).findViewById(R.id.rl_download).performClick();
        // The download finishes off the main thread, so the test waits for the "Downloaded" toast
        // before reading the file.
        await(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Downloads land in All_documents under the document's file name, e.g. Talk.txt.
        assertEquals("Text of Talk", FileIOUtils.readFile2String(new File(base, "All_documents/Talk.txt")));

        row(list, 0).findViewById(R.id.rl_more).performClick();
        popup(R.id.rl_delete_document);
        dialog(tab, "deleteclouddocumentdialog").getDialog().findViewById(R.id.tv_delete_document).performClick();
        // Waits for both sides: the document gone from the server and the row gone from the pane.
        await(() -> server.accounts.get(EMAIL).docs.isEmpty() && list.getAdapter().getItemCount() == 0);
        await(() -> tab.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        // Once the progress bar is gone, the cloud row's count shows 0.
        assertEquals("0", ((TextView) folderRow(tab, 1).findViewById(R.id.tv_document_num)).getText().toString());

        // Added after the pane loaded, so this document only shows after the pull-to-refresh.
        cloud("2", "News");
        CloudFolderDocumentListActivityTest.pull(tab);
        await(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void filesAreImportedFromThePickerAndOverWlan() throws Exception {
        MainTabActivity tab = open();
        tab.findViewById(R.id.iv_add_file).performClick();
        dialog(tab, "CreateNewDocumentDialog").getDialog().findViewById(R.id.card_import_local).performClick();
        DocumentImportTest.answerPicker(tab, "notes.txt", "Plain notes".getBytes(StandardCharsets.UTF_8));
        // The picked bytes are saved under All_documents with the picked name, and the list grows
        // from 3 to 4.
        assertEquals("Plain notes", FileIOUtils.readFile2String(new File(base, "All_documents/notes.txt")));
        assertEquals(4, files(tab).getAdapter().getItemCount());

        // Wi-Fi is switched on before the WLAN import dialog opens; the upload happens between the
        // two tv_next clicks.
        WlanImportTest.wifi(true);
        tab.findViewById(R.id.iv_add_file).performClick();
        dialog(tab, "CreateNewDocumentDialog").getDialog().findViewById(R.id.card_import_new).performClick();
        androidx.fragment.app.DialogFragment wlan = dialog(tab, "importExternalDocumentDialog");
        wlan.getDialog().findViewById(R.id.tv_next).performClick();
        WlanImportTest.upload("speech.txt", "Hello over Wi-Fi");
        wlan.getDialog().findViewById(R.id.tv_next).performClick();
        File speech = new File(base, "All_documents/speech.txt");
        DocumentImportTest.awaitFile(speech);
        assertEquals("Hello over Wi-Fi", FileIOUtils.readFile2String(speech));
        // The second import brings the list to five items.
        assertEquals(5, files(tab).getAdapter().getItemCount());
    }
}
