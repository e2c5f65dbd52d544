/*
 * Activity subclass with no behaviour of its own.
 */
package com.garlanix.cloud.controller.sync.sms;

import android.app.Activity;

public class ComposeSmsActivity extends Activity {
}
