/*
 * Replaces the support action bar's content with a Done button and, optionally, a Cancel button.
 * expandView inflates the layout and wires the clicks, and setup installs the result. Both buttons
 * share one listener that reports whether Done was pressed.
 */
package com.galdazo.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.galdazo.android.R;

public class ActionBarConfirmAdapter {

	public static interface OnActionConfirmListener{

		/**
		 * O evento que também finaliza a Activity.
		 *
		 * @param status
		 * @return Deve ser retornado 'true' para finalizar a activity corrente.
		 */
		public boolean onConfirmationStatus(boolean status);

	}

	public static void setup(final ActionBarActivity activity, OnActionConfirmListener listener, boolean showCancel){

		 ActionBar ab = activity.getSupportActionBar();

		 View v = expandView(activity, ab.getThemedContext(), listener, showCancel);

		 // Options CUSTOM against a mask of HOME, TITLE and CUSTOM turns the custom view on and
		 // hides home and title.
		 ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME
				 | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

		 if (showCancel){
			 // With Cancel shown, the view is stretched to fill the whole bar.
			 ab.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		 } else {
			 ab.setCustomView(v);
		 }
	 }

	 private static View expandView(final Activity activity, Context context, final OnActionConfirmListener listener, boolean showCancel){
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View custom = inflater.inflate(
				 showCancel ? R.layout.x_ad_cab_done_cancel : R.layout.x_ad_cab_done,
				 null);

		 // With a null listener the buttons still appear but get no click handler.
		 if (listener != null){

			 View.OnClickListener click = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Done passes true and Cancel false; the activity finishes only when the
					// listener returns true.
					if (listener.onConfirmationStatus(v.getId() == R.id.x_ad_actionbar_done)){
						activity.finish();
					}

				}
			};

			 custom.findViewById(R.id.x_ad_actionbar_done).setOnClickListener(click);

			if (showCancel){
				custom.findViewById(R.id.x_ad_actionbar_cancel).setOnClickListener(click);
			}
		 }

		 return custom;
	}
}
