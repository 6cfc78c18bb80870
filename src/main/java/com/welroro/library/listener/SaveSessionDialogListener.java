/*
 * Callback pair for a save-session dialog: cancel, or save with a title and description.
 */
package com.welroro.library.listener;

public interface SaveSessionDialogListener {
    void onCancel();
    void onSave(String session_title, String session_description);
}
