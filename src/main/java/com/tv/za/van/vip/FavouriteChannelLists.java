/*
 * Runs the screen where a customer browses, creates, renames, deletes and activates favourite
 * channel lists, with a built-in all-channels entry kept at row 0. Every resume fetches the lists
 * through FavoriteListGet, and its callbacks fill favouriteLists through listAdapter. A row tap
 * sets selectedIndex, which the command handlers and the delete and set-active callbacks read to
 * know which list they act on. Editing uses two panels over the list: a four-entry command list
 * for the selected row, and a name field with a save/cancel list for create and rename. Each
 * server call shows the shared progressDialog and answers through the interface callbacks, which
 * dismiss it and update the rows; a successful activation reloads the lists and, when
 * pendingActivate is set, opens live streaming with the active list's channels.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.recycler.ImeEnterKeyListener;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cChannelFavouriteList;
import com.tv.za.van.async.ChannelToFavouriteList;
import com.tv.za.van.async.FavoriteListDelete;
import com.tv.za.van.async.FavoriteListGet;
import com.tv.za.van.async.FavoriteListSetActive;
import com.tv.za.van.async.IChannelToFavouriteList;
import com.tv.za.van.async.IFavoriteListDelete;
import com.tv.za.van.async.IFavoriteListGet;
import com.tv.za.van.async.IFavoriteListSetActive;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;
import java.util.Locale;

/** 
 * Class which controls the favourite channel lists screen.
 */
public class FavouriteChannelLists extends BaseActivity implements IFavoriteListGet, IFavoriteListDelete, IChannelToFavouriteList, IFavoriteListSetActive, 
                                                                   ISearchByQueryAutoComplete {

	  // General: Membervariables.	
	  private Header header            = null;
	  private Button backButton        = null;
	  private ImageView homeButton     = null;
	  private ImageView searchButton   = null;
      private SearchBar searchBar      = null;
	  /**
	   * Created by the first ClockTicker run and reused by later runs; onPause removes every
	   * pending tick posted on it.
	   */
	  private Handler clockHandler     = null;

      // Channellists screen: Declaration of views and variables.
      private TextView footerLabel             = null;
      private TextView createListButton        = null;
      private ListView favouriteListView       = null;
      private RelativeLayout commandListWrapper = null;
      private EditText listNameEdit            = null;
      private TextView noListText              = null;
      private FavouriteListAdapter listAdapter = null;
      /**
       * Backing list of listAdapter: an ArrayAdapter built on a list keeps that reference, so
       * adapter add, insert and clear and direct removes here change the same rows. Once lists are
       * shown, index 0 holds the all-channels entry, and selectedIndex and activeIndex are
       * positions in this list.
       */
      private ArrayList<cChannelFavouriteList> favouriteLists = new ArrayList<cChannelFavouriteList>();
      private ArrayList<String> commandItems         = new ArrayList<String>();
      private ListView commandListView               = null;
      private FavouriteCommandAdapter commandAdapter = null;
      private ArrayList<String> createItems         = new ArrayList<String>();
      private ListView createListView               = null;
      private FavouriteCreateAdapter createAdapter  = null;
      /**
       * True while a row is highlighted; together with selectedIndex it decides which row getView
       * paints in the brand colour and places the command list beside.
       */
      private Boolean rowSelected              = false;
      private int selectedIndex                = -1;
      /**
       * Pixel top and bottom of the tapped row view, captured on tap and used by the row adapter
       * to offset the command list vertically.
       */
      private int selectedTop                  = 0;
      private int selectedBottom               = 0;
      /**
       * Set by updateCommandList and cleared on pause, on create and on edit; the row adapter
       * reshows the command list only while this is true and creatingList is false.
       */
      private Boolean commandsVisible             = false;
      /**
       * True while the name field and save/cancel panel are open, for a new list and for a rename
       * alike; Save does nothing unless it is set.
       */
      private Boolean creatingList                = false;
      /**
       * Tells a new list (true, set by btnCreateListClick) from a rename (false) when saving, and
       * is passed to the save service.
       */
      private Boolean newListMode                 = false;
      /**
       * Reference ID of the active list as last seen; when it is empty, the all-channels entry is
       * marked active as it is built.
       */
      private String activeReferenceId            = "";
      /**
       * Row of the active list in favouriteLists, -1 before any load; the row adapter also
       * rewrites it whenever it draws an active row.
       */
      private int activeIndex                     = -1;
      /**
       * Built by Save in new-list mode and kept until the save callback stores the server
       * reference ID on it and opens the edit screen.
       */
      private cChannelFavouriteList newList       = null;
      private cChannelFavouriteList allChannelsList = null;
	  private ProgressDialog progressDialog       = null;
      /**
       * Lists as passed to showFavoriteLists by the last successful fetch; startChannelList
       * searches them for the active one.
       */
      ArrayList<cChannelFavouriteList> loadedLists = null;
      /**
       * Null until the first load, true after the Activate command, false after startChannelList;
       * while true, the next list load calls startChannelList.
       */
      private Boolean pendingActivate             = null;
      /**
       * Reset on every row tap so that the row adapter computes the command list padding once per
       * selection, not on every redraw.
       */
      private Boolean paddingApplied              = false;

	  /**
	   * Builds the screen: binds views, wires the list and both command panels to their adapters
	   * and click handlers, and sets focus handling. The lists themselves are fetched in onResume,
	   * not here.
	   */
	  @Override
	  public void onCreate(Bundle savedInstance)
	  {
          
          // Show the basic screen.
	      super.onCreate(savedInstance);
	      
          // Set the content view.
	      this.setContentView(R.layout.favourite_channel_lists);
	      
          // Set the edit field for name.
          this.listNameEdit = (EditText)findViewById(R.id.etFavouriteListEdit);
          this.listNameEdit.setTypeface(AppState.getPrimaryFont());
	      
	      // Initialize views.
	      this.bindViews();
	      
          // Set list adapter for the favourite lists.
          this.listAdapter = new FavouriteListAdapter(this.appVariables, R.layout.row_favourite_channel_list, this.favouriteLists);
          // favouriteListView was assigned in bindViews above; because the adapter works on
          // favouriteLists, any row change made through it is also visible through that field.
          this.favouriteListView.setAdapter(listAdapter);
          
          // Add a listener for items, so they are highlighted when selected.
          this.favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
          {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id)
              {
                  // Select the row.
                  rowSelected = true;
                  // For an ArrayAdapter the item id equals the position, so selectedIndex is the
                  // row's index in favouriteLists, where 0 is the all-channels entry.
                  selectedIndex = (int)id;
                  // The redraw runs on the next layout pass, so selectedTop, selectedBottom and
                  // paddingApplied, set just below, are already in place when getView highlights
                  // this row and places the command list.
                  listAdapter.notifyDataSetChanged();
                  selectedTop = view.getTop();
                  selectedBottom = view.getBottom();
                  paddingApplied = false;

                  // Show the command list.
                  updateCommandList(selectedIndex);
                  // Posted so that selection and focus move to the command list after the current
                  // click has been handled, not inside it.
                  commandListView.post(new Runnable() 
                  {
                       @Override
                       public void run() 
                       {
                           commandListView.setSelectionAfterHeaderView();
                           commandListView.requestFocus();
                       }
                  });
              }
          });
          
          // Apply focus handling depending on the content flag.
          if(AppState.getInstance().getContentFlag() == 19)
          {
              // Content flag 19 turns on key focus handling: a border selector drawn over rows,
              // Down leads to the create button, and Right leads to the search button (switched to
              // the command list while that list is shown).
              this.favouriteListView.setDrawSelectorOnTop(true);
              this.favouriteListView.setSelector(R.drawable.selector_border);
              this.favouriteListView.setNextFocusDownId(R.id.txtCreateFavouriteList);
              this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
              this.favouriteListView.setFocusable(true);
              
              // Listen to the Enter key from onscreen keyboard.
              this.listNameEdit.setOnKeyListener(new ImeEnterKeyListener(this));
          }
          else
          {
              // Disable listeners.
              this.favouriteListView.setFocusableInTouchMode(false);
              // Otherwise both lists get a transparent selector, so only the background the row
              // adapter sets marks the selected row.
              this.favouriteListView.setSelector(R.color.transparent);
              this.commandListView.setSelector(R.color.transparent);
          }
	      
          // Set list adapter for the command list (only once).
          if (this.commandItems.isEmpty())
          {
              this.commandItems.add(Localizer.translate("favorite.button.edit"));
              this.commandItems.add(Localizer.translate("favorite.button.rename"));
              this.commandItems.add(Localizer.translate("favorite.button.activate"));
              this.commandItems.add(Localizer.translate("favorite.button.delete"));
          }
          // The command adapter shares commandItems; updateCommandList refills it with the same
          // four labels, and their order (edit, rename, activate, delete) is the index
          // onCommandSelected switches on.
          this.commandAdapter = new FavouriteCommandAdapter(this.appVariables, R.layout.row_favourite_command_list, this.commandItems);
          this.commandListView.setAdapter(commandAdapter);
          
          // Attach listener for command list.
          this.commandListView.setItemsCanFocus(true);
          // With focusable items and FOCUS_AFTER_DESCENDANTS, focus goes to the row views first;
          // their own click listeners in FavouriteCommandAdapter also call onCommandSelected.
          this.commandListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
          this.commandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
          {
              // If a command is selected, show the appropriate dialog.
              public void onItemClick(AdapterView<?> parent, View view, int position, long id)
              {
                  // The id equals the position here too, so 0 to 3 map to edit, rename, activate
                  // and delete.
                  onCommandSelected((int)id);
              }
          });
          
          // Process scrolling.
          this.favouriteListView.setOnScrollListener(new AbsListView.OnScrollListener()
          {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // A touch scroll moves the rows away from the offset the command list was
                    // padded to, so the selection and the command list are dropped rather than
                    // moved along.
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    {
                        // Hide the popup menu.
                        rowSelected = false;
                        selectedIndex = -1;
                        listAdapter.notifyDataSetChanged();
                        commandListView.setVisibility(View.INVISIBLE);
                        favouriteListView.setNextFocusRightId(R.id.btnSearch);
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
          });
          
          // Initialize create adapter and command list.
          this.createAdapter = new FavouriteCreateAdapter(this.appVariables, R.layout.row_favourite_command_list, this.createItems);
          this.createListView.setAdapter(this.createAdapter);
          // fillCreateCommands calls notifyDataSetChanged on createAdapter, so the adapter must be
          // set first; it puts save at 0 and cancel at 1, the indices onCreateCommandSelected
          // switches on.
          this.fillCreateCommands();
          
          // Attach listener for create command list.
          this.createListView.setItemsCanFocus(true);
          this.createListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
          this.createListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
          {
              // If a command is selected, show the appropriate dialog.
              public void onItemClick(AdapterView<?> parent, View view, int position, long id)
              {
                  // Same id-as-position mapping: 0 saves the name, 1 cancels.
                  onCreateCommandSelected((int)id);
              }
          });
                    
          // Adjust the layout scale of the views.
          DisplayHelpers.adjustLayoutScale(this);
	  }
	  
	  /**
	   * Stops the clock and hides the command list. commandsVisible is cleared as well, because
	   * rowSelected stays set and the next redraw of the old selected row would otherwise show the
	   * command list again.
	   */
	  @Override
	  public void onPause()
	  {
	      super.onPause();
	      
	      // Stop updating the header clock.
	      if (this.clockHandler != null)
	      {
	          this.clockHandler.removeCallbacksAndMessages(null);
	      }
	      
	      // Close commandlist.
	      this.commandsVisible = false;
	      
          // Hide the popup menu.
	      if (this.commandListView != null)
	      {
              this.commandListView.setVisibility(View.INVISIBLE);
              this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
	      }
	  }
	  
	  /**
	   * Each resume restarts the clock, empties the rows and fetches all favourite lists again, so
	   * returning from the edit screen shows current data; the progress dialog stays up until a
	   * fetch callback dismisses it.
	   */
	  @Override
	  public void onResume()
	  {
	      super.onResume();
	      
          // Start updating the header clock.
          if (this.header != null)
          {
              new ClockTicker().run();
          }
          
          if (this.searchBar != null)
          {
              this.searchBar = new SearchBar(this);
              this.searchBar = (SearchBar)findViewById(R.id.searchbar);
          }
          
          // Get all favorite lists for the current customer.
          this.listAdapter.clear();
          // The result comes back through GetFavoriteListOK, showFavoriteListNoResults or
          // showFavoriteListError; until then the rows stay empty, because listAdapter.clear
          // emptied favouriteLists itself.
          new FavoriteListGet().execute(this.appVariables, this);

          // Show processing dialog.
          this.progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), 
        		  Localizer.translate("login.prcessingDialog.message"), true);
          
          // Show the keyboard for the name field.
          InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(this.listNameEdit, InputMethodManager.SHOW_IMPLICIT);

	  }
	  
      /**
       * A failed delete only closes the progress dialog; the row stays selected and stays in the
       * list.
       */
      @Override
      public void showFavoriteListDeleteError()
      {
    	  if(this.progressDialog != null && this.progressDialog.isShowing())
    	  {
    		  this.progressDialog.dismiss();
    	  }
      }

      /**
       * A delete that returns no result is handled like an error: the dialog closes and the rows
       * are left as they were.
       */
      @Override
      public void showFavoriteListDeleteNoResults()
      {
    	  if(this.progressDialog != null && this.progressDialog.isShowing())
    	  {
    		  this.progressDialog.dismiss();
    	  }
      }

      /**
       * Applies a confirmed delete to the local rows without fetching again. It relies on
       * selectedIndex still pointing at the row chosen for Delete; the active flag is read before
       * the removal because the row is gone afterwards.
       */
      @Override
      public void favoriteListDeleteOK()
      {
          // Get the active flag of the deleted list.
          Boolean listActiveFlag = this.favouriteLists.get(this.selectedIndex).getActive();
          
          // Remove the list from the arraylist.
          this.favouriteLists.remove(this.selectedIndex);
          
          // Refresh the list adapter and deselect any rows.
          this.rowSelected = false;
          this.selectedIndex = -1;    
          this.listAdapter.notifyDataSetChanged();
          
          // Hide commandlist and reset search buttonlist.
          this.commandListView.setVisibility(View.INVISIBLE);
          this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
          
          // Show no list label if everything is deleted.
          if(this.favouriteLists == null || this.favouriteLists.size() == 0 || this.favouriteLists.size() == 1)
          {
              // Show the appropriate message if there is no list to choose.
              this.footerLabel.setText(Localizer.translate("favorite.no_list"));
              // At most the all-channels entry remains, so the footer switches to the no-list
              // text.
              this.footerLabel.setTypeface(AppState.getPrimaryFont());
          }

          // Check if another list needs to be activated, or close the progress dialog.
          if(this.favouriteLists == null || this.favouriteLists.size() == 0 || this.favouriteLists.size() == 1 || listActiveFlag == true)
          {
              // Size 1 means only the all-channels entry is left. In that case, or when the
              // deleted list was the active one, activateFirstList makes row 0 active and the
              // set-active path keeps the dialog until the reload; otherwise the dialog closes
              // here. Example: [All, A, B] with B active, deleting B leaves [All, A] and activates
              // All.
              this.activateFirstList();
          }
          else
          {
              if(this.progressDialog != null && this.progressDialog.isShowing())
              {
                  this.progressDialog.dismiss();
              }
          }
      }

      /**
       * An empty or null result changes nothing here and leaves the rows as they were;
       * showFavoriteListNoResults is the path that shows the all-channels entry on its own.
       */
      @Override
      public void GetFavoriteListOK(ArrayList<cChannelFavouriteList> lists)
      {
        // Close the progressDialog.
        if (this.progressDialog != null && this.progressDialog.isShowing()) 
        {
            this.progressDialog.dismiss();
        }
      
        // If the list was obtained successfully, show it.
        if (lists != null && lists.size() != 0) 
        {
            // Show favorite lists.
            this.showFavoriteLists(lists);
        }
      }

      /**
       * A failed fetch only closes the dialog; the rows are left as they were, which after
       * onResume means empty.
       */
      @Override
      public void showFavoriteListError()
      {
    	  if(this.progressDialog != null && this.progressDialog.isShowing())
    	  {
    		  this.progressDialog.dismiss();
    	  }
      }

      /**
       * The customer has no lists: the screen shows the no-list footer and only the all-channels
       * entry. addAllChannelsEntry makes that entry active with activeIndex 0 when
       * activeReferenceId is empty; otherwise it adds the entry inactive and raises activeIndex by
       * one.
       */
      @Override
      public void showFavoriteListNoResults()
      {
          // Close the progressDialog.
          if (this.progressDialog != null && this.progressDialog.isShowing()) 
          {
              this.progressDialog.dismiss();
          }

          // Show the appropriate message if there is no list to choose.
          this.footerLabel.setText(Localizer.translate("favorite.no_list"));
          this.footerLabel.setTypeface(AppState.getPrimaryFont());
          this.listAdapter.clear();
          this.addAllChannelsEntry();
          this.listAdapter.insert(this.allChannelsList, 0);
      }

      /**
       * Save callback. When toFavourites is true, the new list gets the reference ID the service
       * returned and opens in the edit screen; this relies on newList having been set by a
       * new-list save. Otherwise the rename already made on the object in favouriteLists is simply
       * redrawn.
       */
      @Override
      public void ChannelToFavouriteListOK(String referenceId, Boolean toFavourites)
      {
          // Close the progressDialog.
          if (this.progressDialog != null && this.progressDialog.isShowing()) 
          {
              this.progressDialog.dismiss();
          }
          
          // Hide the no list label.
          this.noListText.setVisibility(View.GONE);
          
          // If the list is created, start the favorite list edit.
          if(toFavourites)
          {
              // Set the reference ID of the created list.
              this.newList.setReferenceID(referenceId);
              
              // Start the edit activity.
              Intent intent = new Intent(this, FavouriteChannelListEdit.class);
              // putExtra needs cChannelFavouriteList to be Serializable or Parcelable; the edit
              // screen receives it under the key favouriteList.
              intent.putExtra("favouriteList", this.newList);
              
              // Close the create command list.
              this.commandListView.setVisibility(View.INVISIBLE);
              this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
              this.newListMode = false;
              this.creatingList = false;
              
              // Reset selection.
              this.selectedIndex = -1;
              this.selectedTop = 0;
              this.selectedBottom = 0;
              // newList is cleared only after it has gone into the intent, so a later toFavourites
              // callback needs a fresh new-list save.
              this.newList = null;
              
              // Start edit activity.
              startActivity(intent);
          }
          else
          {
              // Close the create command list.
              this.commandListView.setVisibility(View.INVISIBLE);
              this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
              this.listAdapter.notifyDataSetChanged(); 
          }
      }

      /**
       * A failed save only closes the progress dialog; the panel was already closed when Save was
       * pressed.
       */
      @Override
      public void showChannelToFavouriteListError()
      {
      	  if(this.progressDialog != null && this.progressDialog.isShowing())
      	  {
      		  this.progressDialog.dismiss();
      	  }
      }

      @Override
      public void showChannelToFavouriteListNoResults()
      {
      	  if(this.progressDialog != null && this.progressDialog.isShowing())
      	  {
      		  this.progressDialog.dismiss();
      	  }
      }
      
      /**
       * A failed activation only closes the dialog; flags and selection are unchanged, and
       * pendingActivate keeps the value the Activate command set.
       */
      @Override
      public void showFavoriteListSetActiveError()
      {
          if(this.progressDialog != null && this.progressDialog.isShowing())
          {
              this.progressDialog.dismiss();
          }
      }
      
      @Override
      public void showFavoriteListSetActiveNoResults()
      {
          if(this.progressDialog != null && this.progressDialog.isShowing())
          {
              this.progressDialog.dismiss();
          }
      }
      
      /**
       * Flags the row at selectedIndex as the only active row and records its index and reference
       * ID. selectedIndex comes from the Activate command or from activateFirstList, which sets it
       * to 0.
       */
      @Override
      public void showFavoriteListSetActiveOK()
      {
          // Set active flag for selected list and reset active flag for other lists.
          for(int i=0; i<this.favouriteLists.size(); i++)
          {
              // Check if this is the selected index and set the active flag.
              if(i == this.selectedIndex)
              {
                  this.favouriteLists.get(i).setActive(true);
                  this.activeIndex = i;
                  this.activeReferenceId = this.favouriteLists.get(i).getReferenceID();
              }
              else
              {
                  this.favouriteLists.get(i).setActive(false);
              }
          }
          
          // Refresh the list adapter and deselect any rows.
          this.listAdapter.notifyDataSetChanged();
          this.rowSelected = false;
          this.selectedIndex = -1;
          
          // Hide the command list.
          this.commandListView.setVisibility(View.INVISIBLE);
          // The lists are then fetched again without closing the dialog, which GetFavoriteListOK
          // closes. That load runs showFavoriteLists, which calls startChannelList when
          // pendingActivate is true, so an activation made from the menu ends in live streaming.
          this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
          
          // Refresh the favorite lists.
          new FavoriteListGet().execute(this.appVariables, this);
      }
      
      // Button to go to the create mode.
      public void btnCreateListClick(View view)
	  {  
            // Close the menu.
	        this.commandListView.setVisibility(View.INVISIBLE);
	        this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
	        // Create mode swaps the favourite list for the save/cancel panel and an empty name
	        // field; the name is checked only when Save is pressed.
	        this.createListView.setVisibility(View.VISIBLE);
	        this.favouriteListView.setVisibility(View.INVISIBLE);
          
            // Show label.
	        this.creatingList = true;
	        this.commandsVisible = false;
            this.listNameEdit.setVisibility(View.VISIBLE);
            this.listNameEdit.setText("");
            this.listNameEdit.setFocusableInTouchMode(true);
            this.listNameEdit.requestFocus();
            this.newListMode = true;
            
            // Reset selection.
            this.selectedIndex = -1;
            this.newListMode = true;
            this.noListText.setVisibility(View.GONE);
            
            // Show keyboard.
            try
            {
                // Showing the keyboard goes through appVariables' system service; any exception is
                // printed and create mode stays open.
                InputMethodManager imm = (InputMethodManager) this.appVariables.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this.listNameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
	  }
      
      // Fill the save/cancel commands of the create list.
      private void fillCreateCommands()
      {
          // Clearing first keeps the panel at exactly two entries if this method runs again.
          this.createItems.clear();
          this.createItems.add(Localizer.translate("favorite.button.save"));
          this.createItems.add(Localizer.translate("favorite.button.cancel"));
          this.createAdapter.notifyDataSetChanged();
      }
      
      /**
       * Publishes the channels of the active fetched list as the current channel set, then opens
       * live streaming. For the first list whose active flag is true, each of its reference IDs is
       * matched against every TV channel, giving channels in the list's order and skipping IDs
       * without a match. Each inactive list met before it resets the current channels to null, so
       * with no active list they end up null.
       */
      private void startChannelList()
      {
          // Get the 'activated' favorite list and then extract all the channels from the list.
          try 
          {
              // Iterate all favourite lists.
              for (int i = 0; i < this.loadedLists.size(); i++)
              {
                  if(this.loadedLists.get(i).getActive() != null && this.loadedLists.get(i).getActive())
                  {
                      // Use a temporary list to store the channels referenceId.
                      ArrayList<String> channelReferenceIds = new ArrayList<String>();

                      // Get all the channels stored in the current used favorite list.
                      for (int l = 0; l < loadedLists.get(i).getChannelReferenceID().size(); l++)
                      {
                          channelReferenceIds.add(loadedLists.get(i).getChannelReferenceID().get(l));
                      }

                      // Use the channels IDs to get the channels in the global list.
                      ArrayList<cChannel> activeChannelList = new ArrayList<cChannel>();
                      // Nested scan: L IDs over C channels costs L times C comparisons; for
                      // example, 50 IDs over 400 channels makes 20,000 equals calls.
                      for(int j = 0; j < channelReferenceIds.size(); j++)
                      {
                          for(cChannel channel : this.appVariables.getTvChannels())
                          {
                              if(channel.getReferenceID().equals(channelReferenceIds.get(j)))
                              {
                                  activeChannelList.add(channel);
                              }
                          }
                      }

                      // Set the allowed channels into app state.
                      this.appVariables.setCurrentChannels(activeChannelList);

                      // Exit the loop.
                      break;
                  }
                  else
                  {
                      // Reset the user channels list so that the selected list will be applied.
                      this.appVariables.setCurrentChannels((ArrayList)null);
                  }
              }

              // The stream opens only when the full TV channel list is non-empty, even if the
              // active list matched no channels; the result comes back with request code 0.
              if(this.appVariables.getTvChannels() != null && !this.appVariables.getTvChannels().isEmpty())
              {
                  // Show the stream directly.
                  Intent intent = new Intent(this, LiveStreamingActivity.class);
                  intent.putExtra("getFavorites", false);
                  intent.putExtra("getChannelList", true);
                  startActivityForResult(intent,0);
              }
              
              // Reset pending activate flag.
              this.pendingActivate = false;
              
              // Close the progressDialog.
              if (this.progressDialog != null && this.progressDialog.isShowing()) 
              {
                  this.progressDialog.dismiss();
              }
          } catch (Exception e) 
          {
              // Any exception is printed and skips the rest of the block, including the
              // pendingActivate reset and the dialog dismissal.
              e.printStackTrace();
          }
      }
      
      /**
       * Runs one of the four commands on the row at selectedIndex, which must be a valid row,
       * because the delete-enabled flag is read first for every command. Edit, rename and delete
       * need that flag, so for the all-channels entry, whose flag is false, they only show a
       * warning.
       */
      public void onCommandSelected(int commandIndex)
      {
          // Get the possibility to delete a list.
          Boolean deleteEnabled = this.favouriteLists.get(this.selectedIndex).getDeleteEnabledByCustomer();
          
          switch (commandIndex)
          {
              case 0: // Edit.
                  
                  // If the list can be edited, get the name and go to edit the list.
                  if (deleteEnabled)
                  {
                      // Start the edit activity.
                      Intent intent = new Intent(this, FavouriteChannelListEdit.class);
                      // Edit opens FavouriteChannelListEdit for a result with request code 0;
                      // onResume reloads the lists when this screen returns.
                      intent.putExtra("favouriteList", this.favouriteLists.get(this.selectedIndex));
              
                      // Close the create command list.
                      this.commandListView.setVisibility(View.INVISIBLE);
                      this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
                      this.newListMode = false;
                      this.creatingList = false;
                      this.commandsVisible = false;
                      
                      // Reset selection.
                      this.selectedIndex = -1;
                      this.selectedTop = 0;
                      this.selectedBottom = 0;

                      startActivityForResult(intent, 0);
                  }
                  else
                  {
                      // Show error message if a list cannot be edited.
                      new AlertDialog.Builder(this)
                      .setTitle(Localizer.translate("favorite.warning.edit_not_possible.title"))
                      .setMessage(Localizer.translate("favorite.warning.edit_not_possible.message"))
                      .setCancelable(false)
                      .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              // Just close the dialog.
                              dialog.dismiss();
                          }
                      }).show();
                  }
                  
                  break;
                  
              case 1: // Rename.
                  
                  // If the list can be renamed, get the name and go to rename the list.
                  if (deleteEnabled)
                  {
                      // Get the name of the list.
                      String listName = this.favouriteLists.get(this.selectedIndex).getName();
                      
                      // Show the label.
                      this.commandListView.setVisibility(View.INVISIBLE);
                      // Rename reuses the create panel with creatingList set and newListMode not
                      // set here, so Save renames the row at selectedIndex, which is kept for that
                      // purpose.
                      this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
                      this.createListView.setVisibility(View.VISIBLE);
                      this.creatingList = true;
                      this.commandsVisible = false;
                      this.listNameEdit.setText(listName);
                      this.listNameEdit.setVisibility(View.VISIBLE);
                      this.listNameEdit.setFocusableInTouchMode(true);
                      this.listNameEdit.requestFocus();
                      
                      // Show keyboard.
                      try
                      {
                          InputMethodManager imm = (InputMethodManager) this.appVariables.getSystemService(Context.INPUT_METHOD_SERVICE);
                          imm.showSoftInput(this.listNameEdit, InputMethodManager.SHOW_IMPLICIT);
                      }
                      catch(Exception ex)
                      {
                          ex.printStackTrace();
                      }
                      
                      // Hide the lists.
                      this.favouriteListView.setVisibility(View.INVISIBLE);
                  }
                  else
                  {
                      // Show error message if list cannot be renamed.
                      new AlertDialog.Builder(this)
                      .setTitle(Localizer.translate("favorite.warning.rename_not_possible.title"))
                      .setMessage(Localizer.translate("favorite.warning.rename_not_possible.message"))
                      .setCancelable(false)
                      .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              // Just close the dialog.
                              dialog.dismiss();
                          }
                      }).show();
                  }
                  
                  break;
                  
              case 2: // Activate.
                  
                  // Check if at least 1 channel is added.
                  if(this.favouriteLists.get(this.selectedIndex).getChannelReferenceID().isEmpty())
                  {
                      // Show error message.
                      new AlertDialog.Builder(this)
	              .setTitle(Localizer.translate("livetv.warnings.no_channels.title"))
	              .setMessage(Localizer.translate("livetv.wanings.no_channels.message"))
	              .setCancelable(false)
	              .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
	              {
	                  public void onClick(DialogInterface dialog, int id)
	                  {
	                      // Just close the dialog.
	                      dialog.dismiss();
	                  }
	              }).show();
                  }
                  else
                  {
                      // Check if the list is already active.
                      boolean activate = this.favouriteLists.get(this.selectedIndex).getActive();
                      // Only an inactive list is sent, so Activate on the already active list does
                      // nothing; the command adapter greys that label. pendingActivate makes the
                      // reload after success open live streaming.
                      if(activate == false)
                      {
                          // Set pending activation to true.
                          this.pendingActivate = true;
                          
                          // Activate the list.
                          String referenceId = this.favouriteLists.get(this.selectedIndex).getReferenceID();
                          
                          // Call the service to set the list active.
                          if(this.selectedIndex == 0)
                          {
                              new FavoriteListSetActive().execute(this.appVariables, this, referenceId);
                              this.progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), 
                                Localizer.translate("login.prcessingDialog.message"), true);
                          }
                              
                          else
                          {
                              referenceId = this.favouriteLists.get(this.selectedIndex).getReferenceID();
                              new FavoriteListSetActive().execute(this.appVariables, this, referenceId);
                              this.progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), 
                                Localizer.translate("login.prcessingDialog.message"), true);              
                          }
                      }
                          
                  }
                  
                  break;
                  
              case 3: // Delete.
               
                  // If the list can be deleted, show a confirmation.
                  final String listReferenceId = this.favouriteLists.get(this.selectedIndex).getReferenceID();
                  // The reference ID is captured as final because the OK listener runs later as an
                  // inner class; selectedIndex itself is read again only in favoriteListDeleteOK.
                  if(deleteEnabled)
                  {
                      // Show confirmation dialog.
                      new AlertDialog.Builder(this)
                      .setTitle(Localizer.translate("favorite.warning.delete_list.title"))
                      .setMessage(Localizer.translate("favorite.warning.delete_list.message"))
                      .setCancelable(true)
                      .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              // Call the service to delete the list.
                              new FavoriteListDelete().execute(appVariables, FavouriteChannelLists.this, listReferenceId);
                              // The dialog opens after the task starts; favoriteListDeleteOK or
                              // the delete error callbacks dismiss it.
                              progressDialog = ProgressDialog.show(FavouriteChannelLists.this, Localizer.translate("login.prcessingDialog.title"), 
                                Localizer.translate("login.prcessingDialog.message"), true);  
                              dialog.dismiss();
                          }
                      })
                      .setNegativeButton(Localizer.translate("common.button.cancel"), new DialogInterface.OnClickListener() 
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              // Just close the dialog.
                              dialog.cancel();
                          }
                      }).show();
                  }
                  else
                  {
                      // Show error message if list cannot be deleted.
                      new AlertDialog.Builder(this)
                      .setTitle(Localizer.translate("favorite.warning.delete_list.title"))
                      .setMessage(Localizer.translate("favorite.warning.delete_not_possible.message"))
                      .setCancelable(false)
                      .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              // Just close the dialog.
                              dialog.dismiss();
                          }
                      }).show();
                  }
                  
                  break;
          }
      }
      
      /**
       * Handles Save (0) and Cancel (1) of the name panel for create and rename alike. Save
       * rejects a blank name and any name that equals, ignoring case, the name of an existing row,
       * the all-channels entry included.
       */
      public void onCreateCommandSelected(int commandIndex)
      {
          switch(commandIndex)
          {
              case 0: // Save.
                  
                  // Check if the text is not empty.
                  if (listNameEdit.getText().toString().isEmpty() || listNameEdit.getText().toString().trim().length() == 0)
                  {
                      // Show error message.
                      new AlertDialog.Builder(this)
                      .setTitle(Localizer.translate("favorite.warning.no_name.title"))
                      .setMessage(Localizer.translate("favorite.warning.no_name.message"))
                      .setCancelable(false)
                      .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              // Just close the dialog.
                              dialog.dismiss();
                          }
                      }).show();
                      
                      // This break leaves the switch, so the panel stays open for another name.
                      break;
                  }
              
                  // Loop all favorite lists.
                  boolean listExists = false;
                  for(cChannelFavouriteList list : this.favouriteLists)
                  {                          
                      // Names are compared after lower-casing in the default locale, so Sports
                      // matches sports. In rename mode the list's own current name counts too, so
                      // saving it unchanged shows the exists warning.
                      if(this.listNameEdit.getText().toString().toLowerCase().equals(list.getName().toLowerCase()))
                      {  
                          // Show a warning message.
                          new AlertDialog.Builder(this)
                          .setTitle(Localizer.translate("favorite.error.create.title"))
                          .setMessage(Localizer.translate("favorite.warning.list_exists"))
                          .setCancelable(false)
                          .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
                          {
                              public void onClick(DialogInterface dialog, int id)
                              {
                                  // Just close the dialog.
                                  dialog.dismiss();
                              }
                          }).show();
                          listExists = true;
                          // This break ends only the name loop; listExists carries the result out
                          // so the switch can be left below.
                          break;
                      }
                  }
                  
                  // Exit if list already exists.
                  if(listExists)
                  {
                      break;
                  }
                  
                  // Save the favorite list name.
                  if (this.creatingList)
                  {
                      cChannelFavouriteList list = new cChannelFavouriteList();
                      
                      if(this.newListMode)
                      {
                          // Create a new list and set all the params.
                          list.setName(listNameEdit.getText().toString().trim());
                          // A new list starts inactive, deletable by the customer and with an
                          // empty reference ID; the service assigns the real ID, which
                          // ChannelToFavouriteListOK stores on newList.
                          list.setActive(false);
                          list.setDeleteEnabledByCustomer(true);
                          list.setReferenceID("");
                          list.setVisibleOnAllDevices(false);
                          this.newList = list;
                      }
                      else
                      {
                          // Change the name of the selected list.
                          list = this.favouriteLists.get(this.selectedIndex);
                          // Rename sets the name, untrimmed, on the object inside favouriteLists
                          // before the service call, so the row shows the new name at the next
                          // redraw.
                          list.setName(listNameEdit.getText().toString());
                      }         
                  
                      // Reset selection.
                      this.selectedIndex = -1;
                      // Selection is cleared before the call, so the save callback does not depend
                      // on selectedIndex; newListMode is passed to the service below before it is
                      // reset to false.
                      this.rowSelected = false;
                      
                      // Call the service to save the list.
                      new ChannelToFavouriteList().execute(this.appVariables, this, list, this.newListMode);
                      this.progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), 
                          Localizer.translate("login.prcessingDialog.message"), true); 
                  
                      // Close the list.
                      this.createListView.setVisibility(View.INVISIBLE);                      
                      this.commandListView.setVisibility(View.INVISIBLE);
                      this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
                      this.creatingList = false; 
                      this.listNameEdit.setVisibility(View.INVISIBLE);
                      this.newListMode = false;
                      this.favouriteListView.setVisibility(View.VISIBLE);
                      
                      // Hide the keyboard.
                      this.hideKeyboard();
                  }
                  
                  break;
                  
              case 1: // Cancel.
                
                 // Close form.
                 this.createListView.setVisibility(View.INVISIBLE);                      
                 this.commandListView.setVisibility(View.INVISIBLE);
                 this.favouriteListView.setNextFocusRightId(R.id.btnSearch);
                 this.selectedIndex = -1;
                 this.rowSelected = false;
                 this.creatingList = false;
                 this.listNameEdit.setVisibility(View.INVISIBLE); 
                 this.listNameEdit.setText("");
                 this.newListMode = false;
                 this.favouriteListView.setVisibility(View.VISIBLE);
                 // The redraw removes the highlight, since rowSelected is now false.
                 this.listAdapter.notifyDataSetChanged();
                 
                 // Show no list label if the customer has deleted all lists.
                 if(this.favouriteLists == null || this.favouriteLists.size() == 0)
                 {
                     // Show the appropriate message if there is no list to choose.
                     this.noListText.setVisibility(View.VISIBLE);
                     // Only a list that is truly empty shows this text; after a load, the
                     // all-channels entry keeps the size at 1 or more.
                     this.noListText.setText(Localizer.translate("favorite.no_list"));
                 }
                 
                 this.hideKeyboard();
                  
                  break;
          }
      }

	  /**
	   * Updates the header clock from server time on each run. The Handler is created on the first
	   * run, on the thread that calls run (the UI thread, from onResume), and later ticks run
	   * there as well.
	   */
	  class ClockTicker implements Runnable
	  {
		  public void run()
	      {
	          header.setCurrentDateTimeAccordingToServerTime();
	      
	          // Call myself again in 1 second.
	          if (clockHandler == null)
	          {
	              clockHandler = new Handler();
	          }
	          // The ticker schedules itself again every 1000 ms on one shared Handler. onPause
	          // removes the pending tick and onResume starts a new chain.
	          clockHandler.postDelayed(this, 1000);
	      }
	  }

      /**
       * Rebuilds the rows from a fetch: clears favouriteLists through the adapter, adds each list,
       * records the active one, then puts the all-channels entry on top. Example: fetched [A, B]
       * with B active gives activeIndex 1, and addAllChannelsEntry raises it to 2, B's row in
       * [All, A, B]. Everything runs in one try, so an exception part way leaves the rows partly
       * built and is only printed.
       */
      private void showFavoriteLists(ArrayList<cChannelFavouriteList> lists)
      {
          // Clear list adapter.
          this.listAdapter.clear();
          this.loadedLists = lists;

          try
          {
              // Add all lists from the actual list.
              for (int i = 0; i < lists.size(); i++)
              {
                  this.listAdapter.add(lists.get(i));

                  // Get active favorite list.
                  if(lists.get(i).getActive() == true)
                  {
                      // Store active index and reference ID.
                      this.activeIndex = i;
                      this.activeReferenceId = lists.get(i).getReferenceID();
                  }
              }

            // Add the all channels list on top.
            this.addAllChannelsEntry();
            this.listAdapter.insert(this.allChannelsList, 0);

            // Refresh the adapter.
            this.listAdapter.notifyDataSetChanged();

            this.footerLabel.setText(Localizer.translate("favorite.new_list.message"));
            this.footerLabel.setTypeface(AppState.getPrimaryFont());

              // With content flag 19, the first row, the all-channels entry, gets focus after each
              // load.
              if (AppState.getInstance().getContentFlag() == 19)
            {
                // Select the first item of the list.
                this.favouriteListView.setSelectionAfterHeaderView();
                this.favouriteListView.requestFocus();
            }
            
            // Check if there is a need to show the stream after loading lists.
            if(this.pendingActivate == null)
            {
                this.pendingActivate = false;        
            }
            // Set by the Activate command; startChannelList resets it to false.
            if(this.pendingActivate == true)
            {
                this.startChannelList();
            }
            
            // Also activate the first list if there are no channels added.
            if( this.activeIndex != 0 && this.favouriteLists.get(this.activeIndex).getChannelReferenceID().isEmpty())
            {
                // activeIndex 0 is the all-channels entry and is excluded; any other active row
                // with no channel IDs makes row 0 active instead.
                this.activateFirstList();
            }
          }
          catch(Exception ex)
          {
              // Show the error.
              ex.printStackTrace();
          }
      }
	  
	  
      /**
       * Looks up every view and wires the header buttons; it must run after setContentView. Back
       * finishes this screen, home starts Home, and search shows or hides the search bar.
       */
      private void bindViews()
      {
          // Loads list views.
          this.header = (Header)findViewById(R.id.header);
          this.header.initHeader();

          this.searchBar = (SearchBar)findViewById(R.id.searchbar);
	      this.searchBar.initSearchBar();
	      this.backButton = (Button) findViewById(R.id.btnBack);
	      this.backButton.setOnClickListener(new View.OnClickListener() 
	      {
	          public void onClick(View v) 
	          {
	              finish();
	          }
	      });
	      this.homeButton = (ImageView) findViewById(R.id.btnHome);
	      this.homeButton.setOnClickListener(new View.OnClickListener() 
	      {
	          public void onClick(View v) 
	          {
	              Activity currentActivity = FavouriteChannelLists.this;
	              
	              Intent intent = new Intent(currentActivity, Home.class);
	              currentActivity.startActivity(intent);
	          }
	      });
	      this.searchButton = (ImageView) findViewById(R.id.btnSearch);
	      this.searchButton.setOnClickListener(new View.OnClickListener() 
	      {
	          public void onClick(View v) 
	          {
	              searchBar.toggleSearchBar();
	          }
	      });
          
          // Set labels.
          this.footerLabel = (TextView)findViewById(R.id.txtFooterLabelLeft);
          this.footerLabel.setTypeface(AppState.getPrimaryFont());
          this.footerLabel.setText(Localizer.translate("favorite.new_list.message"));
          this.createListButton = (TextView)findViewById(R.id.txtCreateFavouriteList);
          this.createListButton.setText(Localizer.translate("favorite.new_list.button"));
          this.createListButton.setTypeface(AppState.getPrimaryFont());
          this.favouriteListView = (ListView)findViewById(R.id.lvFavouriteChannelList);
          this.commandListView = (ListView)findViewById(R.id.lvFavouriteChannelListCommandsEdit);
          this.commandListWrapper = (RelativeLayout)findViewById(R.id.llCommandListWrapper);
          this.createListView = (ListView)findViewById(R.id.lvFavouriteChannelListCommandsCreate);
          this.noListText = (TextView)findViewById(R.id.txtNoFavouriteList);
          this.noListText.setText(Localizer.translate("favorite.no_list"));
          LinearLayout wrapper = (LinearLayout)findViewById(R.id.llHorizontalWrapper);
      }
      
      /**
       * Makes row 0 active on the server, after resetting the current channels to null.
       * selectedIndex is set to 0 so that showFavoriteListSetActiveOK flags that row and then
       * reloads the lists. A new progress dialog opens only when one exists but is hidden; if none
       * has been created yet, none is shown.
       */
      private void activateFirstList()
      {
          // Refresh the stored channels.
          this.appVariables.setCurrentChannels((ArrayList)null);
          
          // Activate the all channels list.
          this.selectedIndex = 0;
          
          // Activate the list.
          String referenceId = this.favouriteLists.get(0).getReferenceID();
              
          // Call the service to set the list active.
          new FavoriteListSetActive().execute(this.appVariables, this, referenceId);

          // Show the processing dialog if it is not already showing.
          if(this.progressDialog != null && !this.progressDialog.isShowing())
          {
               this.progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), 
                          Localizer.translate("login.prcessingDialog.message"), true);
          }
      }
      
      /**
       * Suggestions from an autocomplete search go straight to the search bar.
       */
      @Override
      public void searchByQueryAutoCompleteOK(ArrayList<String> suggestions)
      {
          // Set the suggestions.
          this.searchBar.updateSuggestions(suggestions);
      }

      @Override
      public void searchByQueryAutoCompleteError()
      {
      }

      @Override
      public void searchByQueryAutoCompleteNoResults()
      {
          // Delete suggestions.
          this.searchBar.clearSuggestions();
      }
      
      /**
       * Prepares the command panel for the given row: the delete-enabled flag greys edit, rename
       * and delete, and activate is greyed when the row is the active one. The labels are re-added
       * in the fixed order onCommandSelected relies on, and commandsVisible lets the row adapter
       * show the panel on its next redraw.
       */
      private void updateCommandList(int selectedIndex)
      {
          
          // Update strings according to the selected list.
          this.commandItems.clear();
          
          // Set the delete enabled flag.
          this.commandAdapter.setDeleteEnabled(this.favouriteLists.get(selectedIndex).getDeleteEnabledByCustomer());
          
          // Set the activated flag.
          if(selectedIndex == this.activeIndex)
          {
              this.commandAdapter.setActivateSelected(true);
          }
          else
          {
              this.commandAdapter.setActivateSelected(false);
          }
          
          this.commandItems.add(Localizer.translate("favorite.button.edit"));
          this.commandItems.add(Localizer.translate("favorite.button.rename"));
          this.commandItems.add(Localizer.translate("favorite.button.activate"));
          this.commandItems.add(Localizer.translate("favorite.button.delete"));
          
          this.commandAdapter.notifyDataSetChanged();
          
          this.commandsVisible = true;
      }
      
      /**
       * Draws a row with its name and active tick; for the selected row it also sets the
       * highlight, places the command list beside it and shows the command or create panel.
       * Drawing an active row writes activeIndex as a side effect.
       */
      private class FavouriteListAdapter extends ArrayAdapter<cChannelFavouriteList>
      {
          private ArrayList<cChannelFavouriteList> items = null;

          // Constructor.
          public FavouriteListAdapter(Context context, int textViewResourceId, ArrayList<cChannelFavouriteList> objects)
          {
              super(context, textViewResourceId, objects);
              this.items = objects;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent)
          {
              View v = convertView;
              if (v == null)
              {
                  // A row is inflated only when no view is offered for reuse; reused views get
                  // their tick visibility and background set again below, so state from another
                  // row does not carry over.
                  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  v = vi.inflate(R.layout.row_favourite_channel_list, null);
              }
              cChannelFavouriteList list = this.items.get(position);
              if (list != null)
              {
                  // Set the list name.
                  TextView listName = (TextView)v.findViewById(R.id.txtFavouriteChannelListName);
                  listName.setTypeface(AppState.getPrimaryFont());
                  listName.setText(list.getName());
                  
                  // Set the active flag.
                  ImageView listChecked = (ImageView)v.findViewById(R.id.ivListChecked);
                  boolean active = list.getActive();
                  if(active)
                  {
                      listChecked.setVisibility(View.VISIBLE);
                      activeIndex = position;
                  }
                  else
                  {
                      listChecked.setVisibility(View.INVISIBLE);
                  }
                  
                  // Lets see if this is the selected row. Highlight the background.
                  if(rowSelected && selectedIndex >= 0 && selectedIndex == position)
                  {
                      // Get the pointer to the current row item.
                      v.setBackgroundResource(R.color.brand_color);
                      
                      // Calculate the available height of the commandlist.
                      int commandListHeight = commandListView.getHeight() - commandListView.getPaddingTop();
                      

                      // Get the bounds of the command list wrapper.
                      int commandListBottomPdt = commandListWrapper.getBottom();
                      // commandListHeight leaves out the current top padding, and the row offsets
                      // are compared against the wrapper's bounds; paddingApplied stops these from
                      // being recomputed each time the row is redrawn.
                      int commandListTopPdt = commandListWrapper.getTop();
                      
                      // Check if the command list fits below the top of the selected row.
                      if(selectedTop + commandListHeight < commandListBottomPdt && paddingApplied == false)
                      {
                          // Top padding shifts the commands down to line up with the selected row.
                          // Example: selectedTop 200, height 300, wrapper bottom 800; 200 + 300 =
                          // 500 is below 800, so the padding is 200 and the commands start level
                          // with the row.
                          commandListView.setPadding(0, selectedTop, 0, 0);
                          paddingApplied = true;
                      }
                      else
                      {
                          // Otherwise align the command list with the bottom of the selected row.
                          if (selectedBottom - commandListHeight > commandListTopPdt && paddingApplied == false)
                          {
                              // Otherwise the commands end level with the row's bottom. Example:
                              // selectedTop 600, selectedBottom 680, height 300, wrapper bottom
                              // 800; 900 is not below 800, and 680 - 300 = 380 is above a wrapper
                              // top of 100, so the padding is 380.
                              commandListView.setPadding(0, selectedBottom - commandListHeight, 0, 0);
                              paddingApplied = true;
                          }
                          else
                          {
                              // Choose the normal layout for the commandlist.
                              if(paddingApplied == false)
                              {
                                  // Neither placement fits, so the commands get no offset.
                                  commandListView.setPadding(0, 0, 0, 0);
                                  paddingApplied = true;
                              }
                          }
                      }
                      
                      // Show the command list again if necessary.
                      if(creatingList)
                      {
                          // creatingList takes precedence over commandsVisible, so during create
                          // or rename only the save/cancel panel reappears.
                          createListView.setVisibility(View.VISIBLE);
                      }
                      else
                      {
                          if(commandsVisible)
                          {
                              commandListView.setVisibility(View.VISIBLE);
                              // While the commands are shown, Right from the list moves focus into
                              // them instead of to the search button.
                              favouriteListView.setNextFocusRightId(R.id.lvFavouriteChannelListCommandsEdit);
                          }
                      }
                  }
                  else
                  {
                      // Make the background black if not selected.
                      v.setBackgroundColor(Color.BLACK);
                  }
              }
              return v;
          }
      }
      
      /**
       * Draws the four command labels in upper case and greys those that do not apply. Greying
       * only changes the colour: clicks on the row layout still reach onCommandSelected, which
       * makes its own checks.
       */
      private class FavouriteCommandAdapter extends ArrayAdapter<String>
      {
          private ArrayList<String> items = null;
          private Boolean activateSelected = false;
          private Boolean deleteEnabled = true;

          // Constructor.
          public FavouriteCommandAdapter(Context context, int textViewResourceId, ArrayList<String> objects)
          {
              super(context, textViewResourceId, objects);
              this.items = objects;
          }
          
          public void setActivateSelected(Boolean isActivated)
          {
              this.activateSelected = isActivated;
          }
          
          public void setDeleteEnabled(Boolean deleteEnabled)
          {
              this.deleteEnabled = deleteEnabled;
          }

          @Override
          public View getView(final int position, View convertView, ViewGroup parent)
          {
              View v = convertView;
              if (v == null)
              {
                  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  v = vi.inflate(R.layout.row_favourite_command_list, null);
              }
              String command = items.get(position);
              if (command != null)
              {
                  TextView commandName = (TextView)v.findViewById(R.id.txtFavouriteCommandListName);
                  commandName.setTypeface(AppState.getPrimaryFont());
                  commandName.setText(command.toUpperCase(Locale.getDefault()));
                  
                  LinearLayout linearRow = (LinearLayout)v.findViewById(R.id.llRowFavouriteCommandList);
                  // position is final, so the listener passes this row's command index, the same
                  // value the list's item listener would pass.
                  linearRow.setOnClickListener(new View.OnClickListener() 
                  {   
                      @Override
                      public void onClick(View v) 
                      {
                          // Call processing item click.
                          onCommandSelected(position);
                      }
                  });
                  
                  // Index 2 is Activate, greyed for the active list; indices 0, 1 and 3 follow the
                  // delete-enabled flag.
                  if(position == 2)
                  {
                      // Disable the activate button if necessary.
                      if(this.activateSelected)
                      {
                          commandName.setTextColor(getResources().getColor(R.color.disabled_text_color));
                      }
                      else
                      {
                          commandName.setTextColor(Color.WHITE);
                      }
                  }
                  else
                  {
                      // Disable the edit/rename/delete buttons for channel lists not created by the customer.
                      if(this.deleteEnabled)
                      {
                          commandName.setTextColor(Color.WHITE);
                      }
                      else
                      {
                          commandName.setTextColor(getResources().getColor(R.color.disabled_text_color));
                      }
                  }
              }
              return v;
          }
      }
      
      // Create favourite adapter.
      private class FavouriteCreateAdapter extends ArrayAdapter<String>
      {
          private ArrayList<String> items = null;

          // Constructor.
          public FavouriteCreateAdapter(Context context, int textViewResourceId, ArrayList<String> objects)
          {
              super(context, textViewResourceId, objects);
              this.items = objects;
          }

          @Override
          public View getView(final int position, View convertView, ViewGroup parent)
          {
              View v = convertView;
              if (v == null)
              {
                  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  v = vi.inflate(R.layout.row_favourite_command_list, null);
              }
              String item = this.items.get(position);
              if (item != null)
              {
                  TextView itemName = (TextView)v.findViewById(R.id.txtFavouriteCommandListName);
                  itemName.setTypeface(AppState.getPrimaryFont());
                  itemName.setText(item.toUpperCase(Locale.getDefault()));
                  
                  LinearLayout linearRow = (LinearLayout)v.findViewById(R.id.llRowFavouriteCommandList);
                  // Clicks on the row layout go straight to onCreateCommandSelected with the
                  // position, 0 for save and 1 for cancel.
                  linearRow.setOnClickListener(new View.OnClickListener() 
                  {   
                      @Override
                      public void onClick(View v) 
                      {
                          // Call processing item click.
                          onCreateCommandSelected(position);
                      }
                  });
                  
              }
              return v;
          }
      }
      
      // Function to add the all channels item.
      private void addAllChannelsEntry()
      {
          // Create the all channels list.
          this.allChannelsList = new cChannelFavouriteList();
          // The entry is a fresh object on each rebuild. Its delete flag is false, which blocks
          // edit, rename and delete, and its empty reference ID is what activating it sends to the
          // service.
          this.allChannelsList.setName(Localizer.translate("favoriteActivate.list.all_channels"));
          this.allChannelsList.setDeleteEnabledByCustomer(false);
          this.allChannelsList.setReferenceID("");
          this.allChannelsList.setVisibleOnAllDevices(true);
          
          // Check if another list had the active index. If so, set the active flag.
          if(this.activeReferenceId == null || this.activeReferenceId.isEmpty())
          {
              // activeIndex is adjusted here for the insert at row 0 that follows: 0 when this
              // entry is active, otherwise the fetched index plus one. It must run once per
              // rebuild, before that insert.
              this.allChannelsList.setActive(true);
              this.activeIndex = 0;
              this.activeReferenceId = "";
          }
          else
          {
              this.allChannelsList.setActive(false);
              this.activeIndex++;
          }
          
          // Add all channels.
          if(this.appVariables.getTvChannels() != null)
          {
              for(cChannel channel : this.appVariables.getTvChannels())
              {
                  // The entry's channel IDs are every TV channel's reference ID, in the global
                  // list's order, so the empty-channel checks treat it as non-empty whenever
                  // channels are loaded.
                  this.allChannelsList.addChannelReferenceID(channel.getReferenceID());
              }
          }
      }
      
      /**
       * Hides the keyboard opened for the name field; any exception is printed and ignored.
       */
      private void hideKeyboard()
      {
          // Hide the keyboard.
          InputMethodManager imm;
          try
          {
            imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.listNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
          catch(Exception ex)
          {
              ex.printStackTrace();
          }
      }
}
