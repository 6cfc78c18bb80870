/*
 * Callback a host implements to be told a session should be deleted.
 */
package com.welroro.library.listener;

public interface DeleteSessionDialogListener {
    void onSessionDelete();
}
