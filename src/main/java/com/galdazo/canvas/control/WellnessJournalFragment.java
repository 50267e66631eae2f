package com.galdazo.canvas.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;

/**
 * Wellness side panel with fixed buttons only, each sending a set page index through
 * winePageSelected. Nothing here calls stickerAdd.
 */
public class WellnessJournalFragment extends BaseSideFragment <WellnessJournalFragment.OnWineJournalChange> {
    
    private static final String KEY_SAVE_URI = "key_save_uri";
    
    @Override
    protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
    	topbar.showBar(R.string.wine_journal, R.drawable.ico_menu_custom_import_on);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every button id below must exist in wellness_journal_layout. A missing one makes
		// findViewById return null, and the setOnClickListener call then throws.
		View v = inflater.inflate(R.layout.wellness_journal_layout, container, false);

        // Page indices do not follow button order: weekly goal to inspiration send 0–9, planning
        // 10, rows 11, blank 12, food calendar 13, food facts 14, international 15, measure 16.
        // Each index from 0 to 16 is used exactly once, so a new button needs an unused number or
        // it sends the same index as an existing one.
        Button btn1 = (Button) v.findViewById(R.id.btn_well_international);
        btn1.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(15);
        	}
        });
        
        Button btn2 = (Button) v.findViewById(R.id.btn_well_measure);
        btn2.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(16);
        	}
        });
        
        Button btn3 = (Button) v.findViewById(R.id.btn_well_weeklygoal);
        btn3.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(0);
        	}
        });
        
        Button btn4 = (Button) v.findViewById(R.id.btn_well_monthlygoal);
        btn4.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(1);
        	}
        });
        
        Button btn5 = (Button) v.findViewById(R.id.btn_well_break);
        btn5.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(2);
        	}
        });
        
        Button btn6 = (Button) v.findViewById(R.id.btn_well_exercise);
        btn6.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(3);
        	}
        });
        
        Button btn7 = (Button) v.findViewById(R.id.btn_well_dailydiet);
        btn7.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(4);
        	}
        });
        
        Button btn8 = (Button) v.findViewById(R.id.btn_well_vitamins);
        btn8.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(5);
        	}
        });
        
        Button btn9 = (Button) v.findViewById(R.id.btn_well_healthcare);
        btn9.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(6);
        	}
        });
        
        Button btn10 = (Button) v.findViewById(R.id.btn_well_bodytherapy);
        btn10.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(7);
        	}
        });
        
        Button btn11 = (Button) v.findViewById(R.id.btn_well_games);
        btn11.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(8);
        	}
        });
        
        Button btn12 = (Button) v.findViewById(R.id.btn_well_inspiration);
        btn12.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(9);
        	}
        });
        
        Button btn13 = (Button) v.findViewById(R.id.btn_well_rows);
        btn13.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(11);
        	}
        });
        
        Button btn14 = (Button) v.findViewById(R.id.btn_well_blank);
        btn14.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(12);
        	}
        });
        
        Button btn15 = (Button) v.findViewById(R.id.btn_well_planning);
        btn15.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(10);
        	}
        });
        
        Button btn16 = (Button) v.findViewById(R.id.btn_well_foodcalendar);
        btn16.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(13);
        	}
        });
        
        Button btn17 = (Button) v.findViewById(R.id.btn_well_foodfacts);
        btn17.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		mCallbacks.winePageSelected(14);
        	}
        });
                       
		return v;
	}
    
    /**
     * This has the same methods as the wine journal's interface but is a separate type, so a host
     * serving both panels must implement each.
     */
    public interface OnWineJournalChange {
    	public void stickerAdd(int res);
    	public void winePageSelected(int position);
    }
}
