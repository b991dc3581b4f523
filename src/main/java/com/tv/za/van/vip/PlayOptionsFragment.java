/*
 * Shows a popup offering Continue, Play from beginning and Cancel, with Localizer texts and the
 * app's primary font. Each button, and a tap on the backdrop outside the dialog box, first closes
 * the fragment and then calls one method on the listener passed to setListener. Any exception from
 * that call is swallowed, including the NullPointerException raised when no listener was set, so
 * the popup still closes. Button backgrounds depend on AppState's content flag.
 */
package com.tv.za.van.vip;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.AppState;
import app.ui.Localizer;

import com.valbenor.android.vip.R;

public class PlayOptionsFragment extends Fragment
{

    private LinearLayout layout = null;
    private Button continueButton = null;
    private Button playFromBeginningButton = null;
    private Button cancelButton = null;

    /**
     * Stays null until setListener is called; a click before that still closes the popup, but no
     * callback is made.
     */
    private PlayOptionsListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final AppGlobalVariables appGlobals = (AppGlobalVariables) getActivity().getApplication();

        View view = inflater.inflate(R.layout.play_options_popup, container, false);
        // The root view fills the area behind the dialog box, so a tap outside the box counts as
        // Cancel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before the callback removes the popup even if the listener throws.
                close();
                try
                {
                    listener.onCancel();
                }
                catch (Exception ex)
                {
                }
            }
        });

        layout = (LinearLayout) view.findViewById(R.id.dialogLayout);
        // The empty handler consumes taps inside the dialog box, so they do not fall through to
        // the root's cancel handler.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        continueButton = (Button) view.findViewById(R.id.btnContinue);
        playFromBeginningButton = (Button) view.findViewById(R.id.btnPlayFromBegining);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);

        continueButton.setTypeface(AppState.getPrimaryFont());
        playFromBeginningButton.setTypeface(AppState.getPrimaryFont());
        cancelButton.setTypeface(AppState.getPrimaryFont());

        // Labels come from translation keys rather than from the layout, so they follow the
        // current app language.
        continueButton.setText(Localizer.translate("play_popup.continue"));
        playFromBeginningButton.setText(Localizer.translate("play_popup.play_from_begining"));
        cancelButton.setText(Localizer.translate("play_popup.cancel"));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                try
                {
                    listener.onContinue();
                }
                catch (Exception ex)
                {
                }
            }
        });

        playFromBeginningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                try
                {
                    listener.onPlayFromBeginning();
                }
                catch (Exception ex)
                {
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                try
                {
                    listener.onCancel();
                }
                catch (Exception ex)
                {
                }
            }
        });

        // bordered buttons for content flag 19, transparent otherwise
        if (AppState.getInstance().getContentFlag() == 19)
        {
            playFromBeginningButton.setBackgroundResource(R.drawable.selector_border);
            continueButton.setBackgroundResource(R.drawable.selector_border);
            cancelButton.setBackgroundResource(R.drawable.selector_border);
        }
        else
        {
            playFromBeginningButton.setBackgroundResource(R.color.transparent);
            continueButton.setBackgroundResource(R.color.transparent);
            cancelButton.setBackgroundResource(R.color.transparent);
        }

        // Gives Continue the initial focus, so key navigation starts on it.
        continueButton.requestFocus();

        return view;
    }

    public void setListener(PlayOptionsListener listener)
    {
        this.listener = listener;
    }

    /**
     * Pops the top back stack entry and also removes this fragment in a new transaction, so the
     * popup goes away whether or not it was added with a back stack entry.
     */
    public void close()
    {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * Each click handler above calls exactly one of these, after close() has run.
     */
    public interface PlayOptionsListener
    {
        void onContinue();
        void onPlayFromBeginning();
        void onCancel();
    }
}
