/*
 * Fills list rows for channels from the given layout, showing the channel icon, name and number,
 * and highlighting the row whose reference ID matches the currently playing channel stored in
 * AppState. Rows are recycled: a ViewHolder built when a row is first inflated is kept in the
 * row's tag, and later calls reuse it.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.koushikdutta.ion.Ion;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter<cChannel> {
    private int layoutResId;
    private Context context;

    public ChannelAdapter(Context context, int layoutResourceId, List<cChannel> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        cChannel channel = getItem(position);

        if(channel == null) return null;

        ViewHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(layoutResId, null);

            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Cleared first because a recycled row may still carry the highlight from the channel it
        // showed before.
        holder.indicatorView.setBackgroundDrawable(null);

        // The AppState attribute is read under a key taken from a string resource and cast to
        // String; null means nothing is playing, so no row is highlighted.
        String currentPlayingRef = ((String)AppState.getInstance()
                .getAttribute(context.getResources().getString(R.string.currentChannelPlayingRef)));
        if (currentPlayingRef != null && currentPlayingRef.equals(channel.getReferenceID())) {
            holder.indicatorView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.epg_active_ch_info_bg));
        }

        // Ion loads the icon asynchronously into the recycled ImageView.
        Ion.with(holder.iconView).load(channel.getIcon());
        holder.titleView.setText(channel.getName());
        holder.numberView.setText(DisplayHelpers.padTwoDigits(channel.getChannelNumber()));

        return row;
    }

    /**
     * Looks up the row's child views once at inflation so recycled rows skip findViewById; the
     * fonts are set here too, since they do not change per channel.
     */
    private class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView numberView;
        public RelativeLayout indicatorView;

        public ViewHolder(View view) {
            iconView = (ImageView)view.findViewById(R.id.imgRadioChannelIcon);
            titleView = (TextView)view.findViewById(R.id.txtChannelTitle);
            titleView.setTypeface(AppState.getPrimaryFont());
            numberView = (TextView)view.findViewById(R.id.txtChannelNbr);
            numberView.setTypeface(AppState.getPrimaryFont());
            indicatorView = (RelativeLayout)view.findViewById(R.id.llActiveChannelIndicator);
        }
    }
}
