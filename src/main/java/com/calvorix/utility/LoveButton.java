/*
 * A compound view that joins a main love toggle and a type-change image button, inflated from
 * R.layout.btn_love into this horizontal LinearLayout. A click on the main button switches mLoved
 * between null and "private". The type button opens a single-choice dialog; confirming it stores
 * the chosen type in Prefs and marks the item loved with that type. setLoved redraws both buttons
 * from mLoved and, when the item is unloved, from the stored preference. Each state change that
 * comes from a click ends in sendCallback, which reports mLoved and the current preference to the
 * registered listener.
 */
package com.calvorix.utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.utility.LoveButton.Prefs.LoveType;

import java.util.Arrays;
import java.util.List;

/**
 * Button that can be used to show state and variations of love-functionality for the item, 
 * it's object type and the current logged in user. 
 */
public class LoveButton extends LinearLayout implements View.OnClickListener {

	/**
	 * Knows the type of love
	 */
	private String mLoved = null;

	/**
	 * Show if an item is loved or not
	 */
	private Button mBtnLoveMain;

	/**
	 * Callback listener
	 */
	private LoveButtonListener mListener;

	/**
	 * Button to change type of love 
	 */
	private ImageButton mBtnLoveTypeChange;

	/**
	 * Item to place a seperator between the two buttons
	 */
	private View mBtnLoveSeperator;

	/**
	 * Interface for callback of events 
	 *
	 */
	public interface LoveButtonListener{
		/**
		 * loved is null when not loved, otherwise "public" or "private"; isPrivate reflects the
		 * stored preference, not necessarily loved.
		 */
		void onLoveClicked(String loved, boolean isPrivate);
	}

	/**
	 * Set the listener that receives love events
	 * @param listener
	 */
	public void setListener(LoveButtonListener listener) {
		mListener = listener;
	}

	/**
	 * Notify the listener of the current love state
	 */
	private void sendCallback(){
		// The listener is optional; with none set, clicks still update the look. isPrivate is read
		// from SharedPreferences at call time, so it reflects a type the dialog has just stored.
		if(mListener != null)
			mListener.onLoveClicked(mLoved, Prefs.getCurrentLoveType(getContext()) == LoveType.PRIVATE);
	}

	/*
	 * Constructors 
	 */
	public LoveButton(Context context) {
		super(context);
		// initView must run in every constructor, because setLoved and onClick dereference the
		// child views it looks up.
		initView();
	}

	public LoveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("NewApi")
	public LoveButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Redraws both buttons for the given state but does not notify the listener; only the click
	 * paths call sendCallback. Any non-null value counts as loved.
	 */
	@SuppressLint("NewApi")
	public void setLoved(String loved) {
		mLoved = loved;
		Resources res = getContext().getResources();
		if(mLoved != null) {
			// setBackground exists only from API 16 (Jelly Bean), so older devices need the
			// deprecated setBackgroundDrawable; the SuppressLint on the method silences the lint
			// check for the newer call.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mBtnLoveMain.setBackgroundDrawable(res.getDrawable(R.drawable.button_white_selector));
				mBtnLoveTypeChange.setBackgroundDrawable(res.getDrawable(R.drawable.button_white_selector));
			} else {
				mBtnLoveMain.setBackground(res.getDrawable(R.drawable.button_white_selector));
				mBtnLoveTypeChange.setBackground(res.getDrawable(R.drawable.button_white_selector));
			}
			
			mBtnLoveMain.setTextColor(res.getColor(R.color.text_dark));
			mBtnLoveMain.setText(R.string.btn_love_loved);
			mBtnLoveMain.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_love_ic_loved, 0, 0, 0);
			// Only "public", in any letter case, shows the public icon; any other non-null value,
			// such as "private", shows the private one.
			mBtnLoveTypeChange.setImageResource(mLoved.equalsIgnoreCase("public") ? R.drawable.btn_loved_public : R.drawable.btn_loved_private);
			// The separator is visible only in the unloved state.
			mBtnLoveSeperator.setVisibility(GONE);
		}else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mBtnLoveMain.setBackgroundDrawable(res.getDrawable(R.drawable.button_black_selector));
				mBtnLoveTypeChange.setBackgroundDrawable(res.getDrawable(R.drawable.button_black_selector));
			} else {
				mBtnLoveMain.setBackground(res.getDrawable(R.drawable.button_black_selector));
				mBtnLoveTypeChange.setBackground(res.getDrawable(R.drawable.button_black_selector));
			}
			
			mBtnLoveMain.setTextColor(res.getColor(R.color.text_white));
			mBtnLoveMain.setText(R.string.btn_love_default);
			mBtnLoveMain.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_love_ic_default, 0, 0, 0);
			// When unloved, the type icon previews the stored preference, which reads as PRIVATE
			// if nothing was saved.
			mBtnLoveTypeChange.setImageResource(Prefs.getCurrentLoveType(getContext()) == LoveType.PUBLIC ? R.drawable.btn_love_public : R.drawable.btn_love_private);
			mBtnLoveSeperator.setVisibility(VISIBLE);
		}
	}

	/**
	 * Initialize the view
	 */
	public void initView() {
		setBackgroundColor(getContext().getResources().getColor(R.color.button_white_pressed));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this LinearLayout and the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.btn_love, this, true);
		mBtnLoveMain = ((Button)findViewById(R.id.btnLoveMain));
		mBtnLoveTypeChange = ((ImageButton)findViewById(R.id.btnLoveTypeChange));
		mBtnLoveSeperator = findViewById(R.id.btnLoveSeperator);
		mBtnLoveMain.setOnClickListener(this);
		mBtnLoveTypeChange.setOnClickListener(this);
		// Must come after the three view fields are assigned, since setLoved uses them; it gives
		// the initial unloved look.
		setLoved(null);
	}

	/**
	 * On click listener 
	 */
	@Override
	public void onClick(View v) {
		
		// Only the type-change button opens the dialog; every other view routed here, which is the
		// main button, toggles the love state.
		switch (v.getId()) {
		case R.id.btnLoveTypeChange:
			showLoveTypeChangeDialog();
			break;

		default:
			// Toggling on always uses "private", whatever the stored preference, and toggling off
			// clears to null: null, then "private", then null.
			setLoved(mLoved == null ? "private" : null);
			sendCallback();
			break;
		}
		
	}

	/**
	 * Show dialog to choose the type of love
	 */
	private void showLoveTypeChangeDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
		String[] items = new String[] {
				getContext().getString(R.string.love_private),
				getContext().getString(R.string.love_public)
			};
        Integer[] images = new Integer[] { R.drawable.love_private, R.drawable.love_public };
        
        // Index 0 is private and 1 is public, matching the order of items and images. When
        // unloved, the preselected row follows the stored preference; otherwise it follows the
        // current love type.
        Integer selectedItem = 0;
        if(mLoved == null)
        	selectedItem = Prefs.getCurrentLoveType(getContext()) == LoveType.PUBLIC ? 1 : 0;
        else
    		selectedItem = mLoved.equalsIgnoreCase("public") ? 1 : 0;
        
		// With a null item listener, tapping a row only moves the check mark; nothing is applied
		// until the positive button reads it.
		adb.setSingleChoiceItems(new ArrayAdapterWithIcon(getContext(), items, images), selectedItem.intValue(), null);
		
		adb.setNegativeButton("Cancel", null);
		
		adb.setPositiveButton("Love", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface d, int n) {
				// The row checked when Love is pressed decides the type; any position other than 1
				// is treated as private.
				int selectedPosition = ((AlertDialog)d).getListView().getCheckedItemPosition();
				LoveType selectedLoveType = selectedPosition == 1 ? LoveType.PUBLIC : LoveType.PRIVATE;
				// The preference is written before setLoved and sendCallback, so the isPrivate
				// flag sent to the listener matches this choice.
				Prefs.setCurrentLoveType(getContext(), selectedLoveType);
				setLoved(selectedPosition == 1 ? "public" : "private");
				sendCallback();
			}
		});
		adb.setTitle(R.string.btn_love_types_chooser_title);
		adb.show();
		
	}
	
	/**
	 * A single-choice list adapter that puts the icon with the same index next to each label.
	 * images must have at least as many entries as items, or getView fails on the missing index.
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	    private List<Integer> images;

	    public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
	        super(context, android.R.layout.simple_list_item_single_choice, items);
	        this.images = images;
	    }
	    
	    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
	        super(context, android.R.layout.simple_list_item_single_choice, items);
	        this.images = Arrays.asList(images);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView(position, convertView, parent);
	        TextView textView = (TextView) view.findViewById(android.R.id.text1);
	        textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
	        // Converts 12dp to pixels for the current screen, for example 24 px at a density of
	        // 2.0.
	        textView.setCompoundDrawablePadding( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
	        return view;
	    }
	}

	/**
	 * Call from here whenever you need to enable or disable the view components
	 * 
	 * @see android.view.View#setEnabled(boolean)
	 */
	public void setEnabled(boolean isEnabled) {
		// LinearLayout does not pass its enabled state down to its children, so both buttons are
		// set explicitly.
		super.setEnabled(isEnabled);
		mBtnLoveMain.setEnabled(isEnabled);
		mBtnLoveTypeChange.setEnabled(isEnabled);
	}
	
	public static class Prefs {
		private final static String KEY_LOVE_TYPE = "LoveType";
		private final static String KEY_COACH_MARK_SHOWN = "CoachMarkShown";
		/**
		 * The types are stored as ints, PRIVATE as 1 and PUBLIC as 0; getValue is what gets
		 * written to and compared against SharedPreferences.
		 */
		public enum LoveType {
			PRIVATE(1), PUBLIC(0);

			private int value;

			private LoveType(int value) {
				this.value = value;
			}
			
			public int getValue() {
			    return value;
			}

		};
		
		private static SharedPreferences getPrefs(Context context) {
		    // All love preferences live in one app-private SharedPreferences file named
		    // "LovePreferences".
		    return context.getSharedPreferences("LovePreferences", Context.MODE_PRIVATE);
		}

		public static void setCurrentLoveType(Context context, LoveType loveType) {
		    // commit writes synchronously on the calling thread before the analytics event is
		    // sent.
		    getPrefs(context).edit().putInt(KEY_LOVE_TYPE, loveType.getValue()).commit();
		    CalvorixApp.analyticsEvent("Love preference", loveType.getValue() == LoveType.PUBLIC.getValue() ? "public" : "private", "");
		}

		public static LoveType getCurrentLoveType(Context context) {
		    // A missing key yields PRIVATE's value 1. Only a stored 0 maps to PUBLIC, and any
		    // other int reads as PRIVATE.
		    return getPrefs(context).getInt(KEY_LOVE_TYPE, LoveType.PRIVATE.getValue()) == LoveType.PUBLIC.getValue() ? LoveType.PUBLIC : LoveType.PRIVATE;
		}
		
		public static void setCoachMarkShown(Context context, boolean shown) {
		    getPrefs(context).edit().putBoolean(KEY_COACH_MARK_SHOWN, shown).commit();
		}
		
		public static boolean isCoachMarkShown(Context context) {
		    // Defaults to false, so the coach mark counts as unseen until setCoachMarkShown(true)
		    // is called.
		    return getPrefs(context).getBoolean(KEY_COACH_MARK_SHOWN, false);
		}
	}
}
