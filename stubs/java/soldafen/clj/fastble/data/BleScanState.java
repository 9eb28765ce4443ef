/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API.
 */
package soldafen.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
