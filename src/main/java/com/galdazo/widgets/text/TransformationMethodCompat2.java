package com.galdazo.widgets.text;

import android.view.View;

/**
 * Transforms text only for display. When length changes are disallowed, getTransformation must
 * return exactly as many characters as source has.
 */
public interface TransformationMethodCompat2 {

    /**
     * Returns a transformed version of the input text source.  This will occur
     * as the text is being displayed, so that the underlying text remains
     * unchanged.
     *
     * @param source The original text.
     * @param view The view that will contain the text.
     *
     * @return A transformed version of the input text.
     */
   CharSequence getTransformation(CharSequence source, View view);

   /**
    * Allow or disallow length changes to occur in the returned result
    * from {@link #getTransformation}.
    *
    * @param allowLengthChanges If true, implementations may return a
    * result with a different length than the source text.  If false,
    * the result must always be the same length as the source text.
    */
   void setLengthChangesAllowed(boolean allowLengthChanges);
}
