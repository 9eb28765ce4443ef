/*
 * Checks the small-window setup screen. A document opens there in a draggable view whose default
 * width is two thirds of the screen. Dragging it from inside moves it, dragging it from the corner
 * resizes it, and each edge is kept in preferences. A second open restores those edges. Confirming
 * passes them to the player, which turns them into padding around its text.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.view.DragScaleView;
import com.soldafen.teleprompter_x17.view.ReverseTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocumentSmallWindowActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sends down, a move by dx and dy, and up as one gesture with a shared down time and event
     * times 10 ms apart. Each event is followed by 10 ms of looper time so the work posted between
     * steps can run.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        for (MotionEvent event : new MotionEvent[]{
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0),
                MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0)}) {
            view.dispatchTouchEvent(event);
            idle(10);
        }
    }

    private static int pref(String edge) {
        // Reads a kept edge of the window, or 0 if none was stored.
        return SharedPreferencesUtils.getInt("teleprompter_x17", "message_drag_scale_view_" + edge, 0);
    }

    @Test
    public void theWindowIsPlacedRememberedAndPlayedInto() throws Exception {
        File base = tmp.newFolder("user");
        User.getInstance().setBasePath(base.getAbsolutePath());
        File doc = new File(base, "All_documents/Speech.txt");
        FileIOUtils.writeFileFromString(doc, "Good evening.");
        Intent intent = new Intent().putExtra("intent_document", new Document(doc.getAbsolutePath(), false));

        DocumentSmallWindowActivity activity = Robolectric.buildActivity(DocumentSmallWindowActivity.class, intent).setup().get();
        idle(200);
        DragScaleView window = activity.findViewById(R.id.drag_scale_view);
        assertEquals("Speech\nGood evening.", window.getText().toString());
        int width = window.getWidth(), height = window.getHeight();
        // Integer division rounds down: with a 1080 px screen width, the window starts 720 px
        // wide.
        assertEquals(window.screenWidth * 2 / 3, width);

        // A drag from the middle moves the window, so its left and top, which started at 0, become
        // 40 and 30. The spot hint hides once the window is touched.
        drag(window, width / 2f, height / 2f, 40, 30);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_spot).getVisibility());
        assertEquals(40, pref("left"));
        assertEquals(30, pref("top"));
        // Starting 2 px inside the bottom-right corner resizes instead of moving. The right edge
        // goes from 40 + width to 40 + width - 100, and the bottom from 30 + height to 30 + height
        // - 50.
        drag(window, width - 2, height - 2, -100, -50);
        assertEquals(40 + width - 100, pref("right"));
        assertEquals(30 + height - 50, pref("bottom"));

        // Opened again, the window stands where it was left.
        DocumentSmallWindowActivity again = Robolectric.buildActivity(DocumentSmallWindowActivity.class, intent).setup().get();
        idle(300);
        DragScaleView placed = again.findViewById(R.id.drag_scale_view);
        int[] edges = {placed.getLeft(), placed.getTop(), placed.getRight(), placed.getBottom()};
        assertArrayEquals(new int[]{pref("left"), pref("top"), pref("right"), pref("bottom")}, edges);

        again.findViewById(R.id.tv_confirm_adjustment).performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(DocumentPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player is told it comes from the small window, and it receives the four edges in
        // left, top, right, bottom order. The setup screen then finishes.
        assertTrue(play.getBooleanExtra("intent_from_document_small_window", false));
        assertArrayEquals(edges, play.getIntArrayExtra("intent_view_positions"));
        assertTrue(again.isFinishing());

        DocumentPlayActivity player = Robolectric.buildActivity(DocumentPlayActivity.class, play).setup().get();
        // The system hands the window its insets: a navigation bar of 48 px at the bottom.
        ViewCompat.dispatchApplyWindowInsets(player.findViewById(R.id.rl_total), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build());
        idle(100);
        ReverseTextView text = player.findViewById(R.id.reverse_textview);
        // Left and top padding equal the window's left and top. Right and bottom padding are the
        // distances from the window's edges to the screen's. The bottom is never under the 48 px
        // bar: with a 1920 px screen height, a bottom of 1800 gives max(48, 120) = 120, while a
        // bottom of 1900 gives 48.
        assertEquals(edges[0], text.getPaddingLeft());
        assertEquals(edges[1], text.getPaddingTop());
        assertEquals(placed.screenWidth - edges[2], text.getPaddingRight());
        assertEquals(Math.max(48, placed.screenHeight - edges[3]), text.getPaddingBottom());
        player.onBackPressed();
    }
}
