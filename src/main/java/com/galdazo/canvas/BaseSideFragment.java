package com.galdazo.canvas;

import android.os.Bundle;

import com.galdazo.canvas.control.TabletControlFragment;
import com.galdazo.common.ControllerBaseFragment;

/**
 * Base of the tablet side panels. Each time a panel's view is shown it sets up the parent's top
 * bar; not earlier, since after a restore the bar does not exist before the parent's view.
 */
public abstract class BaseSideFragment<T> extends ControllerBaseFragment<T> {

	public interface OnSetTitle {
		TabletControlFragment.TopBarController getTopBar();
	}

	protected abstract void setupTopBar(TabletControlFragment.TopBarController topbar);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getParentFragment() instanceof OnSetTitle) {
			TabletControlFragment.TopBarController topBar = ((OnSetTitle) getParentFragment()).getTopBar();
			if (topBar != null) {
				setupTopBar(topBar);
			}
		}
	}
}
