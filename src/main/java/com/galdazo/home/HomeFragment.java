/*
 * Lists journals from Contract.Journals in a GridView, filtered by the current category and sorted
 * by order_type, and forwards taps, menu picks and add requests to the host through
 * OnJournalSelected. A CursorLoader feeds JournalsAdapter: the first load in onActivityCreated
 * only initialises it, and loadCategory restarts it with a new category. A long press starts a
 * drag that the fragment handles itself in onDrag, where hover events tell the adapter where to
 * preview the moved item and a drop rewrites order_type for each row before reloading. The display
 * type sets both the adapter's layout and the column count.
 */
package com.galdazo.home;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galdazo.about.AboutActivity;
import com.galdazo.about.tablet.AboutDialogFragment;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.common.ControllerBaseFragment;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;
import com.galdazo.data.DbOpenHelper;
import com.galdazo.help.HelpActivity;
import com.galdazo.util.L;

@SuppressLint("NewApi")
public class HomeFragment extends
		ControllerBaseFragment<HomeFragment.OnJournalSelected> implements View.OnDragListener {

	private static final int LOADER_ID = 1;
	private static final String CATEGORY_KEY = "category";
	private static final String DISPLAY_TYPE = "display_type";

	/**
	 * Display modes; the value goes to the adapter and decides the column count in columnsByType
	 * and which menu items show.
	 */
	static final int DISPLAY_GRID = 0;
	static final int DISPLAY_LIST = 1;
	static final int DISPLAY_PREVIEW = 2;

	private int mDisplayType;
	/**
	 * Category passed to the loader; 0 means no filter, so every journal is shown.
	 */
	private int mCategory;
	private JournalsAdapter mAdapter;
	private GridView mGridView;
	/**
	 * One object serves as loader callbacks and as the grid's click and long-click listener.
	 */
	private Listeners fListeners = new Listeners();

	private MenuItem mListMenu = null;

	/**
	 * Drag state. draggedIndex is the held item's position, prevIndex is the last hovered
	 * position, and -1 means none.
	 */
	View dragView;
	int draggedIndex = -1;
	int prevIndex = -1;
	boolean bDraging = false;

	private class Listeners implements LoaderManager.LoaderCallbacks<Cursor>,
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Only this one loader id is started here, so any other id means a programming error.
			if (id != LOADER_ID) {
				throw new AssertionError();
			}

			int category = args.getInt(CATEGORY_KEY);
			L.x("category is: " + category);
			String selection = null;
			// The category is an int, so it goes straight into the selection; with 0 the selection
			// stays null and all rows load, ordered by order_type.
			if (category != 0) selection = "category = " + category;
			CursorLoader loader = new CursorLoader(getActivity(),
					Contract.Journals.CONTENT_URI, null, selection, null, "order_type");
			// Spaces out reloads caused by content changes to at least 200 ms apart.
			loader.setUpdateThrottle(200);
			return loader;

		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			mAdapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mAdapter.swapCursor(null);
		}

		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			L.d("Selected " + id);
			// An id of -1 marks the add entry rather than a journal row, so it opens the add flow
			// instead.
			if (id != -1) {
                Cursor c = mAdapter.getCursor();
                // The cursor position matches the grid position; if the cursor cannot move there,
                // the click is ignored.
                if (c.moveToPosition(position)) {

                    String pw = c.getString(c.getColumnIndexOrThrow("password"));
                    String phint = c.getString(c.getColumnIndexOrThrow("password_hint"));
                    L.d("Clicked id: " + id);

                    int nCategory = c.getInt(c.getColumnIndexOrThrow("category"));
                    // Every branch sets the subcategory to 0L, so only sJournalType depends on the
                    // category read here.
                    if (nCategory == 6) {
                        Constants.sSubCategory = 0L;
                    } else if (nCategory == 4) {
                        Constants.sSubCategory = 0L;
                    } else if (nCategory == 5) {
                        Constants.sSubCategory = 0L;
                    } else if (nCategory == 7) {
                        Constants.sSubCategory = 0L;
                    } else if (nCategory == 8) {
                        Constants.sSubCategory = 0L;
                    } else if (nCategory == 9) {
                        Constants.sSubCategory = 0L;
                    } else if (nCategory == 10) {
                        Constants.sSubCategory = 0L;
                    } else {
                        Constants.sSubCategory = 0L;
                    }

                    Constants.sJournalType = nCategory;
                    // The journal's password and hint go to the host along with its id.
                    mCallbacks.onJournalSelected(id, pw, phint);
                }
            } else {
				mCallbacks.onAddJournal();
			}
		}

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, final View view,
				int position, long id) {
			// The add entry (id -1) cannot be dragged, and returning false leaves the long press
			// unconsumed.
			if (id != -1) {

				ClipData.Item itemData;
				ClipData cdData;
				// The clip carries the position as plain text, but onDrag works from the fields
				// set below, not from the clip.
				String strTag = String.valueOf(position);
				itemData = new ClipData.Item( strTag );
				cdData = new ClipData( strTag, new String[]{ ClipDescription.MIMETYPE_TEXT_PLAIN }, itemData);
				view.startDrag(cdData, new View.DragShadowBuilder(view), null, 0);
				// Records the held item so onDrag can hide it and work out the new order.
				dragView = view;
				draggedIndex = position;
				bDraging = true;
				int nCount = parent.getChildCount();

				// Drag listeners go on the grid's currently visible children, so only those cells
				// deliver events to onDrag.
				for(int nIndex = 0; nIndex < nCount-1; nIndex++) {
					View curr = parent.getChildAt(nIndex);
					curr.setOnDragListener(HomeFragment.this);
				}
				return true;
			} else {
				return false;
			}
		}

	}

    public void AdapterChange() {
        mAdapter.notifyDataChanged();
    }

	/**
	 * Copies the order_type column of the cursor's current row, as a string, into a new
	 * ContentValues; the caller must position the cursor first.
	 */
	public ContentValues getContent(Cursor c) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorStringToContentValues(c, "order_type", values);
        return values;
    }

	@Override
	public boolean onDrag(View view, DragEvent dragEvent) {
		// Adapter position of the view, or -1 when the view is not found.
		int nPosition = -1;
		// Matches the view among the grid's children and adds the first visible position; e.g.
		// child index 2 with item 10 first visible gives position 12.
		int nCount = mGridView.getChildCount();
		for(int nIndex = 0; nIndex < nCount-1; nIndex++) {
			View curr = mGridView.getChildAt( nIndex );
			if(curr == view) {
				nPosition = mGridView.getFirstVisiblePosition() + nIndex;
				break;
			}
		}
		Log.d("dragging", nPosition+ " - " + dragEvent.getAction());
		switch (dragEvent.getAction())
		{
			case DragEvent.ACTION_DRAG_STARTED:
				// 여기서 뷰의 Visibility를 설정하거나, 현재 어디에 있는 Journal인지 설정합니다.
				if(nPosition == draggedIndex) {
					view.setVisibility(View.GONE);
				}

				return true;

			case DragEvent.ACTION_DRAG_LOCATION:
				// 여기서 화면의 중간에 실제 있는 것처럼 Adapter에 있는 GetView를 반대로 설정할 수 있습니다. = 자리바꿈
				if(prevIndex != nPosition && nPosition != -1) {
					mAdapter.SetDragInfo(draggedIndex, nPosition);
					mAdapter.notifyDataSetChanged();
					prevIndex = nPosition;
				}
				return true;

			case DragEvent.ACTION_DRAG_ENTERED:
				// 이 부분은 쓰지 않겠습니다.
				return true;

			case DragEvent.ACTION_DRAG_EXITED:
				// 이 부분은 쓰지 않겠습니다.
				return true;

			case DragEvent.ACTION_DROP:

				// Renumbers order_type for every row in the current cursor so the held item lands
				// at prevIndex and the rows between shift by one.
				DbOpenHelper db_helper = new DbOpenHelper(getActivity());
				SQLiteDatabase db = db_helper.getReadableDatabase();

				Cursor c = mAdapter.getCursor();
				//Adapter 내부에서 DB커서를 가지고 있으므로
				for(int i = 0; i < c.getCount();i++) {
					c.moveToPosition(i);
					String strJournalId = c.getString(c.getColumnIndex("_id"));
					int nOrderType = i;

					// Moving back, e.g. from 4 to 1: row 4 gets 1, rows 1 to 3 get 2 to 4, and
					// other rows keep their index.
					if(draggedIndex > prevIndex) {
						if(i == draggedIndex) {
							nOrderType = prevIndex;
						} else if(i >= prevIndex && i < draggedIndex) {
							nOrderType = i+1;
						} else {
							nOrderType = i;
						}

					} else {
						// Moving forward, e.g. from 1 to 3: row 1 gets 3, rows 2 and 3 get 1 and
						// 2, and other rows keep their index.
						if(i == draggedIndex) {
							nOrderType = prevIndex;
						} else if(i > draggedIndex && i <= prevIndex) {
							nOrderType = i-1;
						} else {
							nOrderType = i;
						}
					}

					ContentValues journal = new ContentValues();
					journal.put("order_type", nOrderType);

					// The journal id read from the cursor's _id column is written directly into
					// the where clause.
					int nResult = db.update("journal", journal, "_id" + " = " + strJournalId, null);
					Log.d("update result : ", nResult+ "");
				}

				// 위에서 Journal, DragTO, DragFrom을 DB로 업데이트 했습니다.
				// 데이터가 바꼈으니 관련 정보를 리셋하고, loadCategory 를 사용해 다시 불러옵니다.
			case DragEvent.ACTION_DRAG_ENDED:
					// ACTION_DROP has no return and falls through here; each registered view also
					// gets this end event, so each one shows itself again and drops its listener,
					// and the reload re-sorts by the new order_type.
					prevIndex = -1;
					mAdapter.SetDragInfo(-1, -1);
					loadCategory(mCategory);
					view.setVisibility(View.VISIBLE);
				    // With the listener removed, the next long press has to register the views
				    // again.
				    view.setOnDragListener(null);
				return true;
			default:
					return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Restores category and display type from the state bundle when one is given; otherwise
		// shows all categories in grid mode.
		if (savedInstanceState != null) {
			mCategory = savedInstanceState.getInt(CATEGORY_KEY);
			mDisplayType = savedInstanceState.getInt(DISPLAY_TYPE);
		} else {
			mCategory = 0;
			mDisplayType = DISPLAY_GRID;
		}

		View v = inflater.inflate(R.layout.home_fragment_layout, container,
				false);
		mGridView = (GridView) v.findViewById(R.id.wall);
		mAdapter = new JournalsAdapter(getActivity(), mDisplayType, mCallbacks);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(fListeners);
		mGridView.setOnItemLongClickListener(fListeners);

		// Applies the type so the adapter layout and column count agree before the first load.
		setDisplayType(mDisplayType);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id, e.g. after a configuration change,
		// instead of querying again.
		loadData(false);
	}

	public void setDisplayType(int type) {
		mDisplayType = type;
		mAdapter.setType(mDisplayType);
		mGridView.setNumColumns(columnsByType(type));
	}

	public interface OnJournalSelected {

		void onJournalSelected(long id, String pw, String phint);

		void onAddJournal();

        void onDuplicateJournal(long id);

        void onUpdateId(long id, ContentValues values);

        void onEditJournal(long id, String pw, String phint);

        void onDeleteJournal(long id, String pw, String phint);

        void onShortcutToJournal(long id, boolean makeShortcut);

		void openOnlineStore();

		void onLockApp();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem listMenu = menu.findItem(R.id.action_list);
		MenuItem gridMenu = menu.findItem(R.id.action_grid);
		MenuItem preview = menu.findItem(R.id.preview);

		// Hides the item for the current mode and shows the other two; e.g. in grid mode the list
		// and preview items show.
		switch(mDisplayType) {
			case DISPLAY_LIST:
				gridMenu.setVisible(true);
				listMenu.setVisible(false);
				preview.setVisible(true);
				break;
			case DISPLAY_GRID:
				gridMenu.setVisible(false);
				listMenu.setVisible(true);
				preview.setVisible(true);
				break;
			case DISPLAY_PREVIEW:
				gridMenu.setVisible(true);
				listMenu.setVisible(true);
				preview.setVisible(false);
				break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.add_journal_action:
			mCallbacks.onAddJournal();
			break;
		case R.id.action_list:
			setDisplayType(DISPLAY_LIST);
			// Rebuilds the menu so onPrepareOptionsMenu swaps which mode items are visible.
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.action_grid:
			setDisplayType(DISPLAY_GRID);
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.preview:
			setDisplayType(DISPLAY_PREVIEW);
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.store:
			mCallbacks.openOnlineStore();
			break;
		case R.id.action_lock:
			mCallbacks.onLockApp();
			break;
		case R.id.about: {
			if (!Galdazo.isTablet()) {
				Intent i = new Intent(getActivity(), AboutActivity.class);
				startActivity(i);
			} else {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				AboutDialogFragment aboutDialog = new AboutDialogFragment();
				aboutDialog.show(fm, "about_galdazo");
			}
			break;
		}
		case R.id.help: {
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
			break;
		}
		default:
			ret = false;

		}
		// A handled item closes the drawer, which needs the host to be a HomeActivity or the cast
		// fails.
		if (ret) ((HomeActivity) getActivity()).closeDrawer();
		// The non-short-circuit | makes super run in every case while keeping ret's result.
		return super.onOptionsItemSelected(item) | ret;
	}

	private int columnsByType(int type) {
		int columns = 1;
		int orientation = getActivity().getResources().getConfiguration().orientation;

		// List mode uses 1 column in portrait and 2 otherwise; other modes use 3, or 6 on a tablet
		// not in portrait.
		if (type == DISPLAY_LIST) {
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				columns = 2;
			} else {
				columns = 1;
			}
		} else {
			if (Galdazo.isTablet()) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					columns = 3;
				} else {
					columns = 6;
				}
			} else {
				columns = 3;
			}
		}

		return columns;
	}

	public void loadCategory(int category) {
		mCategory = category;
		loadData(true);
	}

	private void loadData(boolean restart) {
		Bundle args = new Bundle();
		args.putInt(CATEGORY_KEY, mCategory);
		if (restart) {
			// restartLoader drops the current loader and queries again with the new category,
			// which initLoader would not do for an existing id.
			getLoaderManager().restartLoader(LOADER_ID, args, fListeners);
		} else {
			getLoaderManager().initLoader(LOADER_ID, args, fListeners);
		}
	}
}
