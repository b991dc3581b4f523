package hr.cs.aviion.player.item;

/**
 * A live TV or radio channel.
 */
public class LivePlayerItem extends PlayerItem {
}
