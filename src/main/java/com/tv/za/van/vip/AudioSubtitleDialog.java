/*
 * Shows a dialog with two optional lists, one of audio tracks and one of subtitle tracks. When a
 * track is tapped, the dialog reports it to the registered listener and then closes. The caller
 * fills the track lists and the selected subtitle track through the setters before the view is
 * built, because createContentView reads them once and puts a localized "subtitles off" entry at
 * the front of the subtitle list. Each list is made visible only when it has more than one entry.
 * Each adapter highlights the rows whose language matches the selected track.
 */
package com.tv.za.van.vip;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.databinding.layout.AbstractAudioSubtitleBinding;
import app.databinding.layout.AbstractTextBinding;
import app.ui.AppState;
import app.ui.Localizer;

import com.valbenor.android.vip.R;

import hr.cs.aviion.player.track.PlayerAudioTrack;
import hr.cs.aviion.player.track.PlayerSubtitleTrack;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AudioSubtitleDialog extends DialogFragment {

    /**
     * Filled by setAudioTracks, which copies the caller's elements into this list. The audio
     * adapter and the click handler share this same list object, so a click position indexes
     * straight into it.
     */
    private ArrayList<PlayerAudioTrack> audioTracks = new ArrayList<>();
    /**
     * After createContentView runs, index 0 holds the off entry, so positions from the subtitle
     * list view map one to one onto this list.
     */
    private ArrayList<PlayerSubtitleTrack> subtitleTracks = new ArrayList<>();
    /**
     * Set by the caller or left null. createContentView replaces null with the off entry so the
     * adapter has a track to compare against.
     */
    private PlayerSubtitleTrack selectedSubtitleTrack;
    /**
     * Read by the audio adapter to pick the highlighted row; while it is null no audio row is
     * highlighted.
     */
    private PlayerAudioTrack selectedAudioTrack;
    private OnTrackSelectedListener listener;

    /**
     * Receives the track from whichever list was tapped; the dialog dismisses itself right after
     * the call.
     */
    public interface OnTrackSelectedListener {
        void onAudioTrackSelected(PlayerAudioTrack audioTrack);
        void onSubtitleTrackSelected(PlayerSubtitleTrack playerSubtitleTrack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the MinWidth theme gives the window a minimum width.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window starts unfocusable and copies the activity's system UI visibility flags, so
        // the dialog opens with the same system bar state as the activity; focus is given back
        // once it is shown.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Clearing the flag does not by itself reach a window that is already attached;
                // updateViewLayout pushes the changed attributes so the lists can take focus and
                // key input.
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
            }
        });
        return  createContentView();
    }


    private View createContentView() {
        final AbstractAudioSubtitleBinding binding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.audio_subtitle_dialog, null, false);

        binding.audioTitle.setTypeface(AppState.getSecondaryFont());
        binding.subtitleTitle.setTypeface(AppState.getSecondaryFont());

        // Entry for turning subtitles off; only its label is set here.
        PlayerSubtitleTrack subOff = new PlayerSubtitleTrack();
        subOff.setLabel(Localizer.translate("player.languages.subtitles_off"));
        if (selectedSubtitleTrack == null)
            selectedSubtitleTrack = subOff;

        // Inserted at the front each time the view is built, in front of the caller's tracks that
        // were copied in.
        subtitleTracks.add(0, subOff);

        // A list with a single entry offers no choice, so a wrapper is made visible only when its
        // list has at least two items; for subtitles that means at least one real track besides
        // the off entry.
        if (!audioTracks.isEmpty() && audioTracks.size() > 1) {
            binding.audioListWrapper.setVisibility(View.VISIBLE);
            AudioTrackAdapter audioTrackAdapter = new AudioTrackAdapter(getActivity(), audioTracks);
            binding.audioList.setAdapter(audioTrackAdapter);
        }
        if (subtitleTracks != null && subtitleTracks.size() > 1) {
            binding.subtitleListWrapper.setVisibility(View.VISIBLE);
            SubtitleTrackAdapter subtitleTrackAdapter = new SubtitleTrackAdapter(getActivity(), subtitleTracks);
            binding.subtitleList.setAdapter(subtitleTrackAdapter);
        }

        // When both lists are shown, each is fixed to 300dp. Adding 0.5 before truncating rounds
        // to the nearest pixel, e.g. density 2.0 gives (int)(600 + 0.5) = 600 px.
        if (binding.audioListWrapper.getVisibility() == View.VISIBLE && binding.subtitleListWrapper.getVisibility() == View.VISIBLE) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // 300dp converted to pixels
            int px = (int) ((300f * displaymetrics.density) + .5);
            binding.audioListWrapper.getLayoutParams().width = px;
            binding.subtitleListWrapper.getLayoutParams().width = px;
        }

        binding.audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes audioTracks directly because the adapter wraps this
                    // same list.
                    listener.onAudioTrackSelected(audioTracks.get(position));
                }
                // Dismisses after every tap, even when no listener is set.
                dismiss();
            }
        });

        binding.subtitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Position 0 passes the off entry, which the listener receives like any other
                    // track.
                    listener.onSubtitleTrackSelected(subtitleTracks.get(position));
                }
                dismiss();
            }
        });

        return binding.getRoot();
    }

    /**
     * Each row shows the translated name of its track's language. Rows are matched to the
     * selection by language alone, so every track with the selected language is highlighted.
     */
    private class AudioTrackAdapter extends ArrayAdapter<PlayerAudioTrack> {
        private ArrayList<PlayerAudioTrack> tracks;

        AudioTrackAdapter(Context context, ArrayList<PlayerAudioTrack> tracks) {
            super(context, 0, tracks);
            this.tracks = tracks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AbstractTextBinding binding;
            View view;
            // Rows are recycled: the binding is kept in the view's tag, so a reused view skips
            // inflation and font setup.
            if (convertView == null) {
                binding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.audio_list_item, parent, false);
                binding.nameView.setTypeface(AppState.getPrimaryFont());
                view = binding.getRoot();
                view.setTag(binding);
            } else {
                view = convertView;
                binding = (AbstractTextBinding) view.getTag();
            }

            String name;
            String language = tracks.get(position).getLanguage();
            // The three-letter code forms the translation key, e.g. "eng" gives
            // "languages.threeletteriso.eng"; the translated text is capitalized before display.
            name = Localizer.translate(String.format(Locale.getDefault(), "languages.threeletteriso.%s",language));
            binding.nameView.setText(StringUtils.capitalize(name));

            if (selectedAudioTrack != null && StringUtils.equals(tracks.get(position).getLanguage(), selectedAudioTrack.getLanguage())) {
                binding.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_color));
            } else {
                binding.nameView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }

            return view;
        }
    }

    /**
     * Uses the same row layout as the audio list, but a track with a null or empty language falls
     * back to its label, which is the only text set on the off entry.
     */
    private class SubtitleTrackAdapter extends ArrayAdapter<PlayerSubtitleTrack> {
        private ArrayList<PlayerSubtitleTrack> tracks;

        SubtitleTrackAdapter(Context context, ArrayList<PlayerSubtitleTrack> tracks) {
            super(context, 0, tracks);
            this.tracks = tracks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AbstractTextBinding binding;
            View view;
            if (convertView == null) {
                binding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.audio_list_item, parent, false);
                binding.nameView.setTypeface(AppState.getPrimaryFont());
                view = binding.getRoot();
                view.setTag(binding);
            } else {
                binding = (AbstractTextBinding) convertView.getTag();
                view = convertView;
            }

            String name;
            String language = tracks.get(position).getLanguage();

            if (StringUtils.isNotEmpty(language)) {
                String languageName = Localizer.translate(String.format(Locale.getDefault(), "languages.threeletteriso.%s", language));
                name = languageName;
            } else {
                name = tracks.get(position).getLabel();
            }
            binding.nameView.setText(StringUtils.capitalize(name));

            // A row is highlighted when nothing is selected and the row has no language, or when
            // its language equals the selected track's; TextUtils.equals also treats two null
            // languages as equal.
            if ((selectedSubtitleTrack == null && TextUtils.isEmpty(tracks.get(position).getLanguage())) ||
                    selectedSubtitleTrack != null && TextUtils.equals(tracks.get(position).getLanguage(), selectedSubtitleTrack.getLanguage())) {
                binding.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_color));
            } else {
                binding.nameView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }

            return view;
        }
    }

    public void setTrackSelectionListener(OnTrackSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents but keeps the list object the adapters share. It must be called before
     * the view is built for the tracks to appear.
     */
    public void setSubtitleTracks(ArrayList<PlayerSubtitleTrack> subtitleTracks) {
        this.subtitleTracks.clear();
        this.subtitleTracks.addAll(subtitleTracks);
    }

    public void setAudioTracks(ArrayList<PlayerAudioTrack> audioTracks) {
        this.audioTracks.clear();
        this.audioTracks.addAll(audioTracks);
    }

    /**
     * A null value makes the off entry the selection when the view is built.
     */
    public void setSelectedSubtitleTrack(PlayerSubtitleTrack selectedSubtitleTrack) {
        this.selectedSubtitleTrack = selectedSubtitleTrack;
    }
}
