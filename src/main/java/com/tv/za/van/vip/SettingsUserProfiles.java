/*
 * Runs the screen that lists the user's profiles and lets the user open a profile's edit or PIN
 * screen, rename it, delete it or create a new one. onCreate starts from the profile list held in
 * AppState. Each onResume fetches the list from the server with ProfilesGet, and
 * profilesGetSuccess installs that list in this activity and in AppState behind a new
 * ProfileAdapter. Tapping a row stores selectedIndex and shows a command list lined up with that
 * row. Commands either start another screen or send ProfileCreateUpdate or ProfileDelete, whose
 * callbacks come back into this activity and dismiss the shared progress dialog. The flags
 * selectedIndex, renaming and commandsVisible carry the state of one edit from the click that
 * starts it to the callback that ends it.
 */
package com.tv.za.van.vip;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;
import app.recycler.ImeEnterKeyListener;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.async.IProfileCreateUpdate;
import com.tv.za.van.async.IProfileDelete;
import com.tv.za.van.async.IProfilesGet;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.ProfileCreateUpdate;
import com.tv.za.van.async.ProfileDelete;
import com.tv.za.van.async.ProfilesGet;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the four async callback interfaces itself, so each task is handed this activity and
 * reports back into the callback methods below; every profile callback starts by dismissing
 * progressDialog.
 */
public class SettingsUserProfiles extends BaseActivity implements ISearchByQueryAutoComplete, IProfilesGet,IProfileCreateUpdate,IProfileDelete {
    private Header header = null;
    private ImageView homeButton = null;
    private ImageView searchButton = null;
    private SearchBar searchBar = null;

    /**
     * Holds the Handler created by the latest ClockTicker run; onPause clears its queue to stop
     * the clock.
     */
    private Handler handler = null;
    /**
     * One dialog field reused by every request: each request overwrites it with a newly shown
     * dialog and each callback dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog = null;

    /**
     * The list on screen; it starts as the AppState list and is replaced by the server's list.
     * ProfileAdapter keeps the same list object, so removals and additions made here show up as
     * rows after notifyDataSetChanged.
     */
    private ArrayList<cProfile> profiles = null;

    private TextView footerLabel = null;
    private Button createButton = null;
    private ListView profileList = null;
    private ListView commandsEditList = null;
    private ListView commandsCreateList = null;
    private RelativeLayout commandWrapper = null;
    private EditText nameEdit = null;

    /**
     * -1 means no row is selected. The value also chooses the save path in the name editor: zero
     * or more renames that profile, -1 creates a new one.
     */
    private int selectedIndex = -1;
    /**
     * Pixel top and bottom of the tapped row inside the list, read by ProfileAdapter to place the
     * command list beside that row.
     */
    private int selectedTop = 0;
    private int selectedBottom = 0;
    /**
     * Tells the name editor whether to show the edit command list again when it closes; only a
     * rename sets it to true.
     */
    private Boolean commandsVisible = false;
    /**
     * Chooses between the rename and create branches in profileCreateUpdateSuccess and between the
     * rename and create messages in showCreateUpdateError.
     */
    private Boolean renaming  = false;
    /**
     * getView runs many times for the selected row, so this flag limits the command-list padding
     * to one computation per selection; the row click listener resets it.
     */
    private boolean paddingApplied = false;


    /******************************************************************************/
    /************* Click listeners            *************************************/
    /******************************************************************************/
    public void btnCreateProfileClick(View view) {
        // Opens the name editor for a new profile. Clearing renaming and commandsVisible makes
        // save take the create path, and makes closing the editor return focus to the profile
        // list.
        renaming = false;
        commandsVisible = false;
        profileList.setVisibility(View.INVISIBLE);
        commandsEditList.setVisibility(View.INVISIBLE);
        commandsCreateList.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setText("");
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // With no selection, the save command in the name editor creates a profile instead of
        // renaming one.
        selectedIndex = -1;

        // A failure to show the keyboard is only logged; the name field stays visible and focused.
        try {
            // open keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /******************************************************************************/
    /************* Activity complete handlers *************************************/
    /******************************************************************************/
    /**
     * Replaces the matching profile in the list with the one returned by the started activity
     * @param requestCode - the request code the activity was started with
     * @param resultCode  - the result code returned by the activity
     * @param data        - the data returned by the activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores requestCode and resultCode. It finds the returned profile by reference id and
        // swaps it in at the same index. If no profile matches, nothing changes. Any exception,
        // such as one from a missing result intent, is swallowed and leaves the list as it was.
        try {
            // Get the profile
            cProfile profile = (cProfile) data.getSerializableExtra("UserProfile");

            for (int i = 0; i < profiles.size(); i++) {
                cProfile profileOld = profiles.get(i);
                profile.getReferenceID();
                profileOld.getReferenceID();

                if (profileOld.getReferenceID().equals(profile.getReferenceID())) {
                    // Removing and then inserting at the same index keeps the order, so
                    // selectedIndex still points at the same profile.
                    profiles.remove(i);
                    profiles.add(i, profile);
                    ((BaseAdapter) profileList.getAdapter()).notifyDataSetChanged();
                    return;
                }
            }
        }
        catch(Exception e) {

        }
    }

    /**
     * Called when this View is created
     * @param savedInstanceState - a Bundle object containing any previously saved state of this view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list view gets no adapter here; rows appear only once profilesGetSuccess installs a
        // ProfileAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_user_profiles);

        // Get the list of profiles
        profiles = AppState.getInstance().getProfiles();

        // Set up the views
        initViews();

        // Adjust the layout to the display
        DisplayHelpers.adjustLayoutScale(this);
    }

    /**
     * Called when this view is paused
     */
    @Override
    public void onPause() {
        // Clears the selection and hides the edit commands, so coming back to this screen shows no
        // stale selection.
        super.onPause();

        // Make sure the action buttons are invisible
        selectedIndex = -1;
        commandsEditList.setVisibility(View.INVISIBLE);
        commandsVisible = false;

        // Stop the clock; onResume starts it again
        if (handler != null) {
            // Passing null removes every pending post on this handler, which stops the
            // self-posting ClockTicker.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called when this View is restarted
     */
    @Override
    public void onResume() {
        // Runs after onCreate and again whenever the user returns from a started screen, so the
        // refetch below also picks up changes made in the edit and PIN screens.
        super.onResume();

        // Update the clock
        if (header != null) {
            // Run directly once; after that each run posts itself again one second later.
            new ClockTicker().run();
        }

        // The search bar
        if (searchBar != null) {
            searchBar = new SearchBar(SettingsUserProfiles.this);
            searchBar = (SearchBar) findViewById(R.id.searchbar);
        }

        // Get the profiles from the server. The shown list is the shared AppState list, so it is
        // not cleared here: it stays in use until the server's list replaces it.
        new ProfilesGet().execute(appVariables, this);

        // Start the progress dialog
        progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
        // The dialog stays up until profilesGetSuccess, profilesGetError or profilesGetNoResults
        // dismisses it.
        progressDialog.show();
    }

    /******************************************************************************/
    /************* Profile call resolvers     *************************************/
    /******************************************************************************/
    @Override
    public void profileCreateUpdateError() {
        // An error and an empty answer are handled the same way; the message shown depends on
        // whether a rename or a create was in progress.
        progressDialog.dismiss();
        showCreateUpdateError();
    }

    @Override
    public void profileCreateUpdateNoResult() {
        progressDialog.dismiss();
        showCreateUpdateError();
    }

    @Override
    public void profileCreateUpdateSuccess(String profileReferenceID) {
        // The rename branch updates the local copy only; the create branch builds a local profile
        // from the reference id the server returned.
        progressDialog.dismiss();

        if (renaming) {
            // Needs selectedIndex to still point at the renamed profile and reads the name again
            // from nameEdit, so neither may change while the request is pending.
            cProfile profile = profiles.get(selectedIndex);
            profile.setName(nameEdit.getText().toString());
            ((BaseAdapter)profileList.getAdapter()).notifyDataSetChanged();
        }
        else {
            // Clears any selection so that the new row is not highlighted and the edit commands
            // are hidden.
            selectedIndex = -1;
            commandsVisible = false;
            commandsEditList.setVisibility(View.INVISIBLE);

            // Create new profile
            cContentRating contentRating = AppState.getInstance().getContentRatings().get(0);
            // Mirrors the values the create request sent: not a master profile, the first content
            // rating from AppState, the same default PIN, and all five permission flags true. Only
            // the reference id comes from the server. The ratings list must not be empty.
            cProfile profile = new cProfile();
            profile.setReferenceID(profileReferenceID);
            profile.setMasterProfile(false);
            profile.setName(nameEdit.getText().toString());
            profile.setContentRatingReferenceID(contentRating.getReferenceID());
            profile.setContentRating(contentRating.getName());
            profile.setContentRatingRaw(contentRating);
            profile.setViewPinContent(true);
            profile.setViewAdultContent(true);
            profile.setPurchasingAllowed(true);
            profile.setBlockedChannelsAllowed(true);
            profile.setChangesAllowed(true);
            profile.setPIN("1234");


            // The profile is appended to the shared list, and the adapter is told of the change.
            profiles.add(profile);
            // Guards against a create that finishes before any list fetch has installed an
            // adapter.
            if (profileList.getAdapter() != null) {
                ((BaseAdapter) profileList.getAdapter()).notifyDataSetChanged();
            }

            // Display its PIN screen
            Intent commandIntent = new Intent(SettingsUserProfiles.this, SettingsPin.class);
            // The new profile goes straight to the PIN screen with cameFrom 2. It is started with
            // startActivity, so onActivityResult is not called for it, and the next onResume
            // refetches the list instead.
            commandIntent.putExtra("UserProfile", profile);
            commandIntent.putExtra("cameFrom", 2);
            startActivity(commandIntent);
        }
    }

    @Override
    public void profileDeleteError() {
        progressDialog.dismiss();
        showDeleteError();
    }

    @Override
    public void profileDeleteNoResult() {
        progressDialog.dismiss();
        showDeleteError();
    }

    @Override
    public void profileDeleteSuccess(Boolean returnStatus, String returnMessage) {
        // The row was removed before the request was sent, so a success needs no list change; a
        // false status goes through the same error path, which refetches the list.
        progressDialog.dismiss();
        if (!returnStatus) showDeleteError();
    }

    @Override
    public void profilesGetError() {
        // Only the dialog is closed; the list keeps what it had, and before the first success that
        // means no adapter at all.
        progressDialog.dismiss();
    }

    @Override
    public void profilesGetNoResults() {
        progressDialog.dismiss();
    }

    @Override
    public void profilesGetSuccess(ArrayList<cProfile> profiles) {
        progressDialog.dismiss();
        // After these two lines the activity and AppState share one list object.
        this.profiles = profiles;
        AppState.getInstance().setProfiles(profiles);

        // Create profile list
        profileList.setAdapter(new ProfileAdapter(appVariables, 0, this.profiles));
        ((BaseAdapter) profileList.getAdapter()).notifyDataSetChanged();

        // When the content flag is 19, the list takes focus after loading and draws a bordered
        // selector. This matches the setup in initViews.
        if (AppState.getInstance().getContentFlag() == 19) {
            // Moves the selection to the first row so that the bordered selector set in initViews
            // has a row to draw on.
            profileList.setSelectionAfterHeaderView();
            profileList.requestFocus();
        }
    }


    /******************************************************************************/
    /************* Search resolvers           *************************************/
    /******************************************************************************/
    @Override
    public void searchByQueryAutoCompleteNoResults() {
        // Search callbacks only forward results to the search bar; an error leaves the current
        // suggestions as they are.
        this.searchBar.clearSuggestions();
    }

    @Override
    public void searchByQueryAutoCompleteError() {
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> suggestions) {
        this.searchBar.updateSuggestions(suggestions);
    }


    /******************************************************************************/
    /************* Intialization code         *************************************/
    /******************************************************************************/
    private void initViews() {
        // Looks up and configures every view. The two command lists are assigned after the
        // profile-list listeners are attached, which works because those listeners read them only
        // when a click happens.
        this.header = (Header) findViewById(R.id.header);
        this.header.initHeader();

        // Get the searchbar
        searchBar = (SearchBar) findViewById(R.id.searchbar);
        // The search button below only toggles this bar.
        searchBar.initSearchBar();

        // Back button
        Button backButton = (Button)findViewById(R.id.btnBack);
        backButton.setText(Localizer.translate("profile_list.back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Home button
        this.homeButton = (ImageView) findViewById(R.id.btnHome);
        this.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsUserProfiles.this, Home.class));
            }
        });

        // Search button
        this.searchButton = (ImageView) findViewById(R.id.btnSearch);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.toggleSearchBar();
            }
        });

        // Breadcrumb
        TextView breadCrumb = (TextView)findViewById(R.id.txtVideostore);
        breadCrumb.setText(Localizer.translate("profile_list.breadcrumb"));

        // The profile name edit field
        nameEdit = (EditText)findViewById(R.id.etFavouriteListEdit);
        // One edit field serves both creating and renaming; its text is read when save is pressed
        // and again in profileCreateUpdateSuccess.
        nameEdit.setTypeface(AppState.getPrimaryFont());

        // The footer - a create button and a label
        footerLabel = (TextView)findViewById(R.id.txtFooterLabelLeft);
        footerLabel.setTypeface(AppState.getPrimaryFont());
        footerLabel.setText(Localizer.translate("profile_list.new_profile.message"));

        createButton = (Button)findViewById(R.id.btnCreateFavouriteList);
        createButton.setText(Localizer.translate("profile_list.new_profile.button"));
        createButton.setTypeface(AppState.getPrimaryFont());

        // The profile list
        profileList = (ListView)findViewById(R.id.lvFavouriteChannelList);
        // Tapping a row toggles the edit commands for it and records the row's position for
        // ProfileAdapter.
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Toggle the commands for the selected profile
                if (selectedIndex > -1 && selectedIndex == position) {
                    selectedIndex = -1;

                    // Make the command list actions disappear
                    commandsEditList.setVisibility(View.GONE);
                }
                else {
                    // Make the command list actions appear
                    selectedIndex = position;
                    // Lets ProfileAdapter compute the command-list padding again for the newly
                    // chosen row.
                    paddingApplied = false;
                    commandsEditList.setVisibility(View.VISIBLE);

                    // Proxy some focus
                    commandsEditList.requestFocus();
                }

                // Remember hit view coordinates
                selectedTop = arg1.getTop();
                // Coordinates come from the tapped row view at click time. notifyDataSetChanged
                // then runs getView, which turns them into padding.
                selectedBottom = arg1.getBottom();

                // Redraw
                ((BaseAdapter)profileList.getAdapter()).notifyDataSetChanged();
            }
        });
        // A touch scroll moves rows away from the recorded coordinates, so the selection and the
        // commands are dropped.
        profileList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Make the command list actions disappear
                    selectedIndex = -1;
                    ((BaseAdapter)profileList.getAdapter()).notifyDataSetChanged();
                    commandsEditList.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
            }
        });

        // With content flag 19, the name field gets the enter-key listener and the list draws a
        // bordered selector on top of its rows. Otherwise the selector is transparent and only the
        // row background marks the selection.
        if (AppState.getInstance().getContentFlag() == 19) {
            // Set up a listener to act on the IME-key
            nameEdit.setOnKeyListener(new ImeEnterKeyListener(this));
            profileList.setDrawSelectorOnTop(true);
            profileList.setSelector(R.drawable.selector_border);
        }
        else {
            profileList.setSelector(R.color.transparent);
        }

        // The command list for the edit button
        commandsEditList = (ListView)findViewById(R.id.lvFavouriteChannelListCommandsEdit);

        // Populate the commands list
        ArrayList<String> commands = new ArrayList<String>();
        // The order here fixes the positions that the switch statements treat as edit 0, rename 1,
        // change PIN 2 and delete 3.
        commands.add(Localizer.translate("profile_list.button.edit"));
        commands.add(Localizer.translate("profile_list.button.rename"));
        commands.add(Localizer.translate("profile_list.button.change_pin"));
        commands.add(Localizer.translate("profile_list.button.delete"));
        commandsEditList.setAdapter(new CommandAdapter(appVariables, 0, commands));

        // Lets the command rows take focus so they can be reached without touch; requestFocus
        // after a row tap relies on this.
        commandsEditList.setItemsCanFocus(true);
        commandsEditList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Reads the profile at selectedIndex, so it depends on a row having been selected; the
        // list is visible only while one is.
        commandsEditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                cProfile profile = profiles.get(selectedIndex);

                switch (position) {
                    case 0:
                        // Edit the current profile either using the master or the common edit screen
                        if (profile.getMasterProfile()) {
                            // A master profile opens the master-control screen and any other
                            // profile opens the common edit screen with cameFrom 2. Both use
                            // startActivityForResult so that onActivityResult can swap in the
                            // edited profile.
                            Intent commandIntent = new Intent(SettingsUserProfiles.this, SettingsProfileMasterControl.class);
                            commandIntent.putExtra("UserProfile", profile);
                            startActivityForResult(commandIntent, 0);
                        } else {
                            Intent commandIntent = new Intent(SettingsUserProfiles.this, SettingsProfileEdit.class);
                            commandIntent.putExtra("UserProfile", profile);
                            commandIntent.putExtra("cameFrom", 2);
                            startActivityForResult(commandIntent, 0);
                        }
                        break;

                    case 1:
                        // Make the selected item's name editable
                        renaming = true;
                        commandsVisible = true;
                        profileList.setVisibility(View.INVISIBLE);
                        commandsEditList.setVisibility(View.INVISIBLE);
                        commandsCreateList.setVisibility(View.VISIBLE);
                        nameEdit.setVisibility(View.VISIBLE);

                        nameEdit.setText(profile.getName());
                        // Puts the cursor after the current name so typing appends to it.
                        nameEdit.setSelection(profile.getName().length());
                        nameEdit.setFocusableInTouchMode(true);
                        nameEdit.requestFocus();

                        try {
                            // open keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        // Allow editing just enough to affect the PIN code
                        Intent commandIntent = new Intent(SettingsUserProfiles.this, SettingsPin.class);
                        // cameFrom 0 here, against 2 for the edit screen and for a new profile.
                        commandIntent.putExtra("UserProfile", profile);
                        commandIntent.putExtra("cameFrom", 0);
                        startActivityForResult(commandIntent, 0);
                        break;

                    case 3:
                        // Can't delete the master profile
                        if (profile.getMasterProfile()) {
                            // Master profiles get a warning instead of a delete request.
                            new AlertDialog.Builder(SettingsUserProfiles.this)
                                    .setTitle(Localizer.translate("profile_list.warning.delete_not_possible.title"))
                                    .setMessage(Localizer.translate("profile_list.warning.delete_not_possible.message"))
                                    .setCancelable(false)
                                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue processing
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            // The delete runs only after the user confirms; cancel closes the
                            // dialog and changes nothing.
                            new AlertDialog.Builder(SettingsUserProfiles.this)
                                    .setTitle(Localizer.translate("profile_list.warning.delete_list.title"))
                                    .setMessage(Localizer.translate("profile_list.warning.delete_list.message"))
                                    .setCancelable(false)
                                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Common prompt
                                            progressDialog = ProgressDialog.show(SettingsUserProfiles.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
                                            progressDialog.show();

                                            // The row is removed before the server answers.
                                            // profile, captured before the removal, still supplies
                                            // the reference id for the request, and
                                            // showDeleteError refetches the list if the delete
                                            // fails.
                                            profiles.remove(selectedIndex);
                                            selectedIndex = -1;
                                            commandsVisible = false;
                                            commandsEditList.setVisibility(View.INVISIBLE);
                                            ((BaseAdapter) profileList.getAdapter()).notifyDataSetChanged();
                                            new ProfileDelete().execute(appVariables, SettingsUserProfiles.this, profile.getReferenceID());

                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(Localizer.translate("common.button.cancel"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                        }
                        break;
                }
            }
        });

        // Wrapper around the edit-command list
        commandWrapper = (RelativeLayout) findViewById(R.id.llCommandListWrapper);

        // The command list for the name-edit button
        commandsCreateList = (ListView)findViewById(R.id.lvFavouriteChannelListCommandsCreate);

        // Populate the commands list
        commands = new ArrayList<String>();
        // Save is position 0 and cancel is position 1 in both click handlers.
        commands.add(Localizer.translate("profile_list.button.save"));
        commands.add(Localizer.translate("profile_list.button.cancel"));
        commandsCreateList.setAdapter(new CommandAdapter(appVariables, 0, commands));

        commandsCreateList.setItemsCanFocus(true);
        commandsCreateList.setDrawSelectorOnTop(true);
        // Any click first restores the list view and closes the editor, then only save (position
        // 0) goes on. Cancel needs nothing more.
        commandsCreateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                profileList.setVisibility(View.VISIBLE);
                if (commandsVisible) {
                    commandsEditList.setVisibility(View.VISIBLE);
                }
                commandsCreateList.setVisibility(View.INVISIBLE);
                nameEdit.setVisibility(View.INVISIBLE);
                nameEdit.clearFocus();
                // Cleared here and set to true again below only when a rename request is actually
                // sent.
                renaming = false;

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (position == 0) {
                    // A selection means a rename; otherwise onCommandClicked handles the create.
                    if (-1 < selectedIndex) {
                        // Update profile name
                        String profileName = nameEdit.getText().toString().trim();
                        // Skips the profile being renamed, so keeping its own name passes. The
                        // check is exact and case-sensitive against the trimmed text: renaming
                        // "Kids" to " Anna " trims to "Anna", which matches an existing "Anna" and
                        // shows the profile-exists error.
                        Boolean profilenameUnused = true;
                        for (int i = 0; i < profiles.size(); i++) {
                            if (i != selectedIndex) {
                                if (profiles.get(i).getName().equals(profileName)) {
                                    profilenameUnused = false;
                                }
                            }
                        }

                        // Whitespace-only text counts as blank, so it gets the no-name warning
                        // before the duplicate result is consulted.
                        if (org.apache.commons.lang3.StringUtils.isBlank(profileName)) {
                            new AlertDialog.Builder(SettingsUserProfiles.this)
                                    .setTitle(Localizer.translate("profile_list.warning.no_name.title"))
                                    .setMessage(Localizer.translate("profile_list.warning.no_name.message"))
                                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue processing
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else if (!profilenameUnused) {
                            new AlertDialog.Builder(SettingsUserProfiles.this)
                                    .setTitle(Localizer.translate("profile_list.error.rename.title"))
                                    .setMessage(Localizer.translate("profile_list.error.profile_exists"))
                                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue processing
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            progressDialog = ProgressDialog.show(SettingsUserProfiles.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
                            progressDialog.show();

                            // The local name is set before the request, so the row shows it once
                            // the adapter redraws.
                            cProfile profile = profiles.get(selectedIndex);
                            profile.setName(nameEdit.getText().toString());
                            // Sends every field of the profile with only the name changed, reusing
                            // its reference id so the server updates the existing profile.
                            new ProfileCreateUpdate().execute(appVariables, SettingsUserProfiles.this, profile.getMasterProfile(), profile.getReferenceID(), profile.getName(),
                                    profile.getPIN(), profile.getContentRatingReferenceID(), profile.getViewPinContent(), profile.getViewAdultContent(),
                                    profile.getPurchasingAllowed(), profile.getBlockedChannelsAllowed(), profile.getChangesAllowed());

                            // Makes profileCreateUpdateSuccess and showCreateUpdateError take the
                            // rename path for this request.
                            renaming = true;
                        }
                    } else {
                        // Create new profile, with the empty-name and duplicate-name checks of
                        // onCommandClicked
                        onCommandClicked(position, parent);
                    }
                }
            }
        });

        commandsCreateList.setFocusable(true);
        commandsCreateList.setFocusableInTouchMode(true);
    }

    /**
     * Because the row was already removed locally, refetching the server's list brings back a
     * profile whose delete failed.
     */
    private void showDeleteError() {
        // The row was removed before the answer: the server's list brings a refused delete back.
        new ProfilesGet().execute(appVariables, this);
        new AlertDialog.Builder(SettingsUserProfiles.this)
                .setTitle(Localizer.translate("profile_list.error.delete.title"))
                .setMessage(Localizer.translate("profile_list.error.delete.message"))
                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // continue processing
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The title and message depend on the renaming flag at the time the answer arrives.
     */
    private void showCreateUpdateError() {
        String header = "";
        String body = "";
        if (renaming) {
            header = Localizer.translate("profile_list.error.rename.title");
            body = Localizer.translate("profile_list.error.rename.message");
        }
        else {
            header = Localizer.translate("profile_list.error.create.title");
            body = Localizer.translate("profile_list.error.create.message");
        }

        new AlertDialog.Builder(SettingsUserProfiles.this)
                .setTitle(header)
                .setMessage(body)
                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // continue processing
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Chooses a branch by the id of v, which is the command ListView passed in by a CommandAdapter
     * row or by the create-list listener; a view with any other id is ignored.
     */
    public void onCommandClicked(int position, View v) {
        if (v.getId() == commandsEditList.getId()) {
            // Same four commands as the edit-list listener in initViews, with the same position
            // order and the same need for a selected row.
            cProfile profile =  profiles.get(selectedIndex);
            switch (position) {
                case 0:
                    // Edit the current profile either using the master or the common edit screen
                    if (profile.getMasterProfile()) {
                        Intent commandIntent = new Intent(SettingsUserProfiles.this, SettingsProfileMasterControl.class);
                        commandIntent.putExtra("UserProfile", profile);
                        startActivityForResult(commandIntent, 0);
                    } else {
                        Intent commandIntent = new Intent(SettingsUserProfiles.this, SettingsProfileEdit.class);
                        commandIntent.putExtra("UserProfile", profile);
                        commandIntent.putExtra("cameFrom", 2);
                        startActivityForResult(commandIntent, 0);
                    }
                    break;

                case 1:
                    // Make the selected item's name editable
                    renaming = true;
                    commandsVisible = true;
                    profileList.setVisibility(View.INVISIBLE);
                    commandsEditList.setVisibility(View.INVISIBLE);
                    commandsCreateList.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.VISIBLE);
                    nameEdit.setText(profile.getName());
                    nameEdit.setSelection(profile.getName().length());
                    nameEdit.setFocusableInTouchMode(true);
                    nameEdit.requestFocus();

                    try {
                        // open keyboard
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // Allow editing just enough to affect the PIN code
                    Intent commandIntent = new Intent(SettingsUserProfiles.this, SettingsPin.class);
                    commandIntent.putExtra("UserProfile", profile);
                    commandIntent.putExtra("cameFrom", 0);
                    startActivityForResult(commandIntent, 0);
                    break;

                case 3:
                    // Can't delete the master profile
                    if (profile.getMasterProfile()) {
                        new AlertDialog.Builder(SettingsUserProfiles.this)
                                .setTitle(Localizer.translate("profile_list.warning.delete_not_possible.title"))
                                .setMessage(Localizer.translate("profile_list.warning.delete_not_possible.message"))
                                .setCancelable(false)
                                .setPositiveButton(Localizer.translate("common.button.ok"),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue processing
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    else {
                        new AlertDialog.Builder(SettingsUserProfiles.this)
                                .setTitle(Localizer.translate("profile_list.warning.delete_list.title"))
                                .setMessage(Localizer.translate("profile_list.warning.delete_list.message"))
                                .setCancelable(false)
                                .setPositiveButton(Localizer.translate("common.button.ok"),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Common prompt
                                        progressDialog = ProgressDialog.show(SettingsUserProfiles.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
                                        progressDialog.show();

                                        profiles.remove(selectedIndex);
                                        selectedIndex = -1;
                                        commandsVisible = false;
                                        commandsEditList.setVisibility(View.INVISIBLE);
                                        ((BaseAdapter) profileList.getAdapter()).notifyDataSetChanged();
                                        new ProfileDelete().execute(appVariables, SettingsUserProfiles.this, profile.getReferenceID());

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(Localizer.translate("common.button.cancel"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                    break;
            }
        }
        else if (v.getId() == commandsCreateList.getId()) {
            if (position == 0) {
                // A selection renames; no selection (-1) creates.
                if (-1 < selectedIndex) {
                    // Update profile name
                    String profileName = nameEdit.getText().toString().trim();
                    // Stops at the first other profile with the same trimmed name; the renamed
                    // profile itself is skipped.
                    Boolean profilenameUnused = true;
                    for (int i = 0; i < profiles.size(); i++) {
                        if (i != selectedIndex) {
                            if (profiles.get(i).getName().equals(profileName)) {
                                profilenameUnused = false;
                                break;
                            }
                        }
                    }

                    if (org.apache.commons.lang3.StringUtils.isBlank(profileName)) {
                        // Hides the keyboard so that it does not cover the warning dialog.
                        InputMethodManager imm1 = (InputMethodManager) appVariables.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        new AlertDialog.Builder(SettingsUserProfiles.this)
                                .setTitle(Localizer.translate("profile_list.warning.no_name.title"))
                                .setMessage(Localizer.translate("profile_list.warning.no_name.message"))
                                .setPositiveButton(Localizer.translate("common.button.ok"),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue processing
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (!profilenameUnused) {
                        new AlertDialog.Builder(SettingsUserProfiles.this)
                                .setTitle(Localizer.translate("profile_list.error.rename.title"))
                                .setMessage(Localizer.translate("profile_list.error.profile_exists"))
                                .setPositiveButton(Localizer.translate("common.button.ok"),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue processing
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        progressDialog = ProgressDialog.show(SettingsUserProfiles.this,Localizer.translate("login.prcessingDialog.title"),Localizer.translate("login.prcessingDialog.message"),true);
                        progressDialog.show();

                        cProfile profile = profiles.get(selectedIndex);
                        profile.setName(nameEdit.getText().toString());
                        new ProfileCreateUpdate().execute(appVariables, SettingsUserProfiles.this, profile.getMasterProfile(),profile.getReferenceID(), profile.getName(),
                                        profile.getPIN(), profile.getContentRatingReferenceID(), profile.getViewPinContent(), profile.getViewAdultContent(),
                                        profile.getPurchasingAllowed(), profile.getBlockedChannelsAllowed(),profile.getChangesAllowed());

                        renaming = true;
                    }
                } else {
                    // Create a new profile if the name is set and unused
                    String profileName = nameEdit.getText().toString().trim();
                    // A new profile is checked against every existing name, with no exclusion.
                    Boolean profilenameUnused = true;
                    for (int i = 0; i < profiles.size(); i++) {
                        if (profiles.get(i).getName().equals(profileName)) {
                            profilenameUnused = false;
                            break;
                        }
                    }

                    if (org.apache.commons.lang3.StringUtils.isBlank(profileName)) {
                        InputMethodManager imm1 = (InputMethodManager) appVariables.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // An empty name when creating shows the same no-name warning as a rename.
                        new AlertDialog.Builder(SettingsUserProfiles.this)
                                .setTitle(Localizer.translate("profile_list.warning.no_name.title"))
                                .setMessage(Localizer.translate("profile_list.warning.no_name.message"))
                                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue processing
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (!profilenameUnused) {
                        new AlertDialog.Builder(SettingsUserProfiles.this)
                                .setTitle(Localizer.translate("profile_list.error.rename.title"))
                                .setMessage(Localizer.translate("profile_list.error.profile_exists"))
                                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue processing
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        // Create new profile
                        progressDialog = ProgressDialog.show(SettingsUserProfiles.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
                        progressDialog.show();

                        // Uses the first content rating, so AppState must hold at least one.
                        cContentRating contentRating = AppState.getInstance().getContentRatings().get(0);
                        // An empty reference id and no master flag ask the server to create a
                        // profile; the new id comes back in profileCreateUpdateSuccess, which
                        // builds the local row with the same defaults.
                        new ProfileCreateUpdate().execute(appVariables, SettingsUserProfiles.this, false, "", nameEdit.getText().toString(),
                                "1234", contentRating.getReferenceID(), true, true, true, true, true);
                    }
                }
            } else if (position == 1) {
                // Hide keyboard and cancel
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Cancel only hides the keyboard; the shared steps below close the editor.
                imm1.hideSoftInputFromWindow(nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // These steps also run after the warnings, so a rejected name closes the editor as
            // well. Focus returns to the edit commands after a rename and to the profile list
            // after a create.
            profileList.setVisibility(View.VISIBLE);
            if (commandsVisible) {
                commandsEditList.setVisibility(View.VISIBLE);
                commandsEditList.requestFocus();
            }
            else {
                profileList.requestFocus();
            }
            commandsCreateList.setVisibility(View.INVISIBLE);
            nameEdit.setVisibility(View.INVISIBLE);
        }
    }


   /******************************************************************************/
    /************* Custom adapters            *************************************/
    /******************************************************************************/
    private class CommandAdapter extends ArrayAdapter<String> {
        /**
         * Keeps the command strings so that getView can read them by position.
         */
        private ArrayList<String> items;

        CommandAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row otherwise.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_favourite_command_list, null);
            }

            // Labels are shown upper-cased in the default locale.
            String o = items.get(position);
            if (o != null) {
                // Set common name
                TextView name = (TextView)v.findViewById(R.id.txtFavouriteCommandListName);
                name.setTypeface(AppState.getPrimaryFont());
                name.setText(o.toUpperCase(Locale.getDefault()));


                LinearLayout linearRow = (LinearLayout)v.findViewById(R.id.llRowFavouriteCommandList);
                // The row click passes the parent ListView to onCommandClicked, whose id tells the
                // edit and create command lists apart.
                linearRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCommandClicked(position, parent);
                    }
                });
            }

            return v;
        }
    }

    /**
     * Draws profile rows and also positions the edit command list beside the selected row.
     */
    private class ProfileAdapter extends ArrayAdapter<cProfile> {
        private ArrayList<cProfile> profiles;

        ProfileAdapter(Context context, int textViewResourceId, ArrayList<cProfile> profiles) {
            super(context, textViewResourceId, profiles);
            this.profiles = profiles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_settings_profile, null);
            }

            // Reads from the same list object as the activity, so removals there change which
            // profile each position shows.
            cProfile o = profiles.get(position);

            // Set common name
            TextView name = (TextView)v.findViewById(R.id.txtFavouriteChannelListName);
            name.setTypeface(AppState.getPrimaryFont());
            name.setText(o.getName());

            // Highlight current choice
            if (selectedIndex > -1 && position == selectedIndex) {
                // The selected row is highlighted with the brand color, and its recorded
                // coordinates decide the command-list padding.
                v.setBackgroundResource(R.color.brand_color);

                // Align the command list with the selected row
                int listViewHeight =  commandsEditList.getHeight() - commandsEditList.getPaddingTop();
                int wrapperBottom = commandWrapper.getBottom();
                int wrapperTop = commandWrapper.getTop();

                if (selectedTop + listViewHeight < wrapperBottom && !paddingApplied) {
                    commandsEditList.setPadding(0, selectedTop, 0, 0);
                    paddingApplied = true;
                } else if (selectedBottom - listViewHeight > wrapperTop && !paddingApplied) {
                    commandsEditList.setPadding(0, selectedBottom - listViewHeight, 0, 0);
                    paddingApplied = true;
                } else if (!paddingApplied) {
                    commandsEditList.setPadding(0, 0, 0, 0);
                    paddingApplied = true;
                }
            }
            else {
                // Every other row gets a black background, which also resets recycled views that
                // were highlighted before.
                v.setBackgroundColor(Color.BLACK);
            }

            return v;
        }
    }


    /******************************************************************************/
    /************* Header active classes    ***************************************/
    /******************************************************************************/
    class ClockTicker implements Runnable {
        /**
         * Updates the header clock once per run and posts itself again, giving a one-second tick
         * until onPause clears the handler.
         */
        @Override
        public void run() {
            // Update the time to reflect the server time
            header.setCurrentDateTimeAccordingToServerTime();

            // A new Handler is stored on every run, so the field always holds the one with the
            // pending post that onPause has to remove.
            handler = new Handler();
            handler.postDelayed(this,1000);
        }
    }
}
