/*
 * Tests CustomUtils against a temporary base path set on the User singleton before each test. The
 * areas covered are folder listing order and document counts, the language image for a locale, the
 * numbering of taken file names and the password rule. The doc helper creates the files the checks
 * count and rename.
 */
package com.soldafen.teleprompter_x17.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File base;

    @Before
    public void setUp() throws Exception {
        base = tmp.newFolder("user");
        User.getInstance().setBasePath(base.getAbsolutePath());
    }

    /**
     * Writes "text of <name>" to base/folder/name, creating parent folders as needed, and sets the
     * file's modification time. It returns the file so tests can pass its path on.
     */
    private File doc(String folder, String name, long modified) {
        File file = new File(base, folder + "/" + name);
        FileIOUtils.writeFileFromString(file, "text of " + name);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void fixedFoldersComeFirstAndAllDocumentsCountsEveryDocument() {
        doc("Work", "a.txt", 1000);
        doc("Work", "picture.png", 1000);
        doc("Default_script_folder", "Welcome.txt", 1000);
        doc("Cloud_folder", "c.txt", 1000);
        new File(base, "All_documents").mkdirs();
        new File(base, "Older").mkdirs();
        // Directory times are set only after all files are written, because adding a file to a
        // directory updates that directory's modification time.
        new File(base, "Work").setLastModified(5000);
        new File(base, "Older").setLastModified(2000);

        List<String> names = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (Folder folder : CustomUtils.getAllFolders()) {
            names.add(folder.getFile().getName());
            counts.add(folder.getDocumentsNum());
        }
        // The three fixed folders come first. The others follow by modification time, newest
        // first: Work at 5000 precedes Older at 2000, the reverse of alphabetical order.
        assertEquals(List.of("All_documents", "Cloud_folder", "Default_script_folder", "Work", "Older"), names);
        // Only text documents count. Work holds a.txt and picture.png yet counts 1, and
        // All_documents counts a.txt, Welcome.txt and c.txt, giving 3, although the folder itself
        // is empty.
        assertEquals(List.of(3, 1, 1, 1, 0), counts);
        assertEquals(3, CustomUtils.getAllDocuments().size());
    }

    @Test
    public void aLanguageWithoutItsOwnStoreTakesTheEnglishOne() {
        Locale before = Locale.getDefault();
        // The default locale is global to the JVM, so it is restored in finally to keep later
        // tests unaffected.
        Locale.setDefault(Locale.KOREAN);
        try {
            // Korean is expected to map to store image 1.
            assertEquals(1, CustomUtils.getLanguageImage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void processPathNumbersANameThatIsTaken() {
        File first = doc("Work", "notes.txt", 1000);
        // When notes.txt exists, the suggestion is notes(1).txt. Once notes(1).txt exists too, the
        // number rises to 2. A path that is free comes back unchanged.
        assertEquals(new File(base, "Work/notes(1).txt").getAbsolutePath(), CustomUtils.processPath(first.getAbsolutePath()));

        doc("Work", "notes(1).txt", 1000);
        assertEquals(new File(base, "Work/notes(2).txt").getAbsolutePath(), CustomUtils.processPath(first.getAbsolutePath()));

        String free = new File(base, "Work/other.txt").getAbsolutePath();
        assertEquals(free, CustomUtils.processPath(free));
    }

    @Test
    public void passwordNeedsLettersAndDigitsSixToTwenty() {
        // Six characters mixing letters and digits is the shortest accepted password, and the
        // 20-character one the longest.
        assertTrue(CustomUtils.isMatchPassword("abc123"));
        assertTrue(CustomUtils.isMatchPassword("A1r4J2o8K4t5Q9q5Q4v0"));
        // Rejected cases: 5 characters, letters only, digits only, a space, and 21 characters.
        assertFalse(CustomUtils.isMatchPassword("abc12"));
        assertFalse(CustomUtils.isMatchPassword("abcdefgh"));
        assertFalse(CustomUtils.isMatchPassword("12345678"));
        assertFalse(CustomUtils.isMatchPassword("abc 123"));
        assertFalse(CustomUtils.isMatchPassword("A1z7J5p4S7h7O2z9R6b6q"));
    }
}
