/*
 * On attach, finds a Controller in the parent fragment or else the host activity, and stores its
 * callbacks in mCallbacks for subclasses. It throws RuntimeException when there is no controller
 * or when getCallbacks returns null.
 */
package com.galdazo.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base class for the controller pattern
 */
public class ControllerBaseFragment<T> extends BaseFragment {

	protected T mCallbacks;

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Controller<T> callbackController = getControllerCallbacks();
		if(callbackController == null){
			throw new RuntimeException("not implemented controller");
		}else{
			T callbacks = callbackController.getCallbacks();
			if(callbacks == null){
				throw new RuntimeException("not implemented controller");
			}
			try {
				mCallbacks = callbacks;
			}catch( ClassCastException e ) {
				throw new RuntimeException("not implemented");
			}	
		}		
	}
	
	@SuppressWarnings("unchecked") 
	private Controller<T> getControllerCallbacks() {		
		Controller<T> controller = null;
		// A Controller parent fragment wins, and the activity is checked only when the parent is
		// absent or is not a Controller.
		Fragment parent = getParentFragment(); 
		if (parent != null && parent instanceof Controller) {
			// T is not checked here, so a mismatched callback type fails only where mCallbacks is
			// later used.
			controller = (Controller<T>) parent;
		} else {			
			Activity activity = getActivity();            
			if (activity != null && activity instanceof Controller) {
				controller = (Controller<T>) activity;
			} 
		}         
		return controller;
	}
	
}
