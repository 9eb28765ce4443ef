/*
 * Checks the document list, search, delete and move screens against real files under a temporary
 * user base folder. Setup creates four top-level folders. It writes text files with fixed
 * modification times into "Work" and "Home", plus a PNG that must never count as a document. Each
 * test opens screens through Robolectric and drives them by clicking views and dialog buttons.
 * Shared helpers, also used by the other test classes, lay out a list so its rows exist, read a
 * row's title and find a shown dialog by class. Assertions read back files on disk, bold marks in
 * shared preferences and the application's first-line map.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.MovedCompletedDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.IndexRange;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * User base folder of the current test, set in setUp and used by write to resolve relative
     * paths.
     */
    File base;

    @Before
    public void setUp() throws Exception {
        base = tmp.newFolder("user");
        User.getInstance().setBasePath(base.getAbsolutePath());
        // Creates these four top-level folders empty. "Work" only appears once write creates it as
        // a parent.
        for (String name : new String[]{"All_documents", "Cloud_folder", "Default_script_folder", "Home"}) {
            new File(base, name).mkdirs();
        }
        write("Work/a.txt", "Alpha first line\nmore", 3000);
        write("Work/b.txt", "Beta", 2000);
        write("Work/picture.png", "not a document", 2500);
        write("Home/c.txt", "Gamma", 1000);
    }

    /**
     * Writes text to a path under base and sets its modified time in epoch milliseconds, which
     * fixes the list order. The times are a 3000, picture 2500, b 2000 and Home/c 1000.
     */
    File write(String path, String text, long modified) {
        File file = new File(base, path);
        FileIOUtils.writeFileFromString(file, text);
        file.setLastModified(modified);
        return file;
    }

    static DocumentListActivity open(File folder, int position) {
        // The folder goes in as "intent_folder" and the position as "intent_position". Tests pass
        // 0 for All_documents and 1 for other folders.
        Intent intent = new Intent().putExtra("intent_folder", new Folder(folder, 0, false)).putExtra("intent_position", position);
        DocumentListActivity activity = Robolectric.buildActivity(DocumentListActivity.class, intent).setup().get();
        // Runs queued work so the list is loaded before any caller reads it.
        idle(500);
        return activity;
    }

    static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recycleview);
    }

    static View row(android.app.Activity activity, int position) {
        RecyclerView list = list(activity);
        // A RecyclerView only creates view holders during layout, so the list is measured and laid
        // out at 1080 by 4000 pixels before a holder is looked up. That height is enough for every
        // row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog of this class that the activity shows (some are shown in a way that loses their tag). */
    static <T extends DialogFragment> T shown(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of that class, or null when none is shown.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    static String titleOf(android.app.Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_document_title)).getText().toString();
    }

    @Test
    public void aFolderListsItsTextDocumentsNewestFirstAndAllDocumentsListsEveryFolder() {
        DocumentListActivity work = open(new File(base, "Work"), 1);
        // Lists two documents: the PNG is left out, and "a" (modified at 3000) comes before "b"
        // (2000).
        assertEquals(2, list(work).getAdapter().getItemCount());
        assertEquals("a", titleOf(work, 0));
        assertTrue(((TextView) row(work, 0).findViewById(R.id.tv_document_content)).getText().toString().startsWith("Alpha first line"));
        assertEquals("b", titleOf(work, 1));

        DocumentListActivity all = open(new File(base, "All_documents"), 0);
        // Opened with position 0, All_documents lists a, b and c from every folder. c comes last
        // as the oldest, and its row shows its folder name.
        assertEquals(3, list(all).getAdapter().getItemCount());
        assertEquals("c", titleOf(all, 2));
        assertEquals("Home", ((TextView) row(all, 2).findViewById(R.id.tv_folder_name)).getText().toString());

        // Tapping a row outside selection mode starts the player on that file.
        row(work, 1).performClick();
        Intent play = shadowOf(work).getNextStartedActivity();
        assertEquals(DocumentPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(base, "Work/b.txt").getAbsolutePath(), ((Document) play.getSerializableExtra("intent_document")).getFilePath());
    }

    @Test
    public void searchFindsByNameInTheFolderOrEverywhereFromAllDocuments() {
        DocumentListActivity work = open(new File(base, "Work"), 1);
        work.findViewById(R.id.iv_search).performClick();
        Intent intent = shadowOf(work).getNextStartedActivity();
        DocumentSearchActivity search = Robolectric.buildActivity(DocumentSearchActivity.class, intent).setup().get();
        // An empty query lists nothing.
        assertEquals(0, list(search).getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.et_search)).setText("a");
        // Within a folder, the results follow the text as it is set, without pressing search.
        assertEquals(1, list(search).getAdapter().getItemCount());
        assertEquals("a", titleOf(search, 0));
        ((EditText) search.findViewById(R.id.et_search)).setText("c");
        // "c" finds nothing here because c.txt is in Home, outside the searched folder.
        assertEquals(0, list(search).getAdapter().getItemCount());

        Intent everywhere = new Intent().putExtra("intent_search_folder", new Folder(new File(base, "All_documents"), 0, false));
        DocumentSearchActivity all = Robolectric.buildActivity(DocumentSearchActivity.class, everywhere).setup().get();
        ((EditText) all.findViewById(R.id.et_search)).setText("c");
        // Searching from All_documents covers every folder; here the search button is pressed and
        // the count text reads "1 documents found".
        all.findViewById(R.id.tv_search).performClick();
        assertEquals(1, list(all).getAdapter().getItemCount());
        assertEquals("c", titleOf(all, 0));
        assertEquals("1 documents found", ((TextView) all.findViewById(R.id.tv_has_find)).getText().toString());
    }

    @Test
    public void deletingOneOrTheSelectedDocumentsRemovesFilesMarksAndPreviews() {
        File a = new File(base, "Work/a.txt"), b = new File(base, "Work/b.txt");
        SharedPreferencesUtils.setBoldMarks("teleprompter_x17", a.getAbsolutePath(), new ArrayList<>(List.of(new IndexRange(0, 2))));
        DocumentListActivity work = open(new File(base, "Work"), 1);
        // Opening the list fills the application's first-line map for each document, keyed by
        // absolute path.
        assertTrue(MyApplication.getInstance().firstLineMap.containsKey(a.getAbsolutePath()));

        // One, through its "more" menu.
        row(work, 0).findViewById(R.id.rl_more).performClick();
        idle(10);
        DialogFragment more = (DialogFragment) work.getSupportFragmentManager().findFragmentByTag("documentmoredialog");
        more.getDialog().findViewById(R.id.tv_delete).performClick();
        idle(10);
        DialogFragment confirm = (DialogFragment) work.getSupportFragmentManager().findFragmentByTag("DeleteDocumentDialo");
        // Confirming removes the file, its bold marks and its first-line entry, and the list drops
        // to one row.
        confirm.getDialog().findViewById(R.id.tv_delete_document).performClick();
        idle(10);
        assertFalse(a.exists());
        assertTrue(SharedPreferencesUtils.getBoldMarks("teleprompter_x17", a.getAbsolutePath()).isEmpty());
        assertFalse(MyApplication.getInstance().firstLineMap.containsKey(a.getAbsolutePath()));
        assertEquals(1, list(work).getAdapter().getItemCount());

        // The rest, selected with "all".
        write("Work/d.txt", "Delta", 500);
        DocumentListActivity again = open(new File(base, "Work"), 1);
        // The right-hand title button turns on selection mode and shows the bottom bar, whose
        // select-all and delete buttons are used next.
        again.findViewById(R.id.tv_right).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_bottom_util).getVisibility());
        again.findViewById(R.id.iv_select_all).performClick();
        again.findViewById(R.id.iv_select_delete).performClick();
        idle(10);
        confirm = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("DelteDocumentDialog");
        confirm.getDialog().findViewById(R.id.tv_delete_document).performClick();
        idle(10);
        assertFalse(b.exists());
        assertFalse(new File(base, "Work/d.txt").exists());
        // The PNG was never listed, so select-all and delete leave it on disk.
        assertTrue(new File(base, "Work/picture.png").exists());
        assertEquals(0, list(again).getAdapter().getItemCount());

        // Turned while it asks: the rebuilt screen closes the question and keeps the documents.
        write("Work/e.txt", "Echo", 600);
        // Builds a fresh screen on the same intent and brings it to the delete question. It is
        // then recreated as a rotation would do, after which the question is no longer shown and
        // no file is deleted.
        ActivityController<DocumentListActivity> turned = Robolectric.buildActivity(DocumentListActivity.class, again.getIntent()).setup();
        idle(500);
        turned.get().findViewById(R.id.tv_right).performClick();
        turned.get().findViewById(R.id.iv_select_all).performClick();
        turned.get().findViewById(R.id.iv_select_delete).performClick();
        idle(10);
        turned.recreate();
        idle(10);
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("DelteDocumentDialog"));
        assertTrue(new File(base, "Work/e.txt").exists());
    }

    @Test
    public void movingGoesThroughTheFolderChoiceAndAsksOnANameClash() {
        write("Home/a.txt", "Another alpha", 1500);
        DocumentListActivity work = open(new File(base, "Work"), 1);
        work.findViewById(R.id.tv_right).performClick();
        // In selection mode a tap selects a row instead of playing it; rows 0 and 1 are a and b.
        row(work, 0).performClick();
        row(work, 1).performClick();
        work.findViewById(R.id.iv_remove_to).performClick();
        Intent intent = shadowOf(work).getNextStartedActivity();
        assertEquals(ChooseFolderActivity.class.getName(), intent.getComponent().getClassName());

        ChooseFolderActivity choose = Robolectric.buildActivity(ChooseFolderActivity.class, intent).setup().get();
        // Several files are summed up as the first file name followed by "and others".
        assertEquals("a.txt and others", ((TextView) choose.findViewById(R.id.tv_files_name)).getText().toString());
        // All documents, Default scripts, then the others: no cloud folder.
        assertEquals(4, list(choose).getAdapter().getItemCount());
        // Rows are found by folder name rather than by a fixed index.
        int home = -1;
        for (int i = 0; i < 4; i++) {
            if ("Home".equals(((TextView) row(choose, i).findViewById(R.id.tv_folder_name)).getText().toString())) home = i;
        }
        row(choose, home).performClick();
        idle(10);
        DialogFragment clash = (DialogFragment) choose.getSupportFragmentManager().findFragmentByTag("removerepeateddialog");
        // "a.txt" already exists in Home. Keeping both stores the moved file as "a(1).txt" beside
        // it, while b moves without a question.
        clash.getDialog().findViewById(R.id.tv_save_two).performClick();
        idle(10);
        assertEquals("Alpha first line\nmore", FileIOUtils.readFile2String(new File(base, "Home/a(1).txt")));
        assertEquals("Another alpha", FileIOUtils.readFile2String(new File(base, "Home/a.txt")));
        assertTrue(new File(base, "Home/b.txt").exists());
        assertFalse(new File(base, "Work/a.txt").exists());
        // After the move the chooser sets result code 103 and shows a completion dialog, whose
        // confirm button finishes it.
        assertEquals(103, shadowOf(choose).getResultCode());
        idle(10);
        DialogFragment moved = shown(choose, MovedCompletedDialog.class);
        moved.getDialog().findViewById(R.id.tv_to_confirm).performClick();
        assertTrue(choose.isFinishing());

        // Overwrite, into a folder made from the same screen.
        write("Work/e.txt", "Echo", 900);
        // The chooser can also be started directly with a list of documents under
        // "intent_choose_folder" and the source folder under "intent_folder".
        List<Document> one = new ArrayList<>(List.of(new Document(new File(base, "Work/e.txt").getAbsolutePath(), true)));
        Intent second = new Intent().putExtra("intent_choose_folder", (java.io.Serializable) one).putExtra("intent_folder", new Folder(new File(base, "Work"), 0, false));
        ChooseFolderActivity choose2 = Robolectric.buildActivity(ChooseFolderActivity.class, second).setup().get();
        choose2.findViewById(R.id.iv_add_folder).performClick();
        idle(10);
        DialogFragment create = (DialogFragment) choose2.getSupportFragmentManager().findFragmentByTag("createnewfolderdialog");
        ((EditText) create.getDialog().findViewById(R.id.et_name)).setText("Talks");
        create.getDialog().findViewById(R.id.tv_save).performClick();
        idle(10);
        // The new folder is made under base and added to the chooser's list, which now has five
        // rows.
        assertTrue(new File(base, "Talks").isDirectory());
        assertEquals(5, list(choose2).getAdapter().getItemCount());
        // Written after the list was built, so the clash only appears when the move runs.
        write("Talks/e.txt", "Old echo", 800);
        int talks = -1;
        for (int i = 0; i < 5; i++) {
            if ("Talks".equals(((TextView) row(choose2, i).findViewById(R.id.tv_folder_name)).getText().toString())) talks = i;
        }
        row(choose2, talks).performClick();
        idle(10);
        clash = (DialogFragment) choose2.getSupportFragmentManager().findFragmentByTag("removerepeateddialog");
        // Overwriting replaces the old file with the moved text and leaves a single file in Talks.
        clash.getDialog().findViewById(R.id.tv_cover).performClick();
        assertEquals("Echo", FileIOUtils.readFile2String(new File(base, "Talks/e.txt")));
        assertEquals(1, new File(base, "Talks").list().length);

        ChooseFolderActivity back = Robolectric.buildActivity(ChooseFolderActivity.class, second).setup().get();
        // Leaving the chooser with back, without choosing a folder, sets result code 104.
        back.onBackPressed();
        assertEquals(104, shadowOf(back).getResultCode());
    }
}
