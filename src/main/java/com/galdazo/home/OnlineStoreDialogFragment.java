/*
 * Shows the online store page in an untitled dialog. A WebView stays hidden behind a progress bar
 * until the page finishes loading; one button dismisses the dialog and another opens the same URL
 * in an outside app through ACTION_VIEW. The URL comes from the online_store_url string.
 * onCreateView wires the views and ProgressWebClient, and onActivityCreated then sets mUrl and
 * starts the load; the open button later reads mUrl.
 */
package com.galdazo.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galdazo.android.R;

import java.lang.ref.WeakReference;

public class OnlineStoreDialogFragment extends DialogFragment implements View.OnClickListener {


	public static final String TAG = "OnlineStoreDialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		setShowsDialog(true);
	}

	/**
	 * Reuses a fragment already registered under TAG and shows it only when it is not yet added,
	 * so repeated calls do not stack dialogs.
	 */
	public static void showDialog(FragmentManager fm) {
		OnlineStoreDialogFragment df = (OnlineStoreDialogFragment)fm.findFragmentByTag(TAG);
		if(df == null) df = new OnlineStoreDialogFragment();
		if(!df.isAdded()) df.show(fm, TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.online_store_dialog, null);
		v.findViewById(R.id.btn_store_dismiss).setOnClickListener(this);
		v.findViewById(R.id.btn_store_web).setOnClickListener(this);
        mWebView = (WebView) v.findViewById(R.id.store_web_view);
        mProgress = (ProgressBar)v.findViewById(R.id.web_load_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ProgressWebClient(mProgress, getString(R.string.online_store_url)));
        // The progress bar shows and the page stays hidden until onPageFinished swaps them.
        mProgress.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
		return v;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUrl = getString(R.string.online_store_url);
        mWebView.loadUrl(mUrl);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.reload();
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_store_dismiss) {
            dismiss();
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(mUrl));
            startActivity(i);
		}
	}
	
	private WebView mWebView;
    private ProgressBar mProgress;
    private String mUrl;

    private static class ProgressWebClient extends WebViewClient {

        /**
         * Held weakly, so the client does not keep the progress bar alive after the dialog's views
         * are gone.
         */
        final WeakReference<View> mPlaceholder;
        private final String mOriginalUrl;

        public ProgressWebClient(View placeholder, String originalUrl) {
            mPlaceholder = new WeakReference<View>(placeholder);
            mOriginalUrl = originalUrl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final View placeholder = mPlaceholder.get();
            if(placeholder != null && url.equals(mOriginalUrl)) {
                placeholder.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            final View placeHolder = mPlaceholder.get();
            view.setVisibility(View.VISIBLE);
            if(placeHolder != null) placeHolder.setVisibility(View.GONE);
        }
    }
}
