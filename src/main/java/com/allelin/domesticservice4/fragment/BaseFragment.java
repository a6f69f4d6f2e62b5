/*
 * Base fragment whose click hook does nothing unless a subclass overrides it.
 */
package com.allelin.domesticservice4.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment{
	public void doClick(View view) {
		
	}
}
