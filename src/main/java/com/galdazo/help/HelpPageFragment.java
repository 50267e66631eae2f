/*
 * Shows one help image picked by the hosting pager through the "drawable" and "last" arguments; on
 * the page flagged last, tapping the image finishes the hosting activity.
 */
package com.galdazo.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdazo.android.R;

/**
 * Fragment that shows a single help page image; tapping the last page closes the help.
 */
public class HelpPageFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.help_page_fragment, container, false);

        final Bundle args = getArguments();
        // Without arguments the inflated layout is returned as is, with no image set and no click
        // handler.
        if(args != null) {
            // Is the current step the last step in the wizard?
            int drawable = args.getInt("drawable");
            boolean last = args.getBoolean("last");
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image_page);
            imageView.setImageResource(drawable);

            // Only the last page gets a listener, so tapping the earlier pages does nothing.
            if(last) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        }

        return rootView;
    }
}
