/*
 * Feeds journal rows from a Cursor into a grid, list or preview-style collection and adds one
 * extra "adder" cell after the last row. getCount, getItem, getItemId and getItemViewType all
 * treat the final position as the adder, so the cursor is only asked about positions below its own
 * count. newView builds a row and caches its child views in a ViewHolder, and bindView fills it,
 * picking a cover drawable through iconFor and the two static key tables. While SetDragInfo holds
 * a drag, getView remaps positions so that one row appears moved. Each row's overflow button opens
 * a popup whose choices go to the HomeFragment callbacks with that row's id, password and hint.
 */
package com.galdazo.home;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.util.Bitmaps;
import com.galdazo.widgets.IconPopupMenu;

import java.io.File;

class JournalsAdapter extends CursorAdapter {

    /**
     * View type ids. getItemViewType returns mDisplayType or ADDER, so mDisplayType has to be
     * GRID, LIST or PREVIEW to keep every type below VIEW_TYPES, giving the range 0 to 3.
     */
    private static int VIEW_TYPES = 4;
    private static int GRID = 0;
    private static int LIST = GRID + 1;
    private static int PREVIEW = LIST + 1;
    private static int ADDER = PREVIEW + 1;

    private final HomeFragment.OnJournalSelected mCallbacks;

    /**
     * Cover drawables keyed by the color value for categories 1 to 3 and by category + 9 for other
     * categories; see iconFor.
     */
    private static final SparseIntArray GRID_IMAGES = new SparseIntArray();
    /**
     * Same keys as GRID_IMAGES; iconFor reads this table for every display type except GRID.
     */
    private static final SparseIntArray LIST_IMAGES = new SparseIntArray();

    static {
        GRID_IMAGES.put(8, R.drawable.btn_notebook_wall_acid);
        GRID_IMAGES.put(9, R.drawable.btn_notebook_wall_blu);
        GRID_IMAGES.put(1, R.drawable.btn_notebook_wall_green);
        GRID_IMAGES.put(2, R.drawable.btn_notebook_wall_greenlight);
        GRID_IMAGES.put(3, R.drawable.btn_notebook_wall_orange);
        GRID_IMAGES.put(4, R.drawable.btn_notebook_wall_pink);
        GRID_IMAGES.put(6, R.drawable.btn_notebook_wall_violet);
        GRID_IMAGES.put(5, R.drawable.btn_notebook_wall_turquois);
        GRID_IMAGES.put(7, R.drawable.btn_notebook_wall_yellow);

        GRID_IMAGES.put(15, R.drawable.btn_notebook_wall_buywine);
        GRID_IMAGES.put(13, R.drawable.btn_notebook_wall_buyrecipe);
        GRID_IMAGES.put(14, R.drawable.btn_notebook_wall_buywellness);
        GRID_IMAGES.put(16, R.drawable.recipe_journal_buy_wall);
        GRID_IMAGES.put(17, R.drawable.beer_journal_buy_wall);
        GRID_IMAGES.put(18, R.drawable.travellers_journal_buy_wall);
        GRID_IMAGES.put(19, R.drawable.travellers_journal_buy_wall);
    }

    static {
        LIST_IMAGES.put(8, R.drawable.btn_notebook_list_acid);
        LIST_IMAGES.put(9, R.drawable.btn_notebook_list_blu);
        LIST_IMAGES.put(1, R.drawable.btn_notebook_list_green);
        LIST_IMAGES.put(2, R.drawable.btn_notebook_list_greenlight);
        LIST_IMAGES.put(3, R.drawable.btn_notebook_list_orange);
        LIST_IMAGES.put(4, R.drawable.btn_notebook_list_pink);
        LIST_IMAGES.put(6, R.drawable.btn_notebook_list_violet);
        LIST_IMAGES.put(5, R.drawable.btn_notebook_list_turquois);
        LIST_IMAGES.put(7, R.drawable.btn_notebook_list_yellow);

        LIST_IMAGES.put(15, R.drawable.btn_notebook_list_buywine);
        LIST_IMAGES.put(13, R.drawable.btn_notebook_list_buyrecipe);
        LIST_IMAGES.put(14, R.drawable.btn_notebook_list_buywellness);

        LIST_IMAGES.put(17, R.drawable.beer_journal_buy);
        LIST_IMAGES.put(16, R.drawable.recipe_journal_buy);
        LIST_IMAGES.put(18, R.drawable.travellers_journal_buy);
        LIST_IMAGES.put(19, R.drawable.travellers_journal_buy);
    }

    private LayoutInflater mInflater;
    private int mDisplayType;
    private int mWidth;
    private int mHeight;

    /**
     * Source row and target slot of a drag. When either is -1 there is no drag, and getView maps
     * positions one to one.
     */
    private int mDragIndex = -1;
    private int mNewPosition = -1;

    public JournalsAdapter(final Context context, final int displayType, final HomeFragment.OnJournalSelected callbacks) {
        // Starts with no cursor, so the base count is 0 and only the adder cell exists until a
        // cursor is supplied.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        mInflater = LayoutInflater.from(context);
        mDisplayType = displayType;
        mCallbacks = callbacks;

        // The preview cover size is 108 by 184 dp in pixels, e.g. density 2.0 gives 216 by 368.
        final float density = context.getResources().getDisplayMetrics().density;
        mWidth = (int) (108f * density);
        mHeight = (int) (184f * density);
    }

    /**
     * Rows report mDisplayType as their view type, so after the notify the list recycles only
     * views of the new type and never binds into a view inflated with the old layout.
     */
    public void setType(int type) {
        mDisplayType = type;
        notifyDataSetChanged();
    }

    /**
     * This does not notify, so the new indexes take effect only on later getView calls.
     */
    public void SetDragInfo(int nDragIndex, int nNewPosition) {
        mDragIndex = nDragIndex;
        mNewPosition = nNewPosition;
    }

    public void notifyDataChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES;
    }

    @Override
    public int getItemViewType(final int position) {
        // E.g. with 3 cursor rows getCount is 4; position 3 is ADDER and positions 0 to 2 use
        // mDisplayType.
        return position == getCount() - 1 ? ADDER : mDisplayType; // The adder is at the end
    }

    @Override
    public int getCount() {
        return super.getCount() + 1; // Adder view.
    }

    @Override
    public Object getItem(final int position) {
        // The adder has no cursor row, so it yields null here and -1 in getItemId instead of
        // moving the cursor past its end.
        return getItemViewType(position) == ADDER ? null : super.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return getItemViewType(position) == ADDER ? -1l : super.getItemId(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;

        if(getItemViewType(position) == ADDER) {
            view = getAdderView(convertView, parent);
        }
        else
        {
            if(mDragIndex == -1 || mNewPosition == -1)
            {
                view = super.getView(position, convertView, parent);
            }

            else if(mDragIndex > mNewPosition)
            {
                // Dragging up, e.g. from 5 to 2: position 2 shows row 5, and positions 3 to 5 show
                // rows 2 to 4; every other position shows its own row.
                if(position == mNewPosition) {
                    view = super.getView(mDragIndex, convertView, parent);
                }
                else if(position > mNewPosition && position <= mDragIndex) {
                        view = super.getView(position - 1, convertView, parent);
                }
                else {
                    view = super.getView(position, convertView, parent);
                }
            }
            else {
                // Dragging down, e.g. from 2 to 5: position 5 shows row 2, and positions 2 to 4
                // show rows 3 to 5.
                if (position == mNewPosition) {
                    view = super.getView(mDragIndex , convertView, parent);
                }
                else if(position >= mDragIndex && position < mNewPosition)
                {
                    view = super.getView(position + 1, convertView, parent);
                }
                else {
                    view = super.getView(position, convertView, parent);
                }
            }

            // Reset first, because a recycled view may have been hidden while it sat in an earlier
            // target slot.
            view.setVisibility(View.VISIBLE);
            // During a drag the cell at the target slot is left GONE, so that slot shows no
            // content.
            if(position == mNewPosition && mDragIndex != -1)
            {
                view.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private View getAdderView(final View convertView, final ViewGroup parent) {
        // PREVIEW shares the grid adder layout.
        final int layout = mDisplayType == LIST ? R.layout.adder_list : R.layout.adder_grid;
        // A recycled adder is reused only if it has the current layout, which it holds as its tag.
        if (convertView != null && Integer.valueOf(layout).equals(convertView.getTag())) return convertView;
        final View adder = mInflater.inflate(layout, parent, false);
        adder.setTag(layout);
        return adder;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        final int res;
        // PREVIEW rows use the grid item layout. Any holder field whose id the inflated layout
        // lacks stays null, and bindView skips those fields.
        if (mDisplayType == GRID) res = R.layout.notebook_item_grid;
        else if (mDisplayType == LIST) res = R.layout.notebook_item_list;
        else res = R.layout.notebook_item_grid;

        final View view = mInflater.inflate(res, viewGroup, false);
        final ViewHolder holder = new ViewHolder();
        holder.bkg = (ImageView) view.findViewById(R.id.notebook_bkg);
        holder.image = (ImageView) view.findViewById(R.id.notebook_thumb);
        holder.elastic = (ImageView) view.findViewById(R.id.notebook_elastic);
        holder.title = (TextView) view.findViewById(R.id.notebook_title);
        holder.overflow = view.findViewById(R.id.btn_contextual_overflow);
        holder.lockIcon = view.findViewById(R.id.notebook_lock);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final int idIndex = cursor.getColumnIndex("_id");
        final int titleIndex = cursor.getColumnIndex("title");
        final int colorIndex = cursor.getColumnIndex("color");
        final int passwordIndex = cursor.getColumnIndex("password");
        final int categoryIndex = cursor.getColumnIndex("category");
        final int dataIndex = cursor.getColumnIndex("data");

        Log.d("bindview", view.getTag().toString());

        final ViewHolder h = (ViewHolder) view.getTag();

        if (h.title != null) {
            String title = cursor.getString(titleIndex);
            // A journal titled "Storyboard", in any letter case, shows the storyboardn string
            // resource instead.
            if (title.equalsIgnoreCase("Storyboard"))
                title = context.getString(R.string.storyboardn);
            h.title.setText(title);
        }

        if (h.image != null) {
            // In PREVIEW mode the cover is the _preview_.png file inside the directory named by
            // the data column, decoded scaled against mWidth by mHeight. Without that file the
            // regular cover icon is shown at that minimum size. bkg and elastic are made visible
            // only when the file exists.
            if (mDisplayType == PREVIEW) {
                final File file = new File(cursor.getString(dataIndex), "_preview_.png");
                if (file.exists()) {
                    h.bkg.setVisibility(View.VISIBLE);
                    h.elastic.setVisibility(View.VISIBLE);
                    final Bitmap bitmap = Bitmaps.decodeScaled(file.getAbsolutePath(), mWidth, mHeight, false);
                    // A failed decode returns null and leaves the image view as it was.
                    if (bitmap != null) h.image.setImageBitmap(bitmap);
                } else {
                    h.image.setMinimumWidth(mWidth);
                    h.image.setMinimumHeight(mHeight);
                    h.image.setImageResource(iconFor(mDisplayType, cursor.getInt(colorIndex), cursor.getInt(categoryIndex)));
                }
                h.bkg.setMinimumWidth(mWidth);
                h.bkg.setMinimumHeight(mHeight);

                h.elastic.setMinimumWidth(mWidth);
                h.elastic.setMinimumHeight(mHeight);
            } else {
                h.image.setImageResource(iconFor(mDisplayType, cursor.getInt(colorIndex), cursor.getInt(categoryIndex)));
            }
        }

        if (h.overflow != null) {
            // The id, password and hint are copied now because the cursor moves on to other rows
            // after binding. The menu listener later reads them back from the anchor's tag.
            final Tag tag = new Tag(cursor);
            h.overflow.setTag(tag);
            // One listener serves every row; which journal is meant comes only from the tag on the
            // clicked view.
            h.overflow.setOnClickListener(fOverflowListener);
        }

        if (h.lockIcon != null) {
            // A null or empty password hides the lock. INVISIBLE keeps its space in the layout,
            // where GONE would not.
            h.lockIcon.setVisibility(TextUtils.isEmpty(cursor.getString(passwordIndex)) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private View.OnClickListener fOverflowListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            showPopupMenu(v);
        }
    };

    private void showPopupMenu(final View item) {
        // mContext is the context the CursorAdapter was built with.
        final IconPopupMenu popupMenu = new IconPopupMenu(mContext, item);
        popupMenu.inflate(R.menu.contextual_notebook_menu);
        popupMenu.setOnMenuItemClickListener(fMenuItemListener);
        popupMenu.show();
    }

    private IconPopupMenu.OnMenuItemClickListener fMenuItemListener = new IconPopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final View anchor, final MenuItem item) {
            // The anchor is the overflow button, whose Tag bindView set.
            final Tag tag = (Tag) anchor.getTag();
            boolean handled = true;

            switch (item.getItemId()) {
                case R.id.delete_context_action:
                    mCallbacks.onDeleteJournal(tag.id, tag.password, tag.hint);
                    break;
                case R.id.edit_context_action:
                    mCallbacks.onEditJournal(tag.id, tag.password, tag.hint);
                    break;
                // Shortcut and reminder both go to onShortcutToJournal and differ only in the
                // boolean.
                case R.id.shortcut_context_action:
                    mCallbacks.onShortcutToJournal(tag.id, false);
                    break;
                case R.id.duplicate_context_action:
                    mCallbacks.onDuplicateJournal(tag.id);
                    break;
                case R.id.reminder_context_action:
                    mCallbacks.onShortcutToJournal(tag.id, true);
                    break;
                // Items not listed return false, reporting that they were not handled.
                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    };

    /**
     * GRID reads GRID_IMAGES, and LIST and PREVIEW read LIST_IMAGES. Categories 1, 2 and 3 use the
     * color as the key; other categories use category + 9, e.g. category 6 gives key 15, the
     * buywine cover. Categories 9 and 10 (keys 18 and 19) share the travellers cover. A key with
     * no entry yields 0, SparseIntArray's default.
     */
    private static int iconFor(final int displayType, final int color, final int category) {
        final SparseIntArray images;
        int nResource;

        if (displayType == GRID) images = GRID_IMAGES;
        else images = LIST_IMAGES;

        if (category == 1
                || category == 3
                || category == 2) {
            nResource =  images.get(color);
        } else {
            // Other categories map to the special journal covers
            nResource = images.get(category + 9);

            // Each HomeActivity flag that is set swaps its buy drawable for the same drawable
            // without "buy" in its name, e.g. btn_notebook_wall_buywine becomes
            // btn_notebook_wall_wine, in both the grid and the list variants.
            if(HomeActivity.mIsPWineJouranl) {
                if (nResource == R.drawable.btn_notebook_wall_buywine) {
                    nResource = R.drawable.btn_notebook_wall_wine;
                } else if (nResource == R.drawable.btn_notebook_list_buywine) {
                    nResource = R.drawable.btn_notebook_list_wine;
                }
            }

            if(HomeActivity.mIsPTravellerJouranl) {
                if (nResource == R.drawable.travellers_journal_buy_wall) {
                    nResource = R.drawable.travellers_journal_wall;
                } else if (nResource == R.drawable.travellers_journal_buy) {
                    nResource = R.drawable.travellers_journal;
                }
            }

            if(HomeActivity.mIsPBeerJouranl) {
                if (nResource == R.drawable.beer_journal_buy_wall) {
                    nResource = R.drawable.beer_journal_wall;
                } else if (nResource == R.drawable.beer_journal_buy) {
                    nResource = R.drawable.beer_journal;
                }
            }

            if(HomeActivity.mIsPRecipeJouranl) {
                if (nResource == R.drawable.recipe_journal_buy_wall) {
                    nResource = R.drawable.recipe_journal_wall;
                } else if (nResource == R.drawable.recipe_journal_buy) {
                    nResource = R.drawable.recipe_journal;
                }
            }
        }

        return nResource;
    }

    /**
     * Child views are found once in newView and kept as the row view's tag, so bindView does not
     * search for them again; any field is null when the layout lacks its id.
     */
    private static class ViewHolder {
        View overflow;
        ImageView image;
        ImageView bkg;
        ImageView elastic;
        TextView title;
        View lockIcon;
    }

    /**
     * A snapshot of one row. getColumnIndexOrThrow throws IllegalArgumentException if the cursor
     * lacks _id, password or password_hint.
     */
    private class Tag {
        long id;
        String password;
        String hint;

        Tag(final Cursor cursor) {
            this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            this.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            this.hint = cursor.getString(cursor.getColumnIndexOrThrow("password_hint"));
        }
    }
}
