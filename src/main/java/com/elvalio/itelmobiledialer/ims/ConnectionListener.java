/*
 * Implemented by screens that show the registration status text and icon.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the registration state on a screen.
 */
public interface ConnectionListener {
    void updateStatusText(String statusText);

    void updateStatusIcon(boolean registered);
}
