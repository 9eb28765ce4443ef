/*
 * Tests round trips through SharedPreferencesUtils in the preferences file named
 * "teleprompter_x17": the User, the DocumentPlayBean, bold marks keyed by document path, and the
 * first-line map that MyApplication writes. Robolectric gives each test a fresh application, so
 * every test starts with empty preferences, which the null and empty checks rely on.
 */
package com.soldafen.teleprompter_x17.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.DocumentPlayBean;
import com.soldafen.teleprompter_x17.custom.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    /**
     * The preferences file name passed to every read and write.
     */
    private static final String SP = "teleprompter_x17";

    @Test
    public void userIsStoredAsACopyAndCanBeCleared() {
        User.getInstance().setEmail("a@b.example");
        User.getInstance().setNickName("Ann");
        User.getInstance().setBasePath("/data/a");
        User.getInstance().setBirthday("1990-02-03");
        User.getInstance().setGender("1");
        SharedPreferencesUtils.setUser(SP, "message_user", User.getInstance());

        User stored = SharedPreferencesUtils.getUser(SP, "message_user");
        // getUser must return a new object built from the stored values, not the singleton itself.
        assertNotSame(User.getInstance(), stored);
        assertEquals("a@b.example", stored.getEmail());
        assertEquals("Ann", stored.getNickName());
        assertEquals("/data/a", stored.getBasePath());
        assertEquals("1990-02-03", stored.getBirthday());
        assertEquals("1", stored.getGender());

        // Saving null under the key clears it, so the next read gives null.
        SharedPreferencesUtils.setUser(SP, "message_user", null);
        assertNull(SharedPreferencesUtils.getUser(SP, "message_user"));
    }

    @Test
    public void documentPlayBeanComesBackAfterTheFirstSave() {
        // Before the first save, nothing is stored under this key and null comes back.
        assertNull(SharedPreferencesUtils.getDocumentPlayBean(SP, "message_document_play_bean"));
        DocumentPlayBean bean = new DocumentPlayBean();
        bean.setMirror(true);
        bean.setSpeedProgress(7);
        bean.setFontColorPos(3);
        bean.setWaveLeftP(120);
        SharedPreferencesUtils.putDocumentPlayBean(SP, "message_document_play_bean", bean);

        DocumentPlayBean stored = SharedPreferencesUtils.getDocumentPlayBean(SP, "message_document_play_bean");
        assertTrue(stored.isMirror());
        assertEquals(7, stored.getSpeedProgress());
        assertEquals(3, stored.getFontColorPos());
        assertEquals(120, stored.getWaveLeftP());
    }

    @Test
    public void boldMarksAreKeptPerDocumentPath() {
        assertTrue(SharedPreferencesUtils.getBoldMarks(SP, "/docs/a.txt").isEmpty());
        // The first range is saved as (9, 2) and is expected back equal to (2, 9).
        SharedPreferencesUtils.setBoldMarks(SP, "/docs/a.txt", new ArrayList<>(Arrays.asList(new IndexRange(9, 2), new IndexRange(20, 30))));

        ArrayList<IndexRange> marks = SharedPreferencesUtils.getBoldMarks(SP, "/docs/a.txt");
        assertEquals(2, marks.size());
        assertTrue(marks.get(0).equals(new IndexRange(2, 9)));
        // Marks are kept per path, so a different document sees none.
        assertTrue(SharedPreferencesUtils.getBoldMarks(SP, "/docs/b.txt").isEmpty());

        // The document path itself is the preferences key, so deleting that key removes the
        // document's marks.
        SharedPreferencesUtils.deleteValue(SP, "/docs/a.txt");
        assertTrue(SharedPreferencesUtils.getBoldMarks(SP, "/docs/a.txt").isEmpty());
    }

    @Test
    public void firstLineMapIsPersistedByTheApplication() {
        MyApplication app = MyApplication.getInstance();
        app.addFirstLineMap("/docs/a.txt", "Hello");
        app.addFirstLineMap("/docs/b.txt", "World");
        // After two additions and one deletion, the stored map must hold only the entry for a.txt.
        app.deleteFirstLineMap("/docs/b.txt");

        assertEquals(1, SharedPreferencesUtils.getFirstLineMap(SP, "message_firstline_map").size());
        assertEquals("Hello", SharedPreferencesUtils.getFirstLineMap(SP, "message_firstline_map").get("/docs/a.txt"));
        // A key that was never written reads as an empty map, not null.
        assertTrue(SharedPreferencesUtils.getFirstLineMap(SP, "other_key").isEmpty());
    }
}
