/*
 * Imports files into a folder through the document list screen and checks what each kind of file
 * becomes. A pick opens the add menu, chooses local import and answers the system picker. It does
 * so by registering a name cursor and a byte stream for a content URI with Robolectric's content
 * resolver shadow. Text files arrive as they are. Word and PDF files become a ".txt" with the same
 * base name, written on a worker thread, so tests poll for the output file. A file that is too
 * large or fails to parse ends in a dialog and leaves no file behind.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentListActivityTest.shown;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.FileParseFailedDialog;
import com.soldafen.teleprompter_x17.custom.ImportLargeFileDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.FileParser;
import com.soldafen.teleprompter_x17.utils.OnParseListener;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.apache.poi.hwpf.HWPFDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File work;
    private DocumentListActivity activity;

    @Before
    public void setUp() throws Exception {
        File base = tmp.newFolder("user");
        User.getInstance().setBasePath(base.getAbsolutePath());
        work = new File(base, "Work");
        work.mkdirs();
        // Opens the list on the new "Work" folder, which every pick in these tests imports into.
        activity = DocumentListActivityTest.open(work, 1);
    }

    /** The name a document provider gives for a picked file. */
    private static class NameCursor extends BaseCursor {
        /**
         * Display name reported for any query on this cursor.
         */
        private final String name;

        NameCursor(String name) {
            this.name = name;
        }

        @Override
        public int getColumnIndex(String column) {
            // Only DISPLAY_NAME resolves, at column 0; any other column gives -1. getString
            // returns the name whatever index it is given.
            return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1;
        }

        @Override
        public boolean moveToFirst() {
            // Reports one row that is always present, so a reader of the first row gets the name.
            return true;
        }

        @Override
        public String getString(int column) {
            return name;
        }

        @Override
        public void close() {
        }
    }

    /** Picks a file through the system's document picker, as the "local import" card does. */
    private void pick(String name, byte[] content) {
        // The add button opens a menu dialog tagged "CreateNewDocumentDialog", whose local-import
        // card starts the picker.
        activity.findViewById(R.id.iv_file_add).performClick();
        idle(10);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CreateNewDocumentDialog");
        menu.getDialog().findViewById(R.id.card_import_local).performClick();
        answerPicker(activity, name, content);
    }

    /** The system's document picker, opened by the activity, hands back this file. */
    static void answerPicker(Activity activity, String name, byte[] content) {
        // Takes the intent the activity started for a result and checks that it is the
        // open-document picker before answering it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The URI ends in the file name, so each picked file gets its own cursor and stream
        // registration.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        shadowOf(activity.getContentResolver()).setCursor(uri, new NameCursor(name));
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // Delivers RESULT_OK with the URI as data, then runs queued work so the screen can react
        // to the picked file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle(300);
    }

    /** Waits for the import's worker thread, in real time. */
    static void awaitFile(File file) {
        // Polls up to 100 times, each with 50 ms of real sleep and a looper run, so it waits about
        // five seconds at most for the file.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            sleep(50);
            idle(50);
        }
        // Runs queued work once more after the file appears, before the test reads the file or the
        // list.
        idle(1000);
        assertTrue(file + " was not written", file.exists());
    }

    /**
     * Builds the smallest .docx these tests need: a zip holding only "word/document.xml", with one
     * paragraph and one run. The text is inserted unescaped, so a caller can close the run and add
     * its own XML, as the PAGE field case does.
     */
    private static byte[] docx(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                    + "<w:body><w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] pdf(String... pages) throws Exception {
        // PDFBox on Android needs its resource loader initialised with a context before fonts are
        // used.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            // Writes one page per argument, each with a single line of Helvetica 12 placed 72
            // points from the left edge and 700 from the bottom.
            for (String text : pages) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    stream.beginText();
                    stream.setFont(PDType1Font.HELVETICA, 12);
                    stream.newLineAtOffset(72, 700);
                    stream.showText(text);
                    stream.endText();
                }
            }
            document.save(bytes);
        }
        return bytes.toByteArray();
    }

    @Test
    public void aTextFileIsImportedAsItIs() {
        pick("notes.txt", "Plain notes".getBytes(StandardCharsets.UTF_8));
        // The file keeps its name and bytes and is the folder's only listed document.
        assertEquals("Plain notes", FileIOUtils.readFile2String(new File(work, "notes.txt")));
        assertEquals(1, DocumentListActivityTest.list(activity).getAdapter().getItemCount());
    }

    @Test
    public void wordFilesAreConvertedToText() throws Exception {
        // "/sample.doc" is a test resource whose text includes the two phrases checked below.
        try (InputStream doc = getClass().getResourceAsStream("/sample.doc")) {
            pick("letter.doc", doc.readAllBytes());
        }
        awaitFile(new File(work, "letter.txt"));
        String letter = FileIOUtils.readFile2String(new File(work, "letter.txt"));
        assertTrue(letter, letter.contains("Hello from Word") && letter.contains("Second paragraph"));
        // The Word original is not kept beside the converted text.
        assertFalse(new File(work, "letter.doc").exists());

        // Puts a PAGE field instruction in its own run between two text runs. Only the w:t text
        // survives, giving "Words from docx, page 1".
        pick("speech.docx", docx("Words from docx</w:t></w:r><w:r><w:instrText> PAGE </w:instrText></w:r><w:r><w:t>, page 1"));
        awaitFile(new File(work, "speech.txt"));
        assertEquals("Words from docx, page 1", FileIOUtils.readFile2String(new File(work, "speech.txt")));
        assertFalse(new File(work, "speech.docx").exists());
        // Both converted files, and no originals, are now listed.
        assertEquals(2, DocumentListActivityTest.list(activity).getAdapter().getItemCount());

        // A table of contents: its field begins in the first paragraph and ends in a later one.
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        try (InputStream doc = getClass().getResourceAsStream("/sample.doc")) {
            HWPFDocument word = new HWPFDocument(doc);
            // Prepends a Word field-begin character, the instruction " TOC \o ", a field
            // separator, "Contents" and a paragraph end. No field-end character follows in that
            // paragraph, yet "Contents" must still reach the text.
            word.getRange().insertBefore("\u0013 TOC \\o \u0014Contents\r");
            word.write(contents);
        }
        pick("book.doc", contents.toByteArray());
        awaitFile(new File(work, "book.txt"));
        assertTrue(FileIOUtils.readFile2String(new File(work, "book.txt")).contains("Contents"));
    }

    @Test
    public void aPdfIsConvertedPageByPage() throws Exception {
        byte[] report = pdf("First page", "Second page");
        File copy = tmp.newFile("copy.pdf");
        FileIOUtils.writeFileFromBytesByStream(copy, report);
        List<String> progress = new ArrayList<>();
        // Calls the parser directly on a file copy to record its progress callbacks. They arrive
        // before this call returns, one per page, counted from 1 out of 2.
        FileParser.readStringFromPdf(copy.getAbsolutePath(), new OnParseListener() {
            @Override
            public void parseOver(String text) {
            }

            @Override
            public void parseProgress(int total, int currentPage) {
                progress.add(currentPage + "/" + total);
            }

            @Override
            public void parseException(Exception e) {
                // Any parse error fails the test at once.
                throw new AssertionError(e);
            }

            @Override
            public void parseDocxEnd() {
            }
        });
        assertEquals(List.of("1/2", "2/2"), progress);

        // The same bytes then go through the picker, and the text of both pages ends up in
        // "report.txt".
        pick("report.pdf", report);
        awaitFile(new File(work, "report.txt"));
        String text = FileIOUtils.readFile2String(new File(work, "report.txt"));
        assertTrue(text, text.contains("First page") && text.contains("Second page"));
        assertFalse(new File(work, "report.pdf").exists());
    }

    @Test
    public void aFileOverFourMegabytesIsRefusedAndAnUnreadableOneReported() {
        // One byte over 4 MiB (4,194,305 bytes) is refused with the large-file dialog, and nothing
        // is written.
        pick("huge.txt", new byte[4 * 1024 * 1024 + 1]);
        assertNotNull(shown(activity, ImportLargeFileDialog.class));
        assertFalse(new File(work, "huge.txt").exists());

        // These bytes carry a .pdf name but are not a PDF. They fail in the parser on its worker
        // thread, so the test polls for the failure dialog and then checks that no copy was left.
        pick("broken.pdf", "not a pdf at all".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 100 && shown(activity, FileParseFailedDialog.class) == null; i++) {
            sleep(50);
            idle(50);
        }
        assertNotNull(shown(activity, FileParseFailedDialog.class));
        assertFalse(new File(work, "broken.pdf").exists());
    }
}
