package com.galdazo.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.galdazo.android.Galdazo;
import com.galdazo.android.R;

public class HelpActivity extends FragmentActivity {

    /**
     * Must equal the number of cases in getItem. Any extra position would get drawable 0 and would
     * never be marked last.
     */
    private static final int NUM_PAGES = 4;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mHelpPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. Requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_activity);

        // Instantiate a ViewPager and a PagerAdapter.
        mHelpPager = (ViewPager) findViewById(R.id.help_pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mHelpPager.setAdapter(mPagerAdapter);
        // Passing true draws pages in reverse order, so the transformer's scaling of neighbouring
        // pages overlaps correctly.
        mHelpPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages one at a time. Only page 0 hands Back to the system and
        // leaves.
        if (mHelpPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mHelpPager.setCurrentItem(mHelpPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents NUM_PAGES HelpPageFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The state adapter destroys off-screen page fragments and keeps only their saved state.
         * Each page must therefore be rebuildable from its arguments alone.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            HelpPageFragment fragment = new HelpPageFragment();

            // Stays 0 for any position outside 0–3.
            int drawable = 0;
            boolean last = false;

            switch (position) {
                case 0:
                    if(Galdazo.isTablet())
                        drawable = R.drawable.img_help_tablet_a;
                    else
                        drawable = R.drawable.img_help_handset_a;
                    break;
                case 1:
                    if(Galdazo.isTablet())
                        drawable = R.drawable.img_help_tablet_b;
                    else
                        drawable = R.drawable.img_help_handset_b;
                    break;
                case 2:
                    if(Galdazo.isTablet())
                        drawable = R.drawable.img_help_tablet_c;
                    else
                        drawable = R.drawable.img_help_handset_c;
                    break;
                case 3:
                    if(Galdazo.isTablet())
                        drawable = R.drawable.img_help_tablet_d;
                    else
                        drawable = R.drawable.img_help_handset_d;
                    // Only page 3 is flagged, so only its image closes the help when tapped.
                    last = true;
                    break;
            }

            // Page data goes into arguments rather than fields, so it survives when the fragment
            // is recreated.
            Bundle args = new Bundle();
            args.putInt("drawable", drawable);
            args.putBoolean("last", last);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

}
