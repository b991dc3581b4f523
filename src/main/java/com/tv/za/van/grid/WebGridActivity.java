/*
 * Builds a scrollable EPG grid in code from the channels the application already holds. onCreate
 * finds the time span of all programmes, adds one label per hour of it, then one row per channel
 * with programme cells sized by their minutes. Tapping a programme goes through the channel PIN
 * check; details open either at once or through onPinVerified, and onPinResult explains a refusal.
 * Autocomplete results reach the search bar through the ISearchByQueryAutoComplete callbacks.
 */
package com.tv.za.van.grid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;
import com.tv.za.van.vip.Home;
import com.tv.za.van.vip.PinControlFragment;
import com.tv.za.van.vip.RecordingsDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * EPG grid opened from Home: one row per TV channel with its programmes laid out over time, from
 * the channels and EPG already loaded. Choosing a programme opens its details behind the channel
 * PIN.
 */
public class WebGridActivity extends BaseActivity implements ISearchByQueryAutoComplete,
        PinControlFragment.PinResultListener {

    // grid scale: width of one minute and of the channel column, in dp
    private static final int MINUTE_WIDTH = 4;
    /**
     * In dp like MINUTE_WIDTH: 140 dp is the channel name column and 56 dp the height of every
     * row.
     */
    private static final int CHANNEL_WIDTH = 140;
    private static final int ROW_HEIGHT = 56;

    /**
     * Screen density, set first in onCreate; every cell size below is dp times this value.
     */
    private float density;
    private Header header = null;
    private SearchBar searchBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;

        ArrayList<cChannel> channels = appVariables.getTvChannels();
        if (channels == null)
            channels = new ArrayList<cChannel>();

        // The grid starts at the full hour before the earliest programme and ends with the latest
        Date gridStart = null;
        Date gridEnd = null;
        // Each channel contributes the start of its first programme and the end of its last, so
        // its list is read as ordered by time; channels without EPG are skipped.
        for (cChannel channel : channels) {
            if (channel.getEpgList() != null && !channel.getEpgList().isEmpty()) {
                Date start = channel.getEpgList().get(0).getTimeStart();
                Date end = channel.getEpgList().get(channel.getEpgList().size() - 1).getTimeEnd();
                if (gridStart == null || start.before(gridStart))
                    gridStart = start;
                if (gridEnd == null || end.after(gridEnd))
                    gridEnd = end;
            }
        }
        // With no EPG anywhere the grid spans just the shifted current time: at 14:25 it starts at
        // 14:00 and the time line gets a single 14:00 cell.
        if (gridStart == null)
            gridStart = gridEnd = AccountStatus.getInstance().getShiftedTime();
        // Rounds the start down to the full hour, e.g. 18:47:30 becomes 18:00:00; cal then serves
        // as the running hour of the time line, so it must not be reset in between.
        Calendar cal = Calendar.getInstance();
        cal.setTime(gridStart);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        gridStart = cal.getTime();

        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundColor(Color.BLACK);

        // time line: one cell per hour up to the end of the latest programme
        LinearLayout timeRow = new LinearLayout(this);
        // A blank cell as wide as the channel column keeps the first hour label above the first
        // programme minute.
        timeRow.addView(cell("", CHANNEL_WIDTH * density));
        // From 18:00 to a last end of 20:30 this adds 18:00, 19:00 and 20:00, each 240 dp wide.
        while (cal.getTime().before(gridEnd)) {
            timeRow.addView(cell(DisplayHelpers.formatTime(cal.getTime()), 60 * MINUTE_WIDTH * density));
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        grid.addView(timeRow);

        if (channels.isEmpty())
            grid.addView(cell(Localizer.translate("common.no_content"), CHANNEL_WIDTH * density));

        for (final cChannel channel : channels) {
            LinearLayout row = new LinearLayout(this);
            row.addView(cell(channel.getName(), CHANNEL_WIDTH * density));
            // rowTime is the time the row's cells have reached so far, starting at the grid start
            // so the first gap is measured from there.
            Date rowTime = gridStart;
            if (channel.getEpgList() != null) {
                for (final cEmission emission : channel.getEpgList()) {
                    // Programmes ending at or before the reached time are skipped, so overlaps
                    // never push cells out of line with the hour labels.
                    if (!emission.getTimeEnd().after(rowTime))
                        continue;
                    // A programme that began before the reached time is clipped to it: after one
                    // ending 19:00, a programme from 18:50 to 19:30 gets a 30-minute, 120 dp cell,
                    // though its label still shows 18:50.
                    Date start = emission.getTimeStart().after(rowTime) ? emission.getTimeStart() : rowTime;
                    // a gap before the programme stays empty
                    if (start.after(rowTime))
                        row.addView(cell("", minutes(rowTime, start) * MINUTE_WIDTH * density));
                    TextView programme = cell(DisplayHelpers.formatTime(emission.getTimeStart()) + " " + emission.getTitle(), minutes(start, emission.getTimeEnd()) * MINUTE_WIDTH * density);
                    programme.setBackgroundColor(0xFF333333);
                    programme.setFocusable(true);
                    programme.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("epg", emission);
                            // When no PIN is needed showPinForChannel returns false and details
                            // open at once; otherwise onPinVerified reads the programme back from
                            // this map under "epg". The PIN screen is placed in rootLayout.
                            if (!PinControlFragment.showPinForChannel(channel, params, R.id.rootLayout, getFragmentManager(), WebGridActivity.this, appVariables)) {
                                openDetails(emission);
                            }
                        }
                    });
                    row.addView(programme);
                    rowTime = emission.getTimeEnd();
                }
            }
            grid.addView(row);
        }

        // A horizontal scroll view inside a vertical one lets the grid scroll along time and
        // across channels.
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.addView(grid);
        ScrollView vertical = new ScrollView(this);
        vertical.addView(horizontal);
        // The layout must be set before rootLayout can be found; the same container also hosts the
        // PIN screen.
        setContentView(R.layout.epg_grid);
        ((ViewGroup) findViewById(R.id.rootLayout)).addView(vertical);

        header = (Header) findViewById(R.id.header);
        header.initHeaderEpgGrid();
        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.initSearchBar();

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WebGridActivity.this, Home.class));
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.toggleSearchBar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (searchBar != null) {
            searchBar = new SearchBar(this);
            searchBar = (SearchBar) findViewById(R.id.searchbar);
        }
    }

    /**
     * "EpgGrid" tells the details screen which screen opened it.
     */
    private void openDetails(cEmission emission) {
        Intent details = new Intent(this, RecordingsDetails.class);
        details.putExtra("cEmission", emission);
        details.putExtra("callerActivity", "EpgGrid");
        startActivityForResult(details, 0);
    }

    @Override
    public void onPinVerified(HashMap<String, Object> parameters) {
        openDetails((cEmission) parameters.get("epg"));
    }

    /**
     * Any code other than the no-rights one is reported as a wrong PIN; the dialog cannot be
     * cancelled, only closed with OK.
     */
    @Override
    public void onPinResult(HashMap<String, Object> parameters, int code) {
        String title = Localizer.translate("pin.error.wrong_pin.title");
        String message = Localizer.translate("pin.error.wrong_pin.message");
        if (R.id.profilePinNoRigths == code) {
            title = Localizer.translate("pin.warning.no_rights.title");
            message = Localizer.translate("pin.warning.no_rights.message");
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> results) {
        searchBar.updateSuggestions(results);
    }

    @Override
    public void searchByQueryAutoCompleteNoResults() {
        searchBar.clearSuggestions();
    }

    @Override
    public void searchByQueryAutoCompleteError() {
    }

    /**
     * Whole minutes between two times, truncated: 90 seconds count as 1.
     */
    private long minutes(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 60000;
    }

    /**
     * width is already in pixels: for 140 dp at density 2 the view is 279 px plus the 1 px margin.
     * Rows are 112 px with a 1 px gap below, and the padding is 8 raw pixels.
     */
    private TextView cell(String text, float width) {
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setTextColor(Color.WHITE);
        cell.setTypeface(AppState.getPrimaryFont());
        cell.setSingleLine(true);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(8, 0, 8, 0);
        // the 1 px margin is part of the width, so cells stay under the time labels
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width - 1, (int) (ROW_HEIGHT * density));
        params.setMargins(0, 0, 1, 1);
        cell.setLayoutParams(params);
        return cell;
    }
}
