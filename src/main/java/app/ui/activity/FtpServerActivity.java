package app.ui.activity;

import android.app.Activity;

/**
 * No screen of its own: only its class name is used, as a log tag.
 */
public class FtpServerActivity extends Activity {
}
