/*
 * Callback signalling that a document list should be refreshed.
 */
package com.soldafen.teleprompter_x17.utils;

public interface OnDocumentsRefreshListener {
    void onRefresh();
}
