/*
 * Drives the document player under Robolectric and checks what it shows and keeps. Before each
 * test, setUp writes a 200-line document into a temporary user folder, and open() starts the
 * player on it through an intent. Each test then acts on the player with synthetic touches, widget
 * changes, activity results or faked Bluetooth notifications. It checks the text view, the menus
 * and the stored marks and settings. The main looper is advanced by hand with idle, while the
 * scroll ticks also need real sleep. Settings, bold marks and the saved remote carry over between
 * activities, so a later open sees what an earlier one changed.
 */
package com.soldafen.teleprompter_x17.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.view.ReverseTextView;
import com.soldafen.teleprompter_x17.view.WaveLoadingView;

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

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import soldafen.clj.fastble.BleManager;

@RunWith(RobolectricTestRunner.class)
public class DocumentPlayActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Path of the speech file written in setUp. The player shows its name without the extension,
     * "Speech", as a title line above the body.
     */
    private File doc;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own base folder from the rule, and the document lives in its
        // All_documents subfolder.
        File base = tmp.newFolder("user");
        User.getInstance().setBasePath(base.getAbsolutePath());
        doc = new File(base, "All_documents/Speech.txt");
        StringBuilder body = new StringBuilder();
        // 200 lines make the text far taller than the view, which leaves room for the scroll,
        // offset and half-height checks below.
        for (int i = 0; i < 200; i++) body.append("Line ").append(i).append(" of the speech.\n");
        FileIOUtils.writeFileFromString(doc, body.toString());
    }

    @After
    public void tearDown() {
        // The BLE manager is a singleton shared by every test in the run, so its state is released
        // after each one.
        BleManager.getInstance().destroy();
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every task due in that
     * span. It runs no other threads, which is why sleep is needed as well.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs create, start, resume and visible through setup(), then reports window focus the way a
     * shown window would receive it. One second of posted work is then run, so the text is loaded
     * and laid out before any check.
     */
    private ActivityController<DocumentPlayActivity> open() {
        Intent intent = new Intent().putExtra("intent_document", new Document(doc.getAbsolutePath(), false));
        ActivityController<DocumentPlayActivity> controller = Robolectric.buildActivity(DocumentPlayActivity.class, intent).setup();
        controller.get().onWindowFocusChanged(true);
        idle(1000);
        return controller;
    }

    /**
     * Blocks the test thread in real time so work on other threads can advance. An interrupt
     * becomes a test failure, so callers need no throws clause.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a single-pointer event whose down and event time are both the current uptime, which
     * follows the looper's clock. Back-to-back down and up with no idle between them therefore
     * form a tap of zero length.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses the text at x, y and picks an action of the selection popup. */
    static void selectAndPick(View text, float x, float y, int actionId) {
        touch(text, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 700 ms of looper time is longer than the standard long-press timeout, so the
        // press selects text instead of toggling play.
        idle(700);
        touch(text, MotionEvent.ACTION_UP, x, y);
        idle(200);
        // The selection popup is taken as the latest popup the application saw, and the assertion
        // stops the test here if it is not up.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The action is clicked by its id inside the popup's content view.
        popup.getContentView().findViewById(actionId).performClick();
        idle(100);
    }

    /**
     * Covers the whole tap cycle. A tap starts play, and later the bottom menu hides while the
     * text scrolls. A second tap stops play and brings the menu back. A drag during play keeps it
     * playing, and the back arrow finishes with result 112.
     */
    @Test
    public void tapPlaysAndStopsTheMenuHidesAndBackLeavesUnchanged() {
        ActivityController<DocumentPlayActivity> controller = open();
        DocumentPlayActivity activity = controller.get();
        ReverseTextView text = activity.findViewById(R.id.reverse_textview);
        // The displayed text is the title line followed by the body, a layout that later checks
        // rely on.
        assertTrue(text.getText().toString().startsWith("Speech\nLine 0 of the speech.\nLine 1"));

        touch(text, MotionEvent.ACTION_DOWN, 50, 50);
        touch(text, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(text.isPlaying());
        // The scroll ticks run on a thread of their own, in real time.
        sleep(300);
        // 6.5 s of looper time lets the menu's delayed hide run. The offset must have risen above
        // its start at minus the top space, which shows the text really moved.
        idle(6500);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom_menu).getVisibility());
        assertTrue(text.getmOffset() > -text.getTextTopSpace());

        touch(text, MotionEvent.ACTION_DOWN, 50, 50);
        touch(text, MotionEvent.ACTION_UP, 50, 50);
        // The second tap pauses play and shows the menu again.
        idle(100);
        assertFalse(text.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_menu).getVisibility());

        // A slow drag while playing scrolls: it is neither a long press nor a tap.
        touch(text, MotionEvent.ACTION_DOWN, 50, 50);
        // This tap resumes play first, so the drag that follows happens while playing.
        touch(text, MotionEvent.ACTION_UP, 50, 50);
        // The finger moves 100 px up and is held for a second of looper time before it lifts.
        touch(text, MotionEvent.ACTION_DOWN, 50, 300);
        touch(text, MotionEvent.ACTION_MOVE, 50, 200);
        idle(1000);
        touch(text, MotionEvent.ACTION_UP, 50, 200);
        assertTrue(text.isPlaying());

        activity.findViewById(R.id.iv_back).performClick();
        // 112 is the result expected when the document was left unchanged; the edit test expects
        // 113 after a change.
        assertEquals(112, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Each control changes the view at once. A second player opened after the first is destroyed
     * starts with the same speed, font size, mirror, colours, alignment, centre tag, loop and
     * timer gauge.
     */
    @Test
    public void settingsChangeThePlayerAndComeBackOnTheNextPlay() {
        ActivityController<DocumentPlayActivity> controller = open();
        DocumentPlayActivity activity = controller.get();
        ReverseTextView text = activity.findViewById(R.id.reverse_textview);

        ((SeekBar) activity.findViewById(R.id.seekbar_speed)).setProgress(8);
        // Speed progress 8 gives a speed frequency of 4 in the view.
        assertEquals(4, text.getSpeedFrequency());
        ((SeekBar) activity.findViewById(R.id.seekbar_font_size)).setProgress(3);
        // Font progress 3 gives a text size of 70.
        assertEquals(70f, text.getTextSize(), 0.01);
        activity.findViewById(R.id.iv_mirror).performClick();
        assertTrue(text.isMirror());
        activity.findViewById(R.id.rl_color_white_black).performClick();
        // The white-black scheme gives a white background and black text, both fully opaque.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.rl_main).getBackground()).getColor());
        assertEquals(0xFF000000, text.getCurrentTextColor());
        activity.findViewById(R.id.rl_type_right).performClick();
        // Masking with the horizontal mask ignores the vertical part of the gravity.
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        ((Switch) activity.findViewById(R.id.switchTag)).setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.view_center_tag).getVisibility());
        ((Switch) activity.findViewById(R.id.switchLoop)).setChecked(true);

        // The timer: the first time a guide covers the screen, a tap on it shows the gauge.
        ((Switch) activity.findViewById(R.id.switchTimer)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_masking).getVisibility());
        activity.findViewById(R.id.rl_masking).performClick();
        WaveLoadingView wave = activity.findViewById(R.id.waveLoadingView);
        assertEquals(View.VISIBLE, wave.getVisibility());
        idle(500);
        // compute takes a scroll position, so half the total text height must read as 50 percent
        // on the gauge, within 1. The centre title must be a time under one minute.
        activity.compute(text.getTotalHeight() / 2);
        assertEquals(50, wave.getProgressValue(), 1);
        assertTrue(wave.getCenterTitle().matches("00:00:\\d\\d"));
        // The first player goes through pause, stop and destroy, as when leaving it, before the
        // second one opens.
        controller.pause().stop().destroy();

        DocumentPlayActivity next = open().get();
        ReverseTextView nextText = next.findViewById(R.id.reverse_textview);
        assertEquals(8, ((SeekBar) next.findViewById(R.id.seekbar_speed)).getProgress());
        assertEquals(70f, nextText.getTextSize(), 0.01);
        assertTrue(nextText.isMirror());
        assertEquals(0xFF000000, nextText.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, nextText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, next.findViewById(R.id.view_center_tag).getVisibility());
        assertTrue(((Switch) next.findViewById(R.id.switchLoop)).isChecked());
        // Because the timer stayed on, the gauge shows as soon as the player opens.
        assertEquals(View.VISIBLE, next.findViewById(R.id.waveLoadingView).getVisibility());
    }

    /**
     * Long-presses the same spot three times to copy, bold-mark and edit a selection. It then
     * feeds back an editor result and checks the reload, the Back result, and that the mark shows
     * again in a new player.
     */
    @Test
    public void selectedTextIsCopiedMarkedBoldAndEdited() {
        ActivityController<DocumentPlayActivity> controller = open();
        DocumentPlayActivity activity = controller.get();
        ReverseTextView text = activity.findViewById(R.id.reverse_textview);

        selectAndPick(text, 30, 60, R.id.tv_copy);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied string is the failure message. The check only requires a non-blank piece of
        // the displayed text.
        assertTrue(copied, text.getText().toString().contains(copied) && !copied.trim().isEmpty());

        selectAndPick(text, 30, 60, R.id.tv_mark);
        StyleSpan[] bold = ((Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class);
        // Exactly one bold span is applied, and exactly one mark is stored under this file's path.
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(1, SharedPreferencesUtils.getBoldMarks("teleprompter_x17", doc.getAbsolutePath()).size());

        selectAndPick(text, 30, 60, R.id.tv_edit);
        // Edit leaves the text as it is and starts the editor with the same document, which the
        // shadow records as the next started activity.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(doc.getAbsolutePath(), ((Document) edit.getSerializableExtra("intent_document")).getFilePath());

        // The editor saved a new text: the player reloads it and reports the change on Back.
        FileIOUtils.writeFileFromString(doc, "New words.");
        // Result code 107 carrying a Document makes the player read the file again, which is why
        // the file is rewritten first.
        shadowOf(activity).receiveResult(edit, 107, new Intent().putExtra("intent_document", new Document(doc.getAbsolutePath(), false)));
        idle(1000);
        // The title line is kept and only the body is replaced.
        assertEquals("Speech\nNew words.", text.getText().toString());
        activity.onBackPressed();
        // After the reload, Back reports 113 instead of the unchanged 112.
        assertEquals(113, shadowOf(activity).getResultCode());

        // The mark is shown again on the next play.
        DocumentPlayActivity next = open().get();
        ReverseTextView nextText = next.findViewById(R.id.reverse_textview);
        assertNotNull(nextText.getText());
        // One bold span is expected again, even though the file's text was replaced.
        assertEquals(1, ((Spanned) nextText.getText()).getSpans(0, nextText.length(), StyleSpan.class).length);
    }

    /**
     * Hardware address of the faked remote. Both the saved-remote preference and gattOf look the
     * device up by it.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /** A remote that the adapter knows: bonded, with the key service the app subscribes to. */
    static BluetoothGattCharacteristic[] fakeRemote(String name) {
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // A one-slot array lets the lambda below hand back the characteristic it builds, since a
        // local variable cannot be assigned from inside a lambda. The slot stays null until the
        // app connects.
        BluetoothGattCharacteristic[] keys = new BluetoothGattCharacteristic[1];
        // The interceptor runs when a GATT connection to this device is made. It gives that
        // connection a discoverable primary service holding a notify characteristic whose
        // notifications are allowed.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("69400001-B5A3-F393-E0A9-E50E24DCCA99"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            keys[0] = new BluetoothGattCharacteristic(UUID.fromString("69400003-B5A3-F393-E0A9-E50E24DCCA99"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            keys[0].addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            service.addCharacteristic(keys[0]);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(keys[0]);
        });
        // Callers read keys[0] only after the player has opened and connected.
        return keys;
    }

    static BluetoothGatt gattOf(String mac) {
        // Returns the first GATT opened to that address; it throws if none was opened yet.
        return shadowOf(BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(mac)).getBluetoothGatts().get(0);
    }

    private static void press(BluetoothGatt gatt, BluetoothGattCharacteristic keys, int key) {
        // Delivers a notification straight through the app's own GATT callback. The key code goes
        // in the fourth of five bytes, and the other bytes are fixed. A 50 ms idle lets the work
        // posted to the main thread run.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, keys, new byte[]{0x78, 0x10, 0, (byte) key, 0});
        idle(50);
    }

    private static int iconOf(DocumentPlayActivity activity) {
        // Reads the resource the Bluetooth icon was created from, so the tests can tell the
        // connecting state from the online state.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_ble)).getDrawable()).getCreatedFromResId();
    }

    /**
     * With both Bluetooth permissions granted and a remote saved, opening the player connects by
     * itself. Keys 1 to 5 then toggle play, change the font size, and either scroll or change the
     * speed depending on the play state. A disconnect sets the icon back to connecting.
     */
    @Test
    public void theSavedRemoteConnectsAndItsKeysSteerThePlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothGattCharacteristic[] keys = fakeRemote("SOLDAFEN-RT-110");
        SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_mac", MAC);
        SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_name", "SOLDAFEN-RT-110");

        DocumentPlayActivity activity = open().get();
        // Until the connection is reported, the icon shows the connecting animation.
        assertEquals(R.drawable.anim_ble_connecting, iconOf(activity));
        BluetoothGatt gatt = gattOf(MAC);
        shadowOf(gatt).notifyConnection(MAC);
        // 1.5 s of looper time lets the steps after the connection run before the icon is checked.
        idle(1500);
        assertEquals(R.mipmap.icon_remote_control_online, iconOf(activity));

        ReverseTextView text = activity.findViewById(R.id.reverse_textview);
        SeekBar fontSize = activity.findViewById(R.id.seekbar_font_size);
        SeekBar speed = activity.findViewById(R.id.seekbar_speed);
        int font = fontSize.getProgress();
        // Key 3 steps the font bar up by one, and key 2 steps it back down.
        press(gatt, keys[0], 3);
        assertEquals(font + 1, fontSize.getProgress());
        press(gatt, keys[0], 2);
        assertEquals(font, fontSize.getProgress());

        int top = text.getmOffset();
        // While paused, key 5 scrolls forward to a larger offset, and key 4 scrolls back by the
        // same step.
        press(gatt, keys[0], 5);
        assertTrue(text.getmOffset() > top);
        press(gatt, keys[0], 4);
        assertEquals(top, text.getmOffset());

        // While playing, keys 5 and 4 move the speed bar by one instead of scrolling.
        press(gatt, keys[0], 1);
        assertTrue(text.isPlaying());
        int pace = speed.getProgress();
        press(gatt, keys[0], 5);
        assertEquals(pace + 1, speed.getProgress());
        press(gatt, keys[0], 4);
        assertEquals(pace, speed.getProgress());
        press(gatt, keys[0], 1);
        assertFalse(text.isPlaying());

        shadowOf(gatt).notifyDisconnection(MAC);
        idle(10);
        assertEquals(R.drawable.anim_ble_connecting, iconOf(activity));
        activity.onBackPressed();
    }

    /**
     * With a remote saved but no Bluetooth permission granted, the player shows the dialog under
     * this tag to explain why the permission is needed.
     */
    @Test
    public void withoutBluetoothPermissionTheReasonIsExplained() {
        SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_mac", MAC);
        DocumentPlayActivity activity = open().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("openbluetoothpermissiondialog"));
    }
}
