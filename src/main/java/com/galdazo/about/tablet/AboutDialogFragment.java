/*
 * Fragment that shows an about screen either as a styled dialog or embedded without one, titled
 * with the app's version name when the package manager can supply it. onCreate fixes the dialog
 * style and theme before any view is built. onCreateView inflates the layout, sends all four
 * buttons' clicks to this fragment and, only when a dialog exists, restyles the title divider and
 * sizes the content. onClick opens a web link or an email composer through implicit intents.
 */
package com.galdazo.about.tablet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.android.R;

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener
{
	private ImageButton twitter;
	private ImageButton facebook;
	private ImageButton pinterest;
	private Button email;
	private TextView title;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View outter = inflater.inflate(R.layout.about_layout, container, false);
		twitter = (ImageButton)outter.findViewById(R.id.twitter);
		facebook = (ImageButton)outter.findViewById(R.id.facebook);
		pinterest = (ImageButton)outter.findViewById(R.id.pinterest);
		email = (Button)outter.findViewById(R.id.contextGaldazo);
		title = (TextView)outter.findViewById(R.id.about_title);
		twitter.setOnClickListener(this);
		facebook.setOnClickListener(this);
		pinterest.setOnClickListener(this);
		email.setOnClickListener(this);
		String titleText = getString(R.string.about_title);
		String version = "";
		// Any exception while reading the package info leaves version empty, so the title shows
		// only the string resource.
		try
		{
			version = " v"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			//ignore
		}
		title.setText(titleText+version);
		// Embedded in AboutActivity there is no dialog and no title decor.
		if (getDialog() == null) return outter;

		getDialog().setTitle(getString(R.string.about));
		// Looks up the platform's own title view inside the dialog window's decor.
		final View dialogTitle = getDialog().getWindow().getDecorView().findViewById(android.R.id.title);
		ViewGroup vg = (ViewGroup) dialogTitle.getParent();
		// Relies on the title's parent holding the divider as its second child, with LinearLayout
		// params.
		View divider = vg.getChildAt( 1 );
		divider.setBackgroundColor( getResources().getColor(R.color.dialog_header_color));
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
		params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
		// The divider's params object, now at dialog_width, is also set on the inflated root, so
		// both views share one params instance.
		outter.setLayoutParams(params);
		return outter;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The style and theme are picked here because DialogFragment reads setStyle only when it
		// builds its dialog, after onCreate.
		int style = STYLE_NORMAL, theme = 0;
		// The selector is fixed at 8, so style stays STYLE_NORMAL.
		switch(8)
		{
			case 1 : style = STYLE_NO_TITLE; break;
			case 2 : style = STYLE_NO_FRAME; break;
			case 3 : style = STYLE_NO_INPUT; break;
			case 4 : style = STYLE_NORMAL; break;
			case 5 : style = STYLE_NORMAL; break;
			case 6 : style = STYLE_NO_TITLE; break;
			case 7 : style = STYLE_NO_FRAME; break;
			case 8 : style = STYLE_NORMAL; break;
		}
		// The selector is fixed at 9, so theme becomes R.style.FragmentDialogTheme.
		switch(9)
		{
			case 4 : theme = android.R.style.Theme_Holo; break;
			case 5 : theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar; break;
			case 6 : theme = android.R.style.Theme_Holo_Light_NoActionBar; break;
			case 7 : theme = android.R.style.Theme_Holo_Light_Panel; break;
			case 8 : theme = android.R.style.Theme_Holo_Panel; break;
			case 9 : theme = R.style.FragmentDialogTheme; break;
		}
		setStyle(style, theme);
	}
	@Override
	public void onClick(View v)
	{
		// Each of the three social buttons opens its web address; the email button opens a mail
		// composer.
		switch(v.getId())
		{
			case R.id.twitter:
			{
				Uri uri = Uri.parse("http://www.twitter.com/examplecompany");
				linkTo(uri);
			}break;
			case R.id.facebook:
			{
				Uri uri = Uri.parse("http://www.facebook.com/examplecompany");
				linkTo(uri);
			}break;
			case R.id.pinterest:
			{
				Uri uri = Uri.parse("http://www.pinterest.com/examplecompany");
				linkTo(uri);
			}break;
			case R.id.contextGaldazo:
				mailTo();break;
		}
	}
	private void linkTo(Uri uri)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(uri);
		startActivity(i);
	}
	private void mailTo()
	{
		// ACTION_SENDTO with a mailto URI asks for an app that composes email to that address.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:support@company.example"));
		startActivity(i);
	}
}
