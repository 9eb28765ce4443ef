/*
 * Robolectric tests for adding, reconnecting and removing a Bluetooth LE remote on the remote
 * manager screen, the tablet personal center page and both main screens. Helpers fake the radio.
 * ready grants permissions and turns on location and the adapter, and device builds a shadowed
 * device with a name and bond state. found delivers a scan result to every scan callback
 * registered at that moment, and gatt picks the newest GATT client so a connection can be reported
 * on it. Order matters: a screen must start scanning before found can reach it, and must try to
 * connect before gatt has anything to return. Results are checked through the MAC and name saved
 * under "message_ble_mac" and "message_ble_name", and through the status text or the selected
 * state of an icon.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Set;

import soldafen.clj.fastble.BleManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteManagerActivityTest {

    private static final String SP = "teleprompter_x17";
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String MAC_RT111 = "AA:BB:CC:DD:EE:02";
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // The adapter comes from the BleManager singleton, so the shadows set up here act on the
        // adapter the app's code uses.
        adapter = BleManager.getInstance().getBluetoothAdapter();
    }

    @After
    public void tearDown() {
        // Destroying the singleton after each test keeps one test's connection or scan out of the
        // next test.
        BleManager.getInstance().destroy();
    }

    /** Permissions granted, location on, Bluetooth on. */
    private void ready() {
        // These are the three conditions the screen checks before scanning;
        // eachMissingPreconditionIsExplained skips them to see each one reported in turn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(adapter).setEnabled(true);
    }

    private BluetoothDevice device(String mac, String name, int bondState) {
        // The name decides whether the scan dialog lists the device, and the bond state decides
        // whether it must be bonded before it connects, as the tests below show.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private void found(BluetoothDevice device) {
        // If no scan is running there are no callbacks and nothing is delivered; each result has
        // no scan record, an RSSI of -50 and a zero timestamp.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(0, new ScanResult(device, null, -50, 0));
        }
        idle(10);
    }

    private RemoteManagerActivity open() {
        RemoteManagerActivity activity = Robolectric.buildActivity(RemoteManagerActivity.class).setup().get();
        // Idling 300 ms lets delayed work started on creation, such as the scan for a saved
        // remote, run before the test goes on.
        idle(300);
        return activity;
    }

    /** Taps "add" on the first remote that the scan dialog lists. */
    private static void addFirstFound(DialogFragment scan) {
        RecyclerView list = scan.getDialog().findViewById(R.id.recycleview);
        // A RecyclerView creates view holders only during layout, and the dialog's list is not
        // laid out on its own here, so it is measured and laid out by hand before position 0 is
        // looked up.
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add).performClick();
    }

    private static String status(android.app.Activity activity) {
        // "not added" is this test's own label for a hidden status block, not text from the app.
        if (activity.findViewById(R.id.ll_remote_status).getVisibility() != View.VISIBLE) return "not added";
        return ((TextView) activity.findViewById(R.id.tv_remote_status)).getText().toString();
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        idle(10);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static BluetoothGatt gatt(BluetoothDevice device) {
        // Each connect attempt adds a GATT client to the shadow device, so the last one belongs to
        // the current attempt; with none yet, get throws IndexOutOfBoundsException.
        return shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
    }

    @Test
    public void aRemoteFoundByTheScanIsAddedAndSaved() {
        ready();
        BluetoothDevice remote = device(MAC, "SOLDAFEN-RT-110", BluetoothDevice.BOND_NONE);
        RemoteManagerActivity activity = open();
        assertEquals("not added", status(activity));

        activity.findViewById(R.id.iv_add_remote).performClick();
        DialogFragment scan = dialog(activity, "bleScanListDialog");
        found(remote);
        // A device under another name is not listed, so the count stays at one.
        found(device("AA:BB:CC:DD:EE:09", "Headphones", BluetoothDevice.BOND_NONE));
        RecyclerView list = scan.getDialog().findViewById(R.id.recycleview);
        assertEquals(1, list.getAdapter().getItemCount());
        // The research button empties the list and scans again, so the remote shows up only once
        // it is found again.
        scan.getDialog().findViewById(R.id.iv_research).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        found(remote);
        assertEquals(1, list.getAdapter().getItemCount());

        addFirstFound(scan);
        // Reporting the connection on the GATT client is what makes the screen save the MAC and
        // name and show the connected state.
        shadowOf(gatt(remote)).notifyConnection(MAC);
        idle(10);
        assertEquals(MAC, SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
        assertEquals("SOLDAFEN-RT-110", SharedPreferencesUtils.getString(SP, "message_ble_name", null));
        assertEquals("Connected", status(activity));
        assertTrue(activity.findViewById(R.id.iv_remote_status).isSelected());
    }

    @Test
    public void aPairedModelIsBondedBeforeItConnects() {
        ready();
        // This model must be bonded first, so adding it starts no GATT connection.
        BluetoothDevice rt111 = device(MAC_RT111, "SOLDAFEN-RT111", BluetoothDevice.BOND_NONE);
        RemoteManagerActivity activity = open();
        activity.findViewById(R.id.iv_add_remote).performClick();
        DialogFragment scan = dialog(activity, "bleScanListDialog");
        found(rt111);
        addFirstFound(scan);
        assertTrue(shadowOf(rt111).getBluetoothGatts().isEmpty());

        // The system reports the bond; then the app connects.
        shadowOf(rt111).setBondState(BluetoothDevice.BOND_BONDED);
        // The bond change reaches the app as the system broadcast; only then does the app open a
        // GATT client, which the test then reports as connected.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, rt111));
        idle(10);
        shadowOf(gatt(rt111)).notifyConnection(MAC_RT111);
        idle(10);
        assertEquals(MAC_RT111, SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
        assertEquals("Connected", status(activity));
    }

    @Test
    public void aSavedRemoteReconnectsWhenTheScreenOpensAndFromItsIcon() {
        ready();
        BluetoothDevice remote = device(MAC, "SOLDAFEN-RT-110", BluetoothDevice.BOND_NONE);
        // A remote saved in preferences makes the screen show "Offline" and scan for it as soon as
        // it opens, so found alone leads to a connection.
        SharedPreferencesUtils.putString(SP, "message_ble_mac", MAC);
        SharedPreferencesUtils.putString(SP, "message_ble_name", "SOLDAFEN-RT-110");
        RemoteManagerActivity activity = open();
        assertEquals("Offline", status(activity));
        found(remote);
        shadowOf(gatt(remote)).notifyConnection(MAC);
        idle(10);
        assertEquals("Connected", status(activity));

        // Opened again while the link is up, it attaches to it.
        RemoteManagerActivity again = open();
        assertEquals("Connected", status(again));

        // The link drops; a tap on the icon scans and connects again.
        shadowOf(gatt(remote)).notifyDisconnection(MAC);
        idle(10);
        assertEquals("Offline", status(again));
        // While offline, a tap on the status icon starts a new scan, which the next found answers.
        again.findViewById(R.id.iv_remote_status).performClick();
        found(remote);
        shadowOf(gatt(remote)).notifyConnection(MAC);
        idle(10);
        assertEquals("Connected", status(again));
    }

    @Test
    public void removingForgetsAnAppRemoteOrSendsAPairedOneToTheSystemSettings() {
        ready();
        // This remote is not bonded, so removing it goes through the app's own dialog, which
        // clears the saved keys and drops the link.
        BluetoothDevice remote = device(MAC, "SOLDAFEN-RT-110", BluetoothDevice.BOND_NONE);
        SharedPreferencesUtils.putString(SP, "message_ble_mac", MAC);
        SharedPreferencesUtils.putString(SP, "message_ble_name", "SOLDAFEN-RT-110");
        RemoteManagerActivity activity = open();
        found(remote);
        shadowOf(gatt(remote)).notifyConnection(MAC);
        idle(10);
        activity.findViewById(R.id.iv_remove).performClick();
        dialog(activity, "removeremotemanagerdialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        idle(10);
        assertNull(SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
        assertTrue(!BleManager.getInstance().isConnected(MAC));
        assertEquals("not added", status(activity));

        // A bonded remote in the adapter's bonded set gets a different dialog, which sends the
        // user to the system Bluetooth settings.
        BluetoothDevice rt111 = device(MAC_RT111, "SOLDAFEN-RT111", BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(rt111));
        SharedPreferencesUtils.putString(SP, "message_ble_mac", MAC_RT111);
        SharedPreferencesUtils.putString(SP, "message_ble_name", "SOLDAFEN-RT111");
        RemoteManagerActivity paired = open();
        paired.findViewById(R.id.iv_remove).performClick();
        dialog(paired, "removeremotemanagerbondeddialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(paired).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        // Still paired on return: kept.
        shadowOf(paired).receiveResult(settings, 0, null);
        assertEquals(MAC_RT111, SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
        // Unpaired in the settings: forgotten.
        paired.findViewById(R.id.iv_remove).performClick();
        dialog(paired, "removeremotemanagerbondeddialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        settings = shadowOf(paired).getNextStartedActivityForResult().intent;
        shadowOf(adapter).setBondedDevices(Set.of());
        // The result code is 0 both times; what differs is whether the device is still in the
        // bonded set when the result arrives.
        shadowOf(paired).receiveResult(settings, 0, null);
        assertNull(SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
        assertEquals("not added", status(paired));
    }

    @Test
    public void turningBluetoothOnInTheSettingsKeepsTheSavedRemote() {
        ready();
        // ready turned the adapter on, so it is turned off again to make the icon tap ask for
        // Bluetooth.
        shadowOf(adapter).setEnabled(false);
        SharedPreferencesUtils.putString(SP, "message_ble_mac", MAC);
        SharedPreferencesUtils.putString(SP, "message_ble_name", "SOLDAFEN-RT-110");
        RemoteManagerActivity activity = open();
        activity.findViewById(R.id.iv_remote_status).performClick();
        dialog(activity, "openDescribeBleDialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The adapter is back on before the settings result arrives, and the saved remote must
        // survive that return.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(MAC, SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
    }

    @Test
    public void eachMissingPreconditionIsExplained() {
        // Without ready nothing is granted, so the first tap stops at the permission dialog.
        RemoteManagerActivity activity = open();
        activity.findViewById(R.id.iv_add_remote).performClick();
        DialogFragment permission = dialog(activity, "openbluetoothpermissiondialog");
        permission.getDialog().findViewById(R.id.tv_confirm).performClick();
        // The system asks; granted, the next missing condition is explained.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Confirming starts the permission request as an activity for result. The reply is built
        // with the extras the androidx permission contract reads, and both results are 0, which is
        // PackageManager.PERMISSION_GRANTED.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, 0}));
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the permissions granted, disabled location is the next condition reported.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.iv_add_remote).performClick();
        assertNotNull(dialog(activity, "openDescribeGpsDialog"));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With location back on and Bluetooth off, Bluetooth is the only missing condition, and
        // its dialog leads to the Bluetooth settings.
        shadowOf(adapter).setEnabled(false);
        activity.findViewById(R.id.iv_add_remote).performClick();
        DialogFragment bluetooth = dialog(activity, "openDescribeBleDialog");
        bluetooth.getDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void theTabletPageAddsAndForgetsARemoteAsThePhoneScreenDoes() {
        ready();
        BluetoothDevice remote = device(MAC, "SOLDAFEN-RT-110", BluetoothDevice.BOND_NONE);
        // The tablet activity is opened with intent_position 2, and the remote views used below
        // are found on the page it then shows.
        PersonalCenterTabActivity tab = Robolectric.buildActivity(PersonalCenterTabActivity.class, new Intent().putExtra("intent_position", 2)).setup().get();
        idle(300);
        assertEquals("not added", status(tab));
        tab.findViewById(R.id.iv_add_remote).performClick();
        DialogFragment scan = dialog(tab, "bleScanListDialog");
        found(remote);
        addFirstFound(scan);
        shadowOf(gatt(remote)).notifyConnection(MAC);
        idle(10);
        assertEquals(MAC, SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
        assertEquals("Connected", status(tab));

        // The tablet page has its own remove button id but uses the same confirm dialog tag as the
        // phone screen, and removal clears both saved keys.
        tab.findViewById(R.id.iv_remove_remote_control).performClick();
        dialog(tab, "removeremotemanagerdialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        idle(10);
        assertNull(SharedPreferencesUtils.getString(SP, "message_ble_mac", null));
        assertNull(SharedPreferencesUtils.getString(SP, "message_ble_name", null));
        assertEquals("not added", status(tab));
    }

    /** A saved remote is found and connected each time the main screen comes to the front. */
    private void reconnectsOnTheMainScreen(Class<? extends android.app.Activity> main) {
        ready();
        // The main screens need a stored user, so one with a base path under the app's files
        // folder is saved first.
        User.getInstance().setBasePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "user").getAbsolutePath());
        SharedPreferencesUtils.setUser(SP, "message_user", User.getInstance());
        BluetoothDevice remote = device(MAC, "SOLDAFEN-RT-110", BluetoothDevice.BOND_NONE);
        SharedPreferencesUtils.putString(SP, "message_ble_mac", MAC);
        SharedPreferencesUtils.putString(SP, "message_ble_name", "SOLDAFEN-RT-110");
        ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(main).setup();
        idle(300);
        // The search icon's selected state follows the link: it is selected while the remote is
        // connected.
        View icon = controller.get().findViewById(R.id.iv_search);
        found(remote);
        shadowOf(gatt(remote)).notifyConnection(MAC);
        idle(10);
        assertTrue(icon.isSelected());

        // Bluetooth is switched off, then on again while the screen is away.
        controller.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(10);
        assertFalse(icon.isSelected());
        // Taking the screen through stop and back to resume is what starts the new scan for the
        // saved remote.
        controller.pause().stop().restart().start().resume();
        found(remote);
        shadowOf(gatt(remote)).notifyConnection(MAC);
        idle(10);
        assertTrue(icon.isSelected());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSavedRemoteReconnectsWhenThePhoneMainScreenComesBack() {
        reconnectsOnTheMainScreen(MainActivity.class);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void aSavedRemoteReconnectsWhenTheTabletMainScreenComesBack() {
        reconnectsOnTheMainScreen(MainTabActivity.class);
    }
}
