/*
 * Turns catalogue assets, channels and programme records into player items, copying the reference,
 * title, bookmark and stream URL and picking a type string from the record's flags. Each static
 * method builds a new item. Only the programme path reads shared state, which is the account's
 * shifted time.
 */
package com.tv.za.van.customClasses;

import app.playback.AccountStatus;

import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;

import hr.cs.aviion.player.item.AssetPlayerItem;
import hr.cs.aviion.player.item.LivePlayerItem;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PlayerItemFactory {

    public static AssetPlayerItem fromAsset(cAsset asset) {
        AssetPlayerItem playerItem = new AssetPlayerItem();
        // Only a flag that is exactly TRUE swaps in the trailer reference; null keeps the main
        // one.
        String serviceContractReferenceID = asset.getReferenceID();
        if (Boolean.TRUE.equals(asset.getTrailer())) {
            serviceContractReferenceID = asset.getTrailerReferenceID();
        }
        playerItem.setReferenceId(serviceContractReferenceID);
        playerItem.setTitle(asset.getTitle());
        playerItem.setStartPosition(asset.getBookmark());
        playerItem.setUrl(asset.getFileName());
        // SVOD is tested first, so an asset flagged both SVOD and trailer is typed "SVOD" but
        // still keeps the trailer reference.
        if (Boolean.TRUE.equals(asset.getIsSVOD())) {
            playerItem.setType("SVOD");
        } else if (Boolean.TRUE.equals(asset.getTrailer())) {
            playerItem.setType("vodTrailer");
        } else {
            playerItem.setType("TVOD");
        }
        return playerItem;
    }
    public static LivePlayerItem fromChannel(cChannel channel) {
        LivePlayerItem playerItem = new LivePlayerItem();
        playerItem.setReferenceId(channel.getReferenceID());
        playerItem.setTitle(channel.getName());
        playerItem.setUrl(channel.getStreamingURL());
        // A null radio flag counts as false and yields "live".
        playerItem.setType(Boolean.TRUE.equals(channel.getRadio()) ? "radio" : "live");
        return playerItem;
    }


    public static AssetPlayerItem fromEmission(cEmission emission) {
        AssetPlayerItem playerItem = new AssetPlayerItem();
        playerItem.setReferenceId(emission.getReferenceID());
        // For example, channel "abc" and title "News" give "ABC / News".
        playerItem.setTitle(String.format("%s / %s", emission.getChannelName().toUpperCase(Locale.getDefault()), emission.getTitle()));
        // Indicator 2 wins; historic applies only to a programme that ended before the account's
        // shifted time; everything else is "startOver".
        if (emission.getNPVRIndicator() == 2) {
            playerItem.setType("nPVR");
        } else if (Boolean.TRUE.equals(emission.getHistoricEPG()) && emission.getTimeEnd().before(AccountStatus.getInstance().getShiftedTime())) {
            playerItem.setType("historicEPG");
        } else {
            playerItem.setType("startOver");
        }
        playerItem.setStartPosition(emission.getBookmark());
        // Must run after the type is chosen: only "startOver" takes the start-over file name.
        Boolean isActiveAsset = StringUtils.equals(playerItem.getType(), "startOver");
        playerItem.setUrl(isActiveAsset ? emission.getFileNameStartOver() : emission.getFileName());
        return playerItem;
    }


}
