/*
 * Copies a given string to the system clipboard as plain text labelled "text" and confirms this
 * with a short toast. The toast message is the been_copied resource formatted with that string.
 * The text is fixed at construction, and nothing happens until init is called.
 */
package com.soldafen.teleprompter_x17.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.soldafen.teleprompter_x17.R;

public class CopyTextLibrary {

    private Context context;
    private String strText;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    public CopyTextLibrary(Context context, String strText) {
        this.context = context;
        this.strText = strText;
    }

    public void init() {
        myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        myClip = ClipData.newPlainText("text", strText);
        myClipboard.setPrimaryClip(myClip);
        String strMsg = String.format(context.getResources().getString(R.string.been_copied), strText);
        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
    }
}
