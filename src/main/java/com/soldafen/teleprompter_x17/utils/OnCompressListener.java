/*
 * Callbacks reporting the start, result file or error of a compression.
 */
package com.soldafen.teleprompter_x17.utils;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
