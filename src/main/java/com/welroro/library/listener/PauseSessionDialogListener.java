package com.welroro.library.listener;

/**
 * Callback a host implements to resume after a pause-session dialog.
 */
public interface PauseSessionDialogListener {
    void onResume();
}
