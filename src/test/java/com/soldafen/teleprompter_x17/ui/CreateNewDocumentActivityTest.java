/*
 * Drives the screen for writing a new document through Robolectric. Each test starts the screen on
 * a folder passed in the intent and fills its title and body fields. The tests check four things.
 * Saving writes the trimmed body to "<title>.txt" in that folder and numbers a name that is
 * already taken. An untitled document is named from its body, and blank fields write nothing. A
 * folder that cannot be written leads to a dialog that lets the user give up.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.Folder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateNewDocumentActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps the directory in a Folder under the "intent_folder" extra and runs the activity
     * through setup, so it is created, started and resumed before any field is touched.
     */
    private static CreateNewDocumentActivity open(File folder) {
        Intent intent = new Intent().putExtra("intent_folder", new Folder(folder, 0, false));
        return Robolectric.buildActivity(CreateNewDocumentActivity.class, intent).setup().get();
    }

    private static void type(CreateNewDocumentActivity activity, String title, String text) {
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
    }

    @Test
    public void savesTheTitleAndTextAsATxtFileAndNumbersAClash() throws Exception {
        File folder = tmp.newFolder("Work");
        CreateNewDocumentActivity activity = open(folder);
        // The save button stays hidden until a field has text; the checks on either side of the
        // typing pin both states.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_right).getVisibility());
        type(activity, "Plan", "  Step one.  ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_right).getVisibility());
        activity.findViewById(R.id.tv_right).performClick();
        idle(10);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("savedocumentsucdialog"));
        // The body was typed with two spaces on each side, so this checks that it is stored
        // trimmed.
        assertEquals("Step one.", FileIOUtils.readFile2String(new File(folder, "Plan.txt")));
        idle(1000);

        // "Plan.txt" now exists, so saving the same title from a second screen takes the next free
        // name, "Plan(1).txt". Leaving with back saves the text and sets result code 105.
        CreateNewDocumentActivity second = open(folder);
        type(second, "Plan", "Step two.");
        second.onBackPressed();
        assertEquals(105, shadowOf(second).getResultCode());
        assertEquals("Step two.", FileIOUtils.readFile2String(new File(folder, "Plan(1).txt")));
    }

    @Test
    public void previewSavesAndPlays() throws Exception {
        File folder = tmp.newFolder("Work");
        CreateNewDocumentActivity activity = open(folder);
        type(activity, "", "Only a body here");
        activity.findViewById(R.id.iv_preview).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentPlayActivity.class.getName(), play.getComponent().getClassName());
        File saved = new File(((Document) play.getSerializableExtra("intent_document")).getFilePath());
        // With an empty title the file is named from the start of the body, here "Only " from
        // "Only a body here".
        assertEquals(new File(folder, "Only .txt"), saved);
        assertEquals("Only a body here", FileIOUtils.readFile2String(saved));
    }

    @Test
    public void backWithNothingTypedWritesNoFile() throws Exception {
        File folder = tmp.newFolder("Work");
        CreateNewDocumentActivity activity = open(folder);
        // A title of only spaces counts as empty, so back saves nothing, the folder stays empty
        // and the result code is 106.
        type(activity, "  ", "");
        activity.onBackPressed();
        assertEquals(106, shadowOf(activity).getResultCode());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void aFailedSaveOffersToGiveUp() throws Exception {
        File notAFolder = tmp.newFile("plain-file");
        // The folder path lies under a plain file, so the folder cannot be created and the save
        // fails.
        CreateNewDocumentActivity activity = open(new File(notAFolder, "Work"));
        type(activity, "Plan", "Text");
        activity.onBackPressed();
        idle(10);
        // After the failure the screen stays open behind the dialog. Only giving up finishes it,
        // with the same code 106 as leaving with nothing typed.
        assertFalse(activity.isFinishing());
        DialogFragment failed = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SaveDocumentFailedDialog");
        failed.getDialog().findViewById(R.id.tv_give_up_save).performClick();
        assertEquals(106, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
