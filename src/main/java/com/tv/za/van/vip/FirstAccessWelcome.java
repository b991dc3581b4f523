/*
 * Shows the first-access welcome screen. It inflates the layout, gives the title, message and
 * proceed button the primary font and localized text, and colours the title with the brand colour.
 * The proceed button replaces this screen with the name-setup screen.
 */
package com.tv.za.van.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;

public class FirstAccessWelcome extends BaseActivity{

    TextView titleView = null;
    TextView messageView = null;

    Button  proceedButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_access_welcome);

        //init ui elements
        titleView = (TextView) findViewById(R.id.txtWellcomeTitle);
        // Only the title gets the brand colour; the message and button keep whatever colour the
        // layout gives them.
        titleView.setTextColor(appVariables.getResources().getColor(R.color.brand_color));
        messageView = (TextView) findViewById(R.id.txtWellcomeMessage);
        proceedButton = (Button) findViewById(R.id.btnProceed);

        //set custom font for all elements
        titleView.setTypeface(AppState.getPrimaryFont());
        messageView.setTypeface(AppState.getPrimaryFont());
        proceedButton.setTypeface(AppState.getPrimaryFont());

        //set texts
        titleView.setText(Localizer.translate("first_access.welcome.title"));
        messageView.setText(Localizer.translate("first_access.welcome.message"));
        proceedButton.setText(Localizer.translate("first_access.welcome.btn_next"));

        //add click listener
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The proceed button is the only way out of this screen, because back presses are
                // swallowed below.
                Intent intent = new Intent(FirstAccessWelcome.this,FirstAccessSetName.class);
                FirstAccessWelcome.this.startActivity(intent);
                // Finishing after starting the next screen takes this one off the task, so backing
                // out of the name screen does not return here.
                FirstAccessWelcome.this.finish();
            }
        });
        // Called last, after every view has its typeface and text.
        DisplayHelpers.adjustLayoutScale(this);
    }
    /**
     * An empty override swallows the back key, so the user cannot leave the welcome step without
     * pressing proceed.
     */
    @Override
    public void onBackPressed() {
        //disable back press
    }
}
