/*
 * Callback a host implements to learn the GPS dialog was dismissed.
 */
package com.welroro.library.listener;

public interface GpsDialogDismissListener {
    void onGpsDialogDismissed();
}
