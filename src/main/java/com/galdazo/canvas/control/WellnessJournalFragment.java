/*
 * Inflates a panel of seventeen buttons and wires each one to call winePageSelected on the
 * inherited callbacks with a fixed page index, keeping no state between clicks. The indices are
 * not in layout order. International and measure send 15 and 16, planning sends 10 although it is
 * wired after rows (11) and blank (12), and the rest run upward from 0. Together the buttons cover
 * 0 through 16 with no index repeated. A new button given an index already in that range would
 * make the same call as an existing button.
 */
package com.galdazo.canvas.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;

public class WellnessJournalFragment extends BaseSideFragment <WellnessJournalFragment.OnWineJournalChange> {
    
    private static final String KEY_SAVE_URI = "key_save_uri";
    
    @Override
    protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
    	// Shows the wine_journal title string and the same icon used by the other journal panels.
    	topbar.showBar(R.string.wine_journal, R.drawable.ico_menu_custom_import_on);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every findViewById below assumes wellness_journal_layout contains that button ID; the
		// lookups and listeners are redone on each onCreateView because each call inflates a new
		// view tree.
		View v = inflater.inflate(R.layout.wellness_journal_layout, container, false);

        // Each listener reads mCallbacks at click time, so a click goes to whatever the base class
        // holds then, not at inflation.
        Button btnInternational = (Button) v.findViewById(R.id.btn_well_international);
        btnInternational.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		// Sends page 15; with measure's 16, these are the two highest indices even though
        		// their buttons are wired first.
        		mCallbacks.winePageSelected(15);
        	}
        });
        
        Button btnMeasure = (Button) v.findViewById(R.id.btn_well_measure);
        btnMeasure.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(16);
        	}
        });
        
        Button btnWeeklyGoal = (Button) v.findViewById(R.id.btn_well_weeklygoal);
        btnWeeklyGoal.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		// Weekly goal sends index 0, and the buttons that follow count up by one through
        		// inspiration at 9.
        		mCallbacks.winePageSelected(0);
        	}
        });
        
        Button btnMonthlyGoal = (Button) v.findViewById(R.id.btn_well_monthlygoal);
        btnMonthlyGoal.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(1);
        	}
        });
        
        Button btnBreak = (Button) v.findViewById(R.id.btn_well_break);
        btnBreak.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(2);
        	}
        });
        
        Button btnExercise = (Button) v.findViewById(R.id.btn_well_exercise);
        btnExercise.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(3);
        	}
        });
        
        Button btnDailyDiet = (Button) v.findViewById(R.id.btn_well_dailydiet);
        btnDailyDiet.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(4);
        	}
        });
        
        Button btnVitamins = (Button) v.findViewById(R.id.btn_well_vitamins);
        btnVitamins.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(5);
        	}
        });
        
        Button btnHealthcare = (Button) v.findViewById(R.id.btn_well_healthcare);
        btnHealthcare.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(6);
        	}
        });
        
        Button btnBodyTherapy = (Button) v.findViewById(R.id.btn_well_bodytherapy);
        btnBodyTherapy.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(7);
        	}
        });
        
        Button btnGames = (Button) v.findViewById(R.id.btn_well_games);
        btnGames.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(8);
        	}
        });
        
        Button btnInspiration = (Button) v.findViewById(R.id.btn_well_inspiration);
        btnInspiration.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(9);
        	}
        });
        
        Button btnRows = (Button) v.findViewById(R.id.btn_well_rows);
        btnRows.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		// Rows and blank take 11 and 12, while planning, wired after them, takes 10.
        		mCallbacks.winePageSelected(11);
        	}
        });
        
        Button btnBlank = (Button) v.findViewById(R.id.btn_well_blank);
        btnBlank.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(12);
        	}
        });
        
        Button btnPlanning = (Button) v.findViewById(R.id.btn_well_planning);
        btnPlanning.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(10);
        	}
        });
        
        Button btnFoodCalendar = (Button) v.findViewById(R.id.btn_well_foodcalendar);
        btnFoodCalendar.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		// Food calendar and food facts continue at 13 and 14, which fills the gap before
        		// 15.
        		mCallbacks.winePageSelected(13);
        	}
        });
        
        Button btnFoodFacts = (Button) v.findViewById(R.id.btn_well_foodfacts);
        btnFoodFacts.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(14);
        	}
        });
                       
		return v;
	}
    
    /**
     * This interface has the same shape as the other journal fragments' interfaces but is a
     * separate type, so a host serving all three panels must implement each one.
     */
    public interface OnWineJournalChange {
    	public void stickerAdd(int res);
    	public void winePageSelected(int position);
    }
}
