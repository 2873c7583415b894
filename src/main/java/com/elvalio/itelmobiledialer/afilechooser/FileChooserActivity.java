package com.elvalio.itelmobiledialer.afilechooser;

import android.app.Activity;

/**
 * Lets the user pick a file; the result's data is the file's Uri.
 */
public class FileChooserActivity extends Activity { // GAP: chat
}
