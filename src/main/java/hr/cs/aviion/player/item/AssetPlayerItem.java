package hr.cs.aviion.player.item;

/**
 * An on-demand item: an asset or an EPG programme (startOver, historicEPG, nPVR).
 */
public class AssetPlayerItem extends PlayerItem {
}
