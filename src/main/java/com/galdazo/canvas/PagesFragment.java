/*
 * Shows a "current of total" page indicator in a text view. The indicator moves to the bottom-left
 * corner for odd pages and the bottom-right corner for even ones. Both numbers survive recreation
 * through the saved instance state, and each setter redraws the label immediately.
 */
package com.galdazo.canvas;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.common.BaseFragment;

import java.util.Locale;

public class PagesFragment extends BaseFragment {
    private static final String KEY_CURRENT_PAGE = "current_page";
    private static final String KEY_NPAGES = "npages";


    private TextView mPages;
    private View m_viewMain;
    /**
     * One-based page number, as displayed.
     */
    private int mCurrentPage;
    private int mNPages;
    private String mFmtString;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        m_viewMain = inflater.inflate(R.layout.pages_fragment_layout, container, false);
        mPages = (TextView)m_viewMain.findViewById(R.id.tv_page_index);
        mFmtString = getResources().getString(R.string.page_format2);
        // A fresh fragment starts at page 1 of 20; a restored one falls back to 1 for either
        // missing key.
        if(savedInstanceState == null) {
            mCurrentPage = 1;
            mNPages = 20;
        }
        else {
            mCurrentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE, 1);
            mNPages = savedInstanceState.getInt(KEY_NPAGES, 1);
        }
        displayPages();
        return m_viewMain;
    }

    private void displayPages() {
        // The format string takes the current page first, then the total.
        mPages.setText(String.format(Locale.getDefault(),
                mFmtString, mCurrentPage, mNPages));
        FrameLayout.LayoutParams params;
        // Odd pages sit at the bottom left with a 20-pixel left margin; even pages sit at the
        // bottom right with a 20-pixel right margin.
        if(mCurrentPage % 2 == 1) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT | Gravity.BOTTOM);
            params.leftMargin = 20;
        }
        else {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.BOTTOM);
            params.rightMargin = 20;
        }
        mPages.setLayoutParams(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_PAGE, mCurrentPage);
        outState.putInt(KEY_NPAGES, mNPages);
    }

    /**
     * Both setters call displayPages, which uses the text view, so they need onCreateView to have
     * run first.
     */
    public void setCurrentPage(int pageNumber) {
        // Takes a zero-based index: setCurrentPage(2) shows page 3, which is odd and so goes to
        // the left corner.
        mCurrentPage = pageNumber+1;
        displayPages();
    }

    public void setNumberOfPages(int pages) {
        // The total is stored as given, with no check against the current page.
        mNPages = pages;
        displayPages();
    }
}
