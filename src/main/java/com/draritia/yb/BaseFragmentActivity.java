/*
 * Empty FragmentActivity subclass that adds nothing to its support-library base.
 */
package com.draritia.yb;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	
}
