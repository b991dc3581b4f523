/*
 * Builds a search overlay that inflates its layout on the first toggle, sends an autocomplete
 * request as the text changes, lists suggestions horizontally and opens the Search activity with
 * the query. searchCriteria is shared state: typing or a suggestion click sets it, the search
 * button reads it, and clearSuggestions empties it. myContext is static and is overwritten by
 * every constructor and inflation. The clear, show, hide and update methods dereference inflated
 * views, so they need toggleSearchBar or initSearchBar to run first.
 */
package com.tv.za.van.customClasses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.AppState;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.async.SearchByQueryAutoComplete;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.Radio;
import com.tv.za.van.vip.Search;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class SearchBar extends RelativeLayout {

	protected AutoCompleteTextView actvInput = null;
	protected ImageView ivBtnClear  = null;
	protected FrameLayout flBtnSearch = null;
	protected TextView tvBtnSearch = null;
	protected HListView hlvSuggestions  = null;
	protected ImageView ivSearchBarBackground  = null;
	protected AppGlobalVariables global;
	protected LinearLayout llSearchBarWrapper  = null;

	/**
	 * updateSuggestions replaces this list wholesale, so the click handler always indexes
	 * whichever list is current.
	 */
	private ArrayList<String> suggestions;
	private ArrayAdapter<String> suggestions_adapter;
	private String searchServiceUrl = "";
	/**
	 * The query text; a blank value means there is nothing to search, and the search button
	 * ignores it.
	 */
	private String searchCriteria = "";
	/**
	 * Static, so it is shared by all instances; the most recently constructed or inflated bar sets
	 * it.
	 */
	static Context  myContext = null;
	
	// interface for back btn
	private View.OnKeyListener toggleOnBackListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of BACK is consumed, and it closes the bar; other keys and key-up
			// events pass through.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if( keyCode == KeyEvent.KEYCODE_BACK ) {
					SearchBar.this.toggleSearchBar();
					return true;
				}
			}
			return false;
		}
	};
	
	@SuppressLint({"NewApi", "InflateParams"})
	private void inflateSearchBar(Context context)
	{
		SearchBar.myContext = context;
		// If the settings lookup succeeds, its value replaces any URL given to
		// initSearchBar(String); on an exception, the earlier value stays.
		try {
			searchServiceUrl = AppState.getInstance().getSettings().get(getResources().getString(R.string.search_service_url_key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		RelativeLayout arl = (RelativeLayout) this.findViewById(R.id.rlSearchBar);
		
		// Inflation happens only while the layout root is absent, so later calls keep the existing
		// views and listeners.
		if( arl == null ) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    inflater.inflate(R.layout.search_bar, this);
		    llSearchBarWrapper = (LinearLayout) this.findViewById(R.id.llSearchBarWrapper);
		    
		    // init textinput
		    actvInput = (AutoCompleteTextView) this.findViewById(R.id.actvInputText);
		    actvInput.setTypeface(AppState.getPrimaryFont());
		    actvInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Empty text clears the list and disables search; any other change starts a
					// new autocomplete task with the full text, one task per edit.
					if( s.length() == 0 ) {
						clearSuggestions();
						ivBtnClear.setVisibility(View.INVISIBLE);
						tvBtnSearch.setEnabled(false);
					} else {

						searchCriteria = actvInput.getText().toString();

						SearchByQueryAutoComplete searchByQueryAutoComplete = new SearchByQueryAutoComplete();
						// The task receives the context, service URL, query, operator reference
						// and language code.
						searchByQueryAutoComplete.execute(myContext, searchServiceUrl, searchCriteria, cCustomer.getInstance().getOperatorReferenceID(), cCustomer.getInstance().getLanguageCode());

						ivBtnClear.setVisibility(View.VISIBLE);
						tvBtnSearch.setEnabled(true);
					}
				}
			});
		            
		    // enter listener on textbox to automatically click onn search
			actvInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
					// start search
					InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					// In fullscreen input mode the editor action only hides the keyboard;
					// otherwise a non-blank query presses the search button. Returning false keeps
					// the default editor handling.
					if( imm.isFullscreenMode() ) {
						imm.hideSoftInputFromWindow(actvInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hides the keyboard
					} else if( ! searchCriteria.trim().isEmpty() ) {
						tvBtnSearch.performClick();
					}
					return false;
				}
			});
			
			// The same back listener is attached to each focusable part, so BACK closes the bar
			// whichever part has focus.
			actvInput.setOnKeyListener(toggleOnBackListener);
		    
		    // init delete button
		    ivBtnClear = (ImageView) this.findViewById(R.id.ivBtnClearInput);
		    ivBtnClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting empty text also triggers afterTextChanged, which hides this button
					// and disables search.
					actvInput.setText("");
					clearSuggestions();
				}
		    });
		    ivBtnClear.setVisibility(View.INVISIBLE);
		    ivBtnClear.setOnKeyListener(toggleOnBackListener);
		    
		    // init search btn
		    tvBtnSearch = (TextView) this.findViewById(R.id.tvBtnSearch);
		    tvBtnSearch.setTypeface(AppState.getPrimaryFont());
		    tvBtnSearch.setText(Localizer.translate("search.button.search"));
	    	tvBtnSearch.setOnKeyListener(toggleOnBackListener);
		    tvBtnSearch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ignore click without search criteria
					if( searchCriteria != null && ! searchCriteria.trim().isEmpty() ) {
				        Intent intentS = new Intent(getContext(), Search.class); 
				        // The query is read into the intent before clearSuggestions runs, because
				        // clearSuggestions empties searchCriteria.
				        intentS.putExtra("searchCriteria", SearchBar.this.getSearchCriteria());
				        SearchBar.this.toggleSearchBar();
						SearchBar.this.clearSuggestions();
				        getContext().startActivity(intentS);
				        
				        // When the host is the Radio activity, it is finished after the Search
				        // activity starts.
				        if( ((Activity) getContext()).getClass() == Radio.class ) {
				        	((Activity) getContext()).finish();
				        }
					}
				}
			});
		    
		    // init suggestion list
		    suggestions = new ArrayList<String>();
		    suggestions_adapter = new ArrayAdapter<String>(SearchBar.myContext, R.layout.simple_hlistview_item, suggestions);
		    hlvSuggestions = (HListView) this.findViewById(R.id.hlvAutoCompleteWrapper);
		    hlvSuggestions.setVisibility(View.VISIBLE);
		    hlvSuggestions.setOverScrollMode(HListView.OVER_SCROLL_NEVER);
		    hlvSuggestions.setDividerWidth((int) getResources().getDimension(R.dimen.SearchBar_padding));		    
		    // The empty header and footer are not selectable and only pad the list ends; they
		    // shift positions, so click handling subtracts the header count.
		    hlvSuggestions.addHeaderView(inflater.inflate(R.layout.empty_hlist_header, null), null, false);
		    hlvSuggestions.addFooterView(inflater.inflate(R.layout.empty_hlist_header, null), null, false);

		    hlvSuggestions.setAdapter(suggestions_adapter);
		    hlvSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// With one header, position 1 maps to suggestion index 0.
					actvInput.setText(suggestions.get(position - hlvSuggestions.getHeaderViewsCount()));
					actvInput.setSelection(actvInput.getText().length()); // place cursor after the text
					// The chosen suggestion becomes the query, and performClick then opens Search
					// with it.
					searchCriteria = suggestions.get(position - hlvSuggestions.getHeaderViewsCount()); 
					tvBtnSearch.performClick();
				}
			});
		    hlvSuggestions.setOnKeyListener(toggleOnBackListener);
		    
		    // init background btn 
		    ivSearchBarBackground = (ImageView) this.findViewById(R.id.ivSearchBarBackground);
		    ivSearchBarBackground.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchBar.this.toggleSearchBar();
				}
			});
		    
            // focus order for key navigation
		    actvInput.setNextFocusDownId(R.id.btnSearch);
		    ivBtnClear.setNextFocusDownId(R.id.btnSearch);
		    tvBtnSearch.setNextFocusDownId(R.id.btnSearch);
		    
		    // The key-navigation focus and selector setup is applied only when the content flag
		    // equals 19.
		    if( AppState.getInstance().getContentFlag() == 19 ) {
	            actvInput.setFocusable(true);
		    	actvInput.setBackgroundResource(R.drawable.selector_background_white);

			    hlvSuggestions.setDrawSelectorOnTop(true);
	            hlvSuggestions.setSelector(R.drawable.selector_border);
	            hlvSuggestions.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	            
	            // side padding derived from the display width
	            if( SearchBar.myContext.getClass().getSimpleName().equals("AppGlobalVariables") ) {
	                Point size = new Point(); 
	                // From API 13 on, getSize fills the point; older versions read only the width,
	                // which is the only value used.
	                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
		                WindowManager w = (WindowManager) SearchBar.myContext.getSystemService(Context.WINDOW_SERVICE); 
		                Display d = w.getDefaultDisplay(); 
		                d.getSize(size);
	                } else {
		                WindowManager w = (WindowManager) SearchBar.myContext.getSystemService(Context.WINDOW_SERVICE); 
		                Display d = w.getDefaultDisplay();
		                size.x = d.getWidth(); 
	                }
		            // Five percent of the display width: 1920 px gives 96 px added on each side.
		            int padding = (int) (size.x * 0.05f);

					llSearchBarWrapper.setPadding((int) getResources().getDimension(R.dimen.SearchBar_padding) + padding, 
							(int) getResources().getDimension(R.dimen.SearchBar_padding), 
							(int) getResources().getDimension(R.dimen.SearchBar_padding) + padding, 
							(int) getResources().getDimension(R.dimen.SearchBar_padding));
					hlvSuggestions.setPadding(padding, 0, padding, 0);
	            }
		    }
		}
		
	}

	/**
	 * Clears the shared list in place and invalidates the adapter; with no suggestions left, down
	 * focus goes back to btnSearch.
	 */
	public void clearSuggestions() {
		suggestions.clear();
	    suggestions_adapter.notifyDataSetInvalidated();
	    searchCriteria = "";
	    
        // focus order for key navigation
	    actvInput.setNextFocusDownId(R.id.btnSearch);
	    ivBtnClear.setNextFocusDownId(R.id.btnSearch);
	    tvBtnSearch.setNextFocusDownId(R.id.btnSearch);
	}
	
	public String getSearchCriteria() {
		return searchCriteria;
	}

	/**
	 * Resets the text and suggestions and stops background taps from closing the bar; visibility
	 * is not changed.
	 */
	public void hideSearchBarTV() {
		clearSuggestions();
		actvInput.setText("");
		ivSearchBarBackground.setClickable(false);
	}
	
	/**
	 * Exceptions during inflation are logged, not thrown, so a failure can leave the bar partly
	 * built.
	 */
	public void initSearchBar() {
	    try {
			inflateSearchBar(SearchBar.myContext);	
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showSearchBarTV() {
		// update search btn text
		tvBtnSearch.setText(Localizer.translate("search.button.search"));
		actvInput.requestFocus();
		// Setting the adapter again makes the list refresh from the current suggestions.
		hlvSuggestions.setAdapter(suggestions_adapter);
		ivSearchBarBackground.setClickable(true);
	}

	public SearchBar(Context context) {
        super(context);  
        SearchBar.myContext = context;
    	// The application context must be an AppGlobalVariables, or the cast throws; each
    	// constructor also repoints the static context.
    	global = (AppGlobalVariables) context.getApplicationContext();
    }
	
	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		SearchBar.myContext = context;
		global = (AppGlobalVariables) context.getApplicationContext();
	}
	
	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);  
		SearchBar.myContext = context;
    	global = (AppGlobalVariables) context.getApplicationContext();
    }
	
	/**
	 * The first call only inflates the layout. Later calls flip visibility, which needs myContext
	 * to be an Activity whose window contains btnSearch, searchbar and horizontalLine.
	 */
	public void toggleSearchBar() {		
		if( llSearchBarWrapper != null ) { // already instantiated elements are just toggled
			tvBtnSearch.setText(Localizer.translate("search.button.search"));
			Window window = ((Activity) SearchBar.myContext).getWindow();
			ImageView btnSearch = (ImageView) window.findViewById(R.id.btnSearch);
			SearchBar searchBar = (SearchBar) window.findViewById(R.id.searchbar);
			LinearLayout horizontalLine = (LinearLayout) window.findViewById(R.id.horizontalLine);
			
			// initializate soft keyboard
			final InputMethodManager imm = (InputMethodManager) SearchBar.myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Only VISIBLE and INVISIBLE are handled; a GONE bar is left unchanged.
			switch( searchBar.getVisibility() ) {
				case View.VISIBLE:
					// Hiding restores the button and line colours, disables background taps and
					// closes the keyboard.
					searchBar.setVisibility(View.INVISIBLE);
					btnSearch.setBackgroundResource(R.color.transparent);
					horizontalLine.setBackgroundResource(R.color.horizontal_line_color);
					ivSearchBarBackground.setClickable(false);
					imm.hideSoftInputFromWindow(actvInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hides the keyboard
					break;
				case View.INVISIBLE:				
					// Showing brands the button and line, resets the text and suggestions, focuses
					// the input and asks for the keyboard.
					searchBar.setVisibility(View.VISIBLE);
					btnSearch.setBackgroundResource(R.color.brand_color);
					horizontalLine.setBackgroundResource(R.color.brand_color);

					clearSuggestions();	
					actvInput.setText("");
					ivSearchBarBackground.setClickable(true);
					actvInput.requestFocus();
					hlvSuggestions.setAdapter(suggestions_adapter);
					imm.showSoftInput(this.actvInput, InputMethodManager.SHOW_IMPLICIT);
					break;
			}		
		} else {	
			initSearchBar();
		}
	}

	/**
	 * Swaps in a new list and adapter instead of changing the old ones; with suggestions present,
	 * down focus moves into the list.
	 */
	public void updateSuggestions(ArrayList<String> newSuggestions) {
		suggestions = newSuggestions;
	    suggestions_adapter = new ArrayAdapter<String>(SearchBar.myContext, R.layout.simple_hlistview_item, suggestions);
	    hlvSuggestions.setAdapter(suggestions_adapter);
	    
        // focus order for key navigation
	    actvInput.setNextFocusDownId(R.id.hlvAutoCompleteWrapper);
	    ivBtnClear.setNextFocusDownId(R.id.hlvAutoCompleteWrapper);
	    tvBtnSearch.setNextFocusDownId(R.id.hlvAutoCompleteWrapper);
	}

	public void initSearchBar(String searchServiceUrl) {
		try {
			// Sets the URL before inflating; a successful settings lookup during inflation still
			// overrides it.
			this.searchServiceUrl = searchServiceUrl;
			inflateSearchBar(SearchBar.myContext);	
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
}
