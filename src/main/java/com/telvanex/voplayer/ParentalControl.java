/*
 * Controls media playback on a Cast receiver through one static CastSession shared by every
 * instance, while each instance holds the content, DRM, cookie and header settings for its next
 * load. load resolves each setting from a primary field or its fallback and compares the result
 * with what the receiver already plays. If it differs, it builds a numbered track list and sends a
 * MediaInfo whose custom JSON carries the DRM and network data. The track methods read the
 * receiver's MediaStatus active ids and send a new id set through setActiveTracks. The static
 * playback helpers dereference castSession without a check, so a session must be set before they
 * run.
 */
package com.telvanex.voplayer;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.telvanex.drm.impl.DrmAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ParentalControl
{
  /**
   * Static, so seek, pause, load and the track queries all act on whichever session was stored
   * last, whatever instance calls them.
   */
  private static CastSession castSession;
  /**
   * isSessionActive reports true only when this flag is set and castSession is non-null.
   */
  private static boolean sessionReady;

  private boolean autoplay;
  private boolean enabled;
  private boolean loaded;

  private int mode;

  private SessionManager sessionManager;
  private SessionManagerListener sessionListener;

  private DrmAgent.EDrmType drmType;
  /**
   * Out-of-band subtitle tracks; load lists them before all other tracks, so they get ids 1 to
   * tracks.length.
   */
  private ExternalTrack[] tracks;
  /**
   * Each primary value here wins over its fallback in load: contentUrl over fallbackUrl,
   * licenseUrl over defaultLicenseUrl, protectionSystem over drmType, licenseData over customData.
   */
  private String contentUrl;
  private String customData;
  private String defaultLicenseUrl;
  private String fallbackUrl;
  private String licenseData;
  private String licenseUrl;
  private String protectionSystem;
  /**
   * cookies wins over parsedCookies and customHeaders over defaultHeaders; if both of a pair are
   * null, load leaves that key out of the custom data.
   */
  private String[] cookies;
  private String[] customHeaders;
  private String[] defaultHeaders;
  private String[] parsedCookies;

  private MediaMetadata metadata;

  /**
   * Collects the MediaTrack list and, apart from it, the ids to mark active, both in the order
   * they were added.
   */
  private final class TrackSelection
  {
    public void addTrackId(final long trackId)
    {
      trackIds.add(trackId);
    }

    public void addTrack(final MediaTrack mediaTrack)
    {
      tracks.add(mediaTrack);
    }

    /**
     * Unboxes the ids in insertion order so they can go to MediaLoadOptions.setActiveTrackIds.
     */
    public long[] toLongArray()
    {
      final long[] trackIdArray = new long[trackIds.size()];

      int idx = 0;

      for (Long trackId : trackIds)
      {
        trackIdArray[idx] = trackId;

        idx++;
      }

      return trackIdArray;
    }

    public List getTracks()
    {
      return this.tracks;
    }

    private List<MediaTrack> tracks;
    private List<Long> trackIds;

    private TrackSelection()
    {
      this.tracks = new ArrayList<>();
      this.trackIds = new ArrayList<>();
    }
  }

  /**
   * Returns the id of the receiver's track with the given type and exact name, or 0 when none
   * matches, when the type is neither audio nor text, or when any part of the session chain is
   * null; 0 is free to mean none because built ids start at 1.
   */
  private static long findTrackIdByName(final String trackName, final int type)
  {
    long trackId = 0;

    if (MediaTrack.TYPE_AUDIO == type || MediaTrack.TYPE_TEXT == type)
    {
      if (ParentalControl.castSession != null && ParentalControl.castSession.getRemoteMediaClient() != null)
      {
        if (ParentalControl.castSession.getRemoteMediaClient().getMediaInfo() != null)
        {
          if (ParentalControl.castSession.getRemoteMediaClient().getMediaInfo().getMediaTracks() != null)
          {
            // The loop does not stop at a match, so with duplicate names the last matching track's
            // id is returned.
            for (MediaTrack mediaTrack : ParentalControl.castSession.getRemoteMediaClient().getMediaInfo().getMediaTracks())
            {
              if (mediaTrack.getType() == type && mediaTrack.getName() != null)
              {
                if (mediaTrack.getName().equals(trackName))
                {
                  trackId = mediaTrack.getId();
                }
              }
            }
          }
        }
      }
    }

    return trackId;
  }

  /**
   * Decides whether load may keep the receiver's current media; it expects a session with loaded
   * media info.
   */
  private static boolean isSameSource(final String contentUrl, String licenseUrl, final String protectionSystem)
  {
    final RemoteMediaClient remoteMediaClient = ParentalControl.castSession.getRemoteMediaClient();
    final String existingContentUrl = remoteMediaClient.getMediaInfo().getContentId();

    String existingLicenseUrl = null;
    String existingProtectionSystem = null;

    try
    {
      // getString throws when a key is absent; the exception is caught, so a missing key leaves
      // that value null and comparison goes on.
      final JSONObject existingCustomData = remoteMediaClient.getMediaInfo().getCustomData();

      existingLicenseUrl = existingCustomData.getString("licenseUrl");
      existingProtectionSystem = existingCustomData.getString("protectionSystem");
    }
    catch (JSONException e)
    {
      // missing DRM data is compared as null
    }

    if (null != existingContentUrl && existingContentUrl.equals(contentUrl))
    {
      // When neither side has a license URL, the protection systems are not compared at all.
      if (null == existingLicenseUrl && null == licenseUrl)
      {
        return true;
      }

      // With license URLs present, both URL and protection system must match; for example, the
      // same URL with a different protection system gives false and load replaces the media.
      if (null != existingLicenseUrl && existingLicenseUrl.equals(licenseUrl))
      {
        if (null != existingProtectionSystem && existingProtectionSystem.equals(protectionSystem))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Seeks to the given position in milliseconds; the int is widened to long for the Cast call.
   */
  protected static void seek(final int positionMs)
  {
    final RemoteMediaClient remoteMediaClient = ParentalControl.castSession.getRemoteMediaClient();

    if (null != remoteMediaClient)
    {
      remoteMediaClient.seek((long)positionMs);
    }
  }

  /**
   * True when trackIndex is at most the number of external tracks; getSubtitleTracks uses it to
   * tell those tracks apart from stream subtitles.
   */
  private boolean hasTrackIndex(final long trackIndex)
  {
    return null != tracks && tracks.length >= trackIndex;
  }

  /**
   * Returns the id of a track of the given type that is in the active id list, or 0 if none is
   * active or any status object is missing.
   */
  private static long getActiveTrackIdOfType(int trackType)
  {
    long activeTrackId = 0;

    if (MediaTrack.TYPE_AUDIO == trackType || MediaTrack.TYPE_TEXT == trackType)
    {
      if (null != ParentalControl.castSession &&
          null != ParentalControl.castSession.getRemoteMediaClient() &&
          null != ParentalControl.castSession.getRemoteMediaClient().getMediaInfo() &&
          null != ParentalControl.castSession.getRemoteMediaClient().getMediaInfo().getMediaTracks() &&
          null != ParentalControl.castSession.getRemoteMediaClient().getMediaStatus() &&
          null != ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
      {
        for (MediaTrack mediaTrack : ParentalControl.castSession.getRemoteMediaClient().getMediaInfo().getMediaTracks())
        {
          if (mediaTrack.getType() == trackType)
          {
            // Every active id is checked against every track of the type, so if several are active
            // the last one in media-track order is returned.
            for (long activeTrackId2 : ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
            {
              if (activeTrackId2 == mediaTrack.getId())
              {
                activeTrackId = mediaTrack.getId();
              }
            }
          }
        }
      }
    }

    return activeTrackId;
  }

  // maps a subtitle track type to the MIME type sent to the receiver
  private static String getTextMimeType(final int type)
  {
    // Types 1 and 6 both map to TTML, so mimeToTrackType cannot tell them apart on the way back;
    // an unknown type gives an empty content type.
    switch (type)
    {
      case 1:
        return "application/ttml+xml";

      case 2:
        return "text/cea-708";

      case 3:
        return "text/vtt";

      case 6:
        return "application/ttml+xml";

      default:
        return "";
    }
  }

  /**
   * Numbers tracks in a fixed order: external tracks, then audio, then stream subtitles. For
   * example, 2 external, 3 audio and 2 subtitle tracks get ids 1-2, 3-5 and 6-7, and if the second
   * audio track matches audioTrackName, id 4 is marked active.
   */
  private TrackSelection buildTrackSelection(final VOAudioTrack[] audioTracks, final String audioTrackName, final VOSubtitleTrack[] subtitleTracks, final String subtitleTrackName)
  {
    final TrackSelection trackSelection = new TrackSelection();

    // Starts at 1 so that 0 stays free as the not-found value of the lookup methods.
    long trackId = 1;

    try
    {
      if (null != tracks)
      {
        // External tracks are always sent as TTML and are never marked active here.
        for (ExternalTrack externalTrack : tracks)
        {
          trackSelection.addTrack(new MediaTrack.Builder(trackId, MediaTrack.TYPE_TEXT)
            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
            .setContentId(externalTrack.contentId())
            .setContentType(getTextMimeType(1))
            .setLanguage(externalTrack.language())
            .setName(externalTrack.name())
            .build());

          ++trackId;
        }
      }
    }
    catch (IllegalStateException e)
    {
      // remaining tracks are skipped
    }

    try
    {
      if (null != audioTracks)
      {
        for (VOAudioTrack audioTrack : audioTracks)
        {
          // Names are compared exactly; if several match, each of their ids is marked active, and
          // a null audioTrackName marks none.
          if (audioTrack.getName().equals(audioTrackName))
          {
            trackSelection.addTrackId(trackId);
          }

          trackSelection.addTrack(new MediaTrack.Builder(trackId, MediaTrack.TYPE_AUDIO)
            .setContentType(audioTrack.getMimeType())
            .setLanguage(audioTrack.getLanguage())
            .setName(audioTrack.getName())
            .build());

          ++trackId;
        }
      }
    }
    catch (IllegalStateException e)
    {
      // remaining tracks are skipped
    }

    try
    {
      if (null != subtitleTracks)
      {
        for (VOSubtitleTrack subtitleTrack : subtitleTracks)
        {
          // Subtitles match by label, not by name; each section has its own catch, so a build
          // failure drops only the rest of that section.
          if (subtitleTrack.getLabel().equals(subtitleTrackName))
          {
            trackSelection.addTrackId(trackId);
          }

          trackSelection.addTrack(new MediaTrack.Builder(trackId, MediaTrack.TYPE_TEXT)
            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
            .setContentType(getTextMimeType(subtitleTrack.getSubtitleType()))
            .setLanguage(subtitleTrack.getLanguage())
            .setName(subtitleTrack.getLabel())
            .build());

          ++trackId;
        }
      }
    }
    catch (IllegalStateException e)
    {
      // remaining tracks are skipped
    }

    trackSelection.getTracks().size();

    return trackSelection;
  }

  /**
   * Expects a session with a remote client; a null status or null active id list gives false.
   */
  private static boolean isTrackActive(final long trackId)
  {
    boolean isActiveTrack = false;

    if (null != castSession.getRemoteMediaClient().getMediaStatus() &&
       null != castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
    {
      for (long activeTrackId : castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
      {
        if (activeTrackId == trackId)
        {
          isActiveTrack = true;
        }
      }
    }

    return isActiveTrack;
  }

  // maps a receiver MIME type back to a subtitle track type
  private static int mimeToTrackType(final String mimeType)
  {
    // Reverses getTextMimeType for stream subtitles; MP4 and TTML both give 6, and an unknown type
    // gives 0.
    if (mimeType.equals("text/vtt"))
    {
      return 3;
    }
    else if (mimeType.equals("application/ttml+xml") || mimeType.equals("application/mp4"))
    {
      return 6;
    }
    else if (mimeType.equals("text/cea-708"))
    {
      return 2;
    }

    return 0;
  }

  /**
   * Picks the content type from a substring of the URL, checked in order .mpd, .m3u8, .ism, so
   * "a/b.ism/Manifest" gives the Smooth Streaming type; no match gives an empty string.
   */
  private static String guessMimeType(final String url)
  {
    if (-1 != url.indexOf(".mpd"))
    {
      return "application/dash+xml";
    }
    else if (-1 != url.indexOf(".m3u8"))
    {
      return "application/x-mpegurl";
    }
    else if (-1 != url.indexOf(".ism"))
    {
      return "application/vnd.ms-sstr+xml";
    }

    return "";
  }

  /**
   * Like pause and seek, this reads castSession without a null check, so it needs an established
   * session.
   */
  protected static void stop()
  {
    final RemoteMediaClient remoteMediaClient = ParentalControl.castSession.getRemoteMediaClient();

    if (null != remoteMediaClient)
    {
      remoteMediaClient.stop();
    }
  }

  protected static boolean isSessionActive()
  {
    return castSession != null && ParentalControl.sessionReady;
  }

  protected static void pause()
  {
    final RemoteMediaClient remoteMediaClient = ParentalControl.castSession.getRemoteMediaClient();

    if (null != remoteMediaClient)
    {
      try
      {
        remoteMediaClient.pause();
      }
      catch (IllegalStateException e)
      {
        // pause request is dropped
      }
    }
  }

  /**
   * Unlike the other static helpers, this tolerates a null session and reports false when no media
   * session exists.
   */
  protected static boolean isPlaying()
  {
    if (null != ParentalControl.castSession)
    {
      final RemoteMediaClient remoteMediaClient = ParentalControl.castSession.getRemoteMediaClient();

      if (null != remoteMediaClient && remoteMediaClient.hasMediaSession())
      {
        return remoteMediaClient.isPlaying();
      }
    }

    return false;
  }

  /**
   * The receiver's estimated position, cast from long to int; 0 when there is no remote client.
   */
  protected static int getCurrentPosition()
  {
    int currentPosition = 0;

    final RemoteMediaClient remoteMediaClient = ParentalControl.castSession.getRemoteMediaClient();

    if (null != remoteMediaClient)
    {
      currentPosition = (int)remoteMediaClient.getApproximateStreamPosition();
    }

    return currentPosition;
  }

  /**
   * Returns 0 when the switch request was sent and -1 when no text track has that name or the
   * session data is missing.
   */
  protected final int selectTextTrack(final String textTrackName)
  {
    final long trackId = findTrackIdByName(textTrackName, MediaTrack.TYPE_TEXT);
    int status = -1;

    if (0 != trackId)
    {
      status = replaceActiveTrack(trackId, MediaTrack.TYPE_TEXT);
    }

    return status;
  }

  /**
   * Swaps the active track of one type for newTrackId and keeps the others. For example, with
   * active ids [2, 4, 7] where 7 is the current text track, a new text track 8 gives [2, 4, 8].
   */
  private int replaceActiveTrack(long newTrackId, int trackType)
  {
    long[] newActiveTracks;
    int status = -1;

    if (0 != newTrackId && (MediaTrack.TYPE_TEXT == trackType || MediaTrack.TYPE_AUDIO == trackType))
    {
      if (null != ParentalControl.castSession && null != ParentalControl.castSession.getRemoteMediaClient())
      {
        if (null != ParentalControl.castSession.getRemoteMediaClient().getMediaStatus())
        {
          if (null != ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
          {
            final int activeTrackIdsLength = ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds().length;
            final List<Long> postArray = new ArrayList<>();

            // With no active ids there is nothing to keep, so the new id stands alone.
            if (0 == activeTrackIdsLength)
            {
              newActiveTracks = new long[]{newTrackId};
            }
            else
            {
              // getActiveTrackIdOfType is recomputed each pass; an id is kept only if it differs
              // from the current active id of this type.
              for (long activeTrackId : ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
              {
                if (activeTrackId != getActiveTrackIdOfType(trackType))
                {
                  postArray.add(activeTrackId);
                }
              }

              postArray.add(newTrackId);

              newActiveTracks = new long[postArray.size()];

              int idx = 0;

              for (Long trackId : postArray)
              {
                newActiveTracks[idx] = trackId;

                idx++;
              }
            }
          }
          else
          {
            // A null active id list is treated like an empty one.
            newActiveTracks = new long[]{newTrackId};
          }

          status = setActiveTracks(newActiveTracks);
        }
      }
    }

    return status;
  }

  /**
   * Returns 0 as soon as the request is sent, not when the receiver confirms it, so callers cannot
   * tell from the status whether the change took effect.
   */
  private int setActiveTracks(final long[] newActiveTracksId)
  {
    int status = -1;

    if (null != ParentalControl.castSession && null != ParentalControl.castSession.getRemoteMediaClient())
    {
      ParentalControl.castSession.getRemoteMediaClient().setActiveMediaTracks(newActiveTracksId).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>()
      {
        public void onResult(final RemoteMediaClient.MediaChannelResult result)
        {
          // the outcome of the track change is not checked
        }
      });

      status = 0;
    }

    return status;
  }

  /**
   * Does nothing until a session manager is set; it removes only the stored sessionListener.
   */
  protected final void detachSessionListener()
  {
    if (null != sessionManager)
    {
      sessionManager.removeSessionManagerListener(sessionListener);
    }
  }

  /**
   * Needs castSession set and, if protectionSystem is null, drmType set. Autoplay comes from the
   * autoplay field. A buffered stream starts at position; a live stream uses range, see below.
   */
  protected final void load(final double position, final VOAudioTrack[] audioTracks, final String audioTrackName, final VOSubtitleTrack[] subtitleTracks, final String subtitleTrackName, final boolean seekable, final int[] range)
  {
    final String chosenContentUrl = null != contentUrl ? contentUrl : fallbackUrl;
    final String chosenLicenseUrl = null != licenseUrl ? licenseUrl : defaultLicenseUrl;
    final String chosenProtectionSystem = null != protectionSystem ? protectionSystem : drmType.toString();

    final RemoteMediaClient remoteMediaClient = ParentalControl.castSession.getRemoteMediaClient();

    if (null != remoteMediaClient)
    {
      // Only media already on the receiver can be reused; otherwise the new media is loaded
      // straight away.
      if (remoteMediaClient.hasMediaSession() && null != remoteMediaClient.getMediaInfo())
      {
        // Same source means the current media stays: a paused receiver is resumed and nothing is
        // reloaded.
        if (ParentalControl.isSameSource(chosenContentUrl, chosenLicenseUrl, chosenProtectionSystem))
        {
          if (remoteMediaClient.isPaused())
          {
            remoteMediaClient.play();
          }

          return;
        }

        // Other media is stopped before the new load request is sent.
        remoteMediaClient.stop();
      }

      final TrackSelection trackSelection = buildTrackSelection(audioTracks, audioTrackName, subtitleTracks, subtitleTrackName);

      try
      {
        JSONObject customData = new JSONObject();

        customData.put("licenseUrl", chosenLicenseUrl);
        customData.put("protectionSystem", chosenProtectionSystem);
        // The license custom data is licenseData if set, otherwise the customData field, which may
        // be null.
        customData.put("licenseCustomData", null != licenseData ? licenseData : this.customData);

        // Only one of the two cookie arrays is sent, so parsedCookies is ignored whenever cookies
        // is set.
        if (null != cookies || null != parsedCookies)
        {
          customData.put("cookies", new JSONArray(null != cookies ? cookies : parsedCookies));
        }

        if (null != customHeaders || null != defaultHeaders)
        {
          customData.put("customHeaders", new JSONArray(null != customHeaders ? customHeaders : defaultHeaders));
        }

        final RemoteMediaClient remoteMediaClient2 = ParentalControl.castSession.getRemoteMediaClient();

        if (null != remoteMediaClient2)
        {
          // A non-seekable stream is loaded as buffered and starts at position, truncated to whole
          // units.
          if (!seekable)
          {
            remoteMediaClient2.load(new MediaInfo.Builder(chosenContentUrl)
              .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
              .setContentType(guessMimeType(chosenContentUrl))
              .setMetadata(metadata)
              .setMediaTracks(trackSelection.getTracks())
              .setCustomData(customData)
              .build(),
              new MediaLoadOptions.Builder()
              .setAutoplay(autoplay)
              .setPlayPosition((long)position)
              .setActiveTrackIds(trackSelection.toLongArray())
              .build());
          }
          else
          {
            // For live content a zero position means start at the span of range. For example,
            // range [1000, 61000] gives 60000, and range must hold at least two entries.
            final long startPosition = 0 != position ? (long)position : range[1] - range[0];

            remoteMediaClient2.load(new MediaInfo.Builder(chosenContentUrl)
              .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
              .setContentType(guessMimeType(chosenContentUrl))
              .setMetadata(metadata)
              .setMediaTracks(trackSelection.getTracks())
              .setCustomData(customData)
              .build(),
              new MediaLoadOptions.Builder()
              .setAutoplay(autoplay)
              .setPlayPosition(startPosition)
              .setActiveTrackIds(trackSelection.toLongArray())
              .build());
          }
        }
      }
      catch (JSONException e)
      {
        // nothing is loaded
      }
    }
  }

  protected final void setMode(final int mode)
  {
    this.mode = mode;
  }

  protected final void setDrmType(final DrmAgent.EDrmType drmType)
  {
    this.drmType = drmType;
  }

  protected final void setEnabled(final boolean enabled)
  {
    this.enabled = enabled;
  }

  /**
   * Splits cookies[0] on ';' into parsedCookies; null clears it, and an empty array leaves it
   * unchanged.
   */
  protected final void setCookies(final String[] cookies)
  {
    if (null != cookies)
    {
      for (int i = 0, iMax = cookies.length; i < iMax; ++i)
      {
        parsedCookies = cookies[0].split(";");
      }
    }
    else
    {
      parsedCookies = null;
    }
  }

  protected final void setFallbackUrl(final String fallbackUrl)
  {
    this.fallbackUrl = fallbackUrl;
  }

  protected final void setDefaultHeaders(final String[] defaultHeaders)
  {
    this.defaultHeaders = defaultHeaders;
  }

  /**
   * Returns null when the session, media info, tracks, status or active id list is missing;
   * otherwise one VOSubtitleTrack per receiver text track, external tracks included, each flagged
   * with whether it is active.
   */
  protected final VOSubtitleTrack[] getSubtitleTracks()
  {
    if (null != castSession &&
        null != castSession.getRemoteMediaClient() &&
        null != castSession.getRemoteMediaClient().getMediaInfo() &&
        null != castSession.getRemoteMediaClient().getMediaInfo().getMediaTracks() &&
        null != castSession.getRemoteMediaClient().getMediaStatus() &&
        null != castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
    {
      final List chromecastSubtitleTracks = castSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
      final List voplayerSubtitleTracks = new ArrayList();

      for (MediaTrack subtitleTrack : (List<MediaTrack>)chromecastSubtitleTracks)
      {
        if (subtitleTrack.getType() == MediaTrack.TYPE_TEXT)
        {
          final String trackName = subtitleTrack.getName();
          final String trackLanguage = subtitleTrack.getLanguage();
          final long trackId = subtitleTrack.getId();
          final int subTrackType = subtitleTrack.getSubtype();
          final boolean trackIsActive = isTrackActive(trackId);
          // ids up to the external track count belong to the external tracks
          final int trackType = hasTrackIndex(trackId) ? 1 : mimeToTrackType(subtitleTrack.getContentType());

          // The track type comes from the id range for external tracks and from the MIME type for
          // the others.
          voplayerSubtitleTracks.add(new VOSubtitleTrack(trackName, trackLanguage, trackType, trackIsActive, subTrackType));
        }
      }

      return (VOSubtitleTrack[])voplayerSubtitleTracks.toArray(new VOSubtitleTrack[voplayerSubtitleTracks.size()]);
    }
    else
    {
      return null;
    }
  }

  /**
   * Removes only the active text track and leaves audio selections in place; nothing happens when
   * no text track is active.
   */
  protected final void deselectTextTrack()
  {
    final long activeTrackId = getActiveTrackIdOfType(MediaTrack.TYPE_TEXT);

    final long[] newActiveTracks;
    final List<Long> postArray = new ArrayList<>();

    if (0 != activeTrackId)
    {
      if (null != ParentalControl.castSession && null != ParentalControl.castSession.getRemoteMediaClient())
      {
        if (null != ParentalControl.castSession.getRemoteMediaClient().getMediaStatus())
        {
          if (null != ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())
          {
            final int activeTrackIdsLength = ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds().length;
            final long[] activeTracks;

            // With one active id, that id must be the text track, so an empty set is sent and
            // every track is turned off.
            if (activeTrackIdsLength > 1)
            {
              activeTracks = ParentalControl.castSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();

              for (long activeTrackId2 : activeTracks)
              {
                postArray.add(activeTrackId2);
              }

              // Removes by value through Long.valueOf; the plain long would pick the
              // remove-by-index overload.
              postArray.remove(Long.valueOf(activeTrackId));

              newActiveTracks = new long[postArray.size()];

              int idx = 0;

              for (Long trackId : postArray)
              {

                newActiveTracks[idx] = trackId;

                idx++;
              }
            }
            else
            {
              newActiveTracks = new long[0];
            }

            setActiveTracks(newActiveTracks);
          }
        }
      }
    }
  }

  protected final void setCustomData2(final String customData)
  {
    this.customData = customData;
  }

  protected final void setDefaultLicenseUrl(final String defaultLicenseUrl)
  {
    this.defaultLicenseUrl = defaultLicenseUrl;
  }

  protected final boolean isEnabled()
  {
    return this.enabled;
  }

  protected final int getMode()
  {
    return this.mode;
  }

  /**
   * Nothing in this class sets loaded, so this returns whatever value the field was given
   * elsewhere.
   */
  protected final boolean isLoaded()
  {
    return this.loaded;
  }
}
