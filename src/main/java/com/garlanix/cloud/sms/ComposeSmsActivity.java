/*
 * Activity that adds nothing beyond the default Activity behaviour.
 */
package com.garlanix.cloud.sms;

import android.app.Activity;

public class ComposeSmsActivity extends Activity {
}
