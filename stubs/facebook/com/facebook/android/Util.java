/*
 * Stand-in for the Facebook Android SDK's Util, with the one member this app calls.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {

    private Util() {
    }

    /** Shows a plain alert with the given title and text. */
    public static void showAlert(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
    }

}
