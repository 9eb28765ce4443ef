/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API.
 */
package soldafen.clj.fastble.exception;

/** A failed Bluetooth operation, with what went wrong. */
public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }

    @Override
    public String toString() {
        return "BleException{" + getMessage() + "}";
    }
}
