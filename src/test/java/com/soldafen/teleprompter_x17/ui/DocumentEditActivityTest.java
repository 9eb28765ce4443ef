/*
 * Opens an existing document in the edit screen and checks how text, title and bold marks survive
 * saving, renaming, marking, leaving and previewing. Setup makes "Work/Speech.txt" under a
 * temporary user base folder. It also stores one bold range in shared preferences, keyed by the
 * file's absolute path. The stored offsets count the title line, so they sit the title length plus
 * one above the body offsets. Each test drives the screen through its views and reads the outcome
 * back from disk and from those preferences.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.selectAndPick;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Document;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentEditActivityTest {

    /**
     * Name of the shared-preferences file that holds bold marks, keyed by a document's absolute
     * path.
     */
    private static final String SP = "teleprompter_x17";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private File doc;

    @Before
    public void setUp() throws Exception {
        File base = tmp.newFolder("user");
        // Points the shared User at the temporary folder before any screen opens.
        User.getInstance().setBasePath(base.getAbsolutePath());
        folder = new File(base, "Work");
        doc = new File(folder, "Speech.txt");
        FileIOUtils.writeFileFromString(doc, "Hello world.");
        // "Hello" is bold: stored with the title line in front ("Speech\n" is 7 characters).
        SharedPreferencesUtils.setBoldMarks(SP, doc.getAbsolutePath(), new ArrayList<>(List.of(new IndexRange(7, 12))));
    }

    /**
     * Passes the document under "intent_document", gives the window focus and runs queued work, so
     * the title, body and bold span are in place when a test reads them.
     */
    private DocumentEditActivity open() {
        Intent intent = new Intent().putExtra("intent_document", new Document(doc.getAbsolutePath(), false));
        DocumentEditActivity activity = Robolectric.buildActivity(DocumentEditActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        idle(1000);
        return activity;
    }

    /**
     * Joins the text under every StyleSpan of the field. With the single mark used here it returns
     * just the bold word, and an empty string when there is no span.
     */
    private static String boldOf(EditText editText) {
        StringBuilder bold = new StringBuilder();
        for (StyleSpan span : ((Spanned) editText.getText()).getSpans(0, editText.length(), StyleSpan.class)) {
            bold.append(editText.getText().subSequence(((Spanned) editText.getText()).getSpanStart(span), ((Spanned) editText.getText()).getSpanEnd(span)));
        }
        return bold.toString();
    }

    @Test
    public void completeSavesAndANewTitleRenamesTheFile() {
        DocumentEditActivity activity = open();
        EditText title = activity.findViewById(R.id.et_title);
        EditText content = activity.findViewById(R.id.et_content);
        assertEquals("Speech", title.getText().toString());
        assertEquals("Hello world.", content.getText().toString());
        assertEquals("Hello", boldOf(content));

        // Another document already has the new title.
        FileIOUtils.writeFileFromString(new File(folder, "Talk.txt"), "Other talk.");
        // Because "Talk.txt" is taken, the rename lands on "Talk(1).txt" and leaves the other
        // file's text untouched.
        title.setText("Talk");
        content.append(" Thank you.");
        // The screen tells a save from a later edit by their wall-clock times, in milliseconds.
        sleep(5);
        activity.findViewById(R.id.tv_right).performClick();
        idle(10);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("savedocumentsucdialog"));
        File renamed = new File(folder, "Talk(1).txt");
        // Renaming moves the document, so the old "Speech.txt" is gone rather than copied.
        assertFalse(doc.exists());
        assertEquals("Other talk.", FileIOUtils.readFile2String(new File(folder, "Talk.txt")));
        assertEquals("Hello world. Thank you.", FileIOUtils.readFile2String(renamed));
        // The mark follows the file, in front of the title it reopens with ("Talk(1)\n").
        ArrayList<IndexRange> marks = SharedPreferencesUtils.getBoldMarks(SP, renamed.getAbsolutePath());
        assertEquals(1, marks.size());
        // "Hello" covers body offsets 0 to 5. After the new title line "Talk(1)\n" of 8
        // characters, the stored range becomes 8 to 13, where it was 7 to 12.
        assertEquals(8, marks.get(0).getmLower());
        assertEquals(13, marks.get(0).getmUpper());
        // After a second of queued work the success dialog has been dismissed.
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("savedocumentsucdialog") == null);

        // Nothing is left unsaved, so back leaves at once with result code 107.
        activity.onBackPressed();
        assertEquals(107, shadowOf(activity).getResultCode());
    }

    @Test
    public void markingAWordBoldKeepsWhatWasTypedAndTheMarkFollowsItsWord() {
        // Starts without stored marks, so the only bold text comes from the selection made below.
        SharedPreferencesUtils.deleteValue(SP, doc.getAbsolutePath());
        DocumentEditActivity activity = open();
        EditText content = activity.findViewById(R.id.et_content);
        content.append(" Thank you.");
        // A long press at the start of the body selects its first word, "Hello".
        selectAndPick(content, content.getTotalPaddingLeft() + 1, content.getTotalPaddingTop() + content.getLineHeight() / 2f, R.id.tv_mark);
        // Marking changes only spans, not the text typed before it.
        assertEquals("Hello world. Thank you.", content.getText().toString());
        // Inserting six characters in front shifts the marked word. After saving and reopening,
        // the span still covers "Hello", now at body offsets 6 to 11.
        content.getText().insert(0, "Well, ");
        sleep(5);
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("Well, Hello world. Thank you.", FileIOUtils.readFile2String(doc));
        // A second screen on the same file reads the marks back from preferences, so this checks
        // what was stored.
        assertEquals("Hello", boldOf(open().findViewById(R.id.et_content)));
    }

    @Test
    public void backWithUnsavedChangesAsksWhetherToSave() {
        DocumentEditActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_content)).setText("Changed.");
        // With the body changed, back asks instead of leaving. Choosing save writes the file, sets
        // result code 107 and puts the saved document in the result intent.
        activity.onBackPressed();
        idle(10);
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("whethersavedialog");
        ask.getDialog().findViewById(R.id.tv_save).performClick();
        assertEquals(107, shadowOf(activity).getResultCode());
        Document saved = (Document) shadowOf(activity).getResultIntent().getSerializableExtra("intent_document");
        assertEquals("Changed.", FileIOUtils.readFile2String(saved.getFilePath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewPlaysAndReturnsToTheCurrentText() {
        DocumentEditActivity activity = open();
        EditText content = activity.findViewById(R.id.et_content);
        // Replaces everything after "Hello " with "again.", leaving "Hello again.".
        content.getText().replace(6, content.length(), "again.");
        activity.findViewById(R.id.iv_preview).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentPlayActivity.class.getName(), play.getComponent().getClassName());
        Document previewed = (Document) play.getSerializableExtra("intent_document");
        // The player receives a document whose file already holds the unsaved text.
        assertEquals("Hello again.", FileIOUtils.readFile2String(previewed.getFilePath()));

        // Feeds back a result with code 112 from the player. Afterwards the fields still show the
        // edited text, the bold word and the original title.
        shadowOf(activity).receiveResult(play, 112, new Intent());
        idle(1000);
        assertEquals("Hello again.", content.getText().toString());
        assertEquals("Hello", boldOf(content));
        assertEquals("Speech", ((EditText) activity.findViewById(R.id.et_title)).getText().toString());
    }
}
