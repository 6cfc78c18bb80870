/*
 * One-method callback that implementers receive when a save-session dialog is canceled.
 */
package com.welroro.library.fragments;

public interface OnSaveSessionDialogListener {
    void onDialogCanceled();
}
