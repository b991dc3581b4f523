/*
 * Reads a device adaptation XML asset and turns it into an in-memory table of bitrate limits.
 * loadFromAssets opens the asset and hands it to parseSource, which drives a namespace-aware SAX
 * reader with AdaptationXmlHandler. The handler keeps per-block state in its fields. startElement
 * resets that state when a block opens, and endElement parses each leaf element's text into it.
 * When a block closes, endElement writes the collected values into the single AdaptationDb created
 * at startDocument. The finished AdaptationDb maps scores to bitrates, and device ids (optionally
 * paired with API levels) to plain, software and hardware bitrates, plus a default hardware
 * bitrate and a fallback bitrate.
 */
package com.telvanex.voplayer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no fields, so each call to loadFromAssets builds its own reader and handler and separate
 * calls share no state.
 */
final class DeviceAdaptationLoader
{
    /**
     * Parse device adaptation XML configuration
     * 
     * Input using an input source
     * 
     */
    private AdaptationDb parseSource(InputSource source)
    {
        // Parser setup, parse and read failures all become a null result, so callers get either an
        // AdaptationDb or null and never one of these checked exceptions.
        try
        {
            XMLReader xmlReader = SAXParserFactory.newInstance()
                    .newSAXParser().getXMLReader();
            // the handler matches elements by localName, which only a namespace-aware reader fills
            xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
            // A new handler per parse keeps block state from one document out of the next.
            AdaptationXmlHandler handler = new AdaptationXmlHandler();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(source);
            // This can still be null when the handler flagged a malformed number or mismatched
            // limit lists during the parse.
            return handler.getResult();

        } catch (ParserConfigurationException e)
        {
            return null;
        } catch (SAXException e)
        {
            return null;
        } catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Read adaptation XML from application assets
     * 
     * @param applicationContext
     *            Current context
     * @return parsed adaptation data, or null on failure
     */
    protected final AdaptationDb loadFromAssets(Context applicationContext)
    {
        try
        {
            // The asset name is fixed; a missing asset raises IOException, which falls through to
            // the null return below.
            InputStream adaptationInputFile = applicationContext.getAssets()
                    .open("deviceAdaptationDb.xml");
            // No encoding is set on the InputSource, so the SAX parser detects it from the byte
            // stream and XML declaration.
            InputSource adaptationInputSource = new InputSource(adaptationInputFile);
            return parseSource(adaptationInputSource);

        } catch (IOException ioe)
        {
        }
        // Reached only after an IOException from opening the asset.
        return null;
    }

    /**
     * SAX parsing handler
     * 
     */
    private final class AdaptationXmlHandler extends DefaultHandler
    {
        /** Inner results */
        AdaptationDb result;
        /** Bitrate parsed in current block */
        int bitrate = 0;
        /** SW Bitrate parsed in current block */
        int swBitrate = 0;
        /** HW Bitrate parsed in current block */
        int hwBitrate = 0;
        /** Score */
        int score = 0;
        /** Is in a "limits_per_score" or "limit_per_ids" block ? */
        boolean inLimitBlock = false;
        /** Current text buffer */
        private StringBuffer textBuffer;
        /** Current list of bitrate */
        private List bitrates = new ArrayList();
        /** Current list of score */
        private List scores = new ArrayList();
        /** Current list of device ids */
        private List ids = new ArrayList();
        /** Current list of android api levels */
        private List levels = new ArrayList();

        /** Parsing failure flag */
        private boolean failed = false;

        /**
         * Return parsed results
         * 
         * @return null if parsing failure
         */
        public final AdaptationDb getResult()
        {
            // A single bad number or list mismatch discards everything parsed, even blocks that
            // completed correctly before it.
            if (!failed)
            {
                return result;
            } else
            {
                return null;
            }
        }

        /**
         * Retrieve characters into text buffer
         */
        public final void characters(char[] ch, int start, int length)
        {
            // SAX may deliver one element's text in several chunks, so the pieces are appended and
            // only read when the element ends.
            String data = new String(ch, start, length);
            textBuffer.append(data);
        }

        /**
         * Nothing to finalize here, because blocks are committed to the result as their closing
         * tags arrive.
         */
        public final void endDocument() throws SAXException
        {
        }

        /**
         * Dispatch to concerned blocks (score, limit, ...) and apply values
         */
        public final void endElement(String uri, String localName, String qname) throws SAXException
        {
            // Block elements commit the values gathered from their children, while leaf elements
            // below store their trimmed text into fields.
            if (localName.equals("limit"))
            {
                // A limit is kept only if both its score and bitrate appeared, since startElement
                // set them to -1; for example, a limit with score 20 but no bitrate is dropped
                // silently.
                if (bitrate >= 0 && score >= 0)
                {
                    scores.add(score);
                    bitrates.add(bitrate);
                }
            } else if (localName.equals("limits_per_score"))
            {
                // Check if lengths equals
                int nScore = bitrates.size();
                int nBitrates = scores.size();
                // Leaving the block lets a later hw_bitrate become the default again.
                inLimitBlock = false;
                if (nScore == nBitrates)
                {
                    // Example: limits (10, 500) and (20, 800) give the score table {10=500,
                    // 20=800}; a repeated score overwrites the earlier bitrate because
                    // putScoreBitrate uses Map.put.
                    for (int index = 0; index < nScore; ++index)
                    {
                        this.result.putScoreBitrate((Integer) scores.get(index),
                                (Integer) bitrates.get(index));
                    }
                } else
                {
                    // Marks the whole parse as failed, so getResult will return null.
                    failed = true;
                }
            } else if (localName.equals("limit_per_ids"))
            {
                inLimitBlock = false;
                // Each listed id is paired with each listed level, so 2 ids and 3 levels yield 6
                // keys per map; values already stored are kept because the add methods refuse
                // duplicate keys.
                for (int idsIndex = 0; idsIndex < this.ids.size(); idsIndex++)
                {
                    String id = (String) this.ids.get(idsIndex);
                    if (this.levels.size() > 0)
                    {
                        for (int levelsIte = 0; levelsIte < this.levels.size(); levelsIte++)
                        {
                            String level = (String) this.levels.get(levelsIte);
                            // A value of -1 means the element was absent in this block, so only
                            // values that were present are stored.
                            if (bitrate >= 0)
                            {
                                result.addBitrate(id, level, bitrate);
                            }

                            // If specific sw bitrate exists then store it
                            if (this.swBitrate >= 0)
                            {
                                result.addSwBitrate(id, level, this.swBitrate);
                            }

                            // If specific hw bitrate exists then store it
                            if (this.hwBitrate >= 0)
                            {
                                result.addHwBitrate(id, level, this.hwBitrate);
                            }
                        }
                    } else
                    {
                        // Without levels, the key is the bare id rather than "id;level".
                        if (bitrate >= 0)
                        {
                            result.addBitrate(id, null, bitrate);
                        }

                        // If specific sw bitrate exists then store it
                        if (this.swBitrate >= 0)
                        {
                            result.addSwBitrate(id, null, this.swBitrate);
                        }

                        // If specific hw bitrate exists then store it
                        if (this.hwBitrate >= 0)
                        {
                            result.addHwBitrate(id, null, this.hwBitrate);
                        }
                    }
                }
            } else if (localName.equals("score"))
            {
                // Trimming removes the whitespace and line breaks that surround the number in
                // indented XML.
                String data = textBuffer.toString().trim();
                try
                {
                    // The score is stored for the enclosing limit and read when that limit ends.
                    score = Integer.parseInt(data);
                } catch (NumberFormatException nfe)
                {
                    failed = true;
                }
            } else if (localName.equals("fallback_bitrate"))
            {
                String data = textBuffer.toString().trim();
                try
                {
                    // Applied at once, whatever block it sits in; a later fallback_bitrate
                    // overwrites an earlier one.
                    this.result.setFallbackBitrate(Integer.parseInt(data));
                } catch (NumberFormatException nfe)
                {
                    failed = true;
                }
            } else if (localName.equals("bitrate"))
            {
                String data = textBuffer.toString().trim();
                try
                {
                    // If several bitrate elements appear before the block closes, the last one
                    // wins.
                    bitrate = Integer.parseInt(data);
                } catch (NumberFormatException nfe)
                {
                    failed = true;
                }
            } else if (localName.equals("sw_bitrate"))
            {
                String data = textBuffer.toString().trim();
                try
                {
                    swBitrate = Integer.parseInt(data);
                } catch (NumberFormatException nfe)
                {
                    failed = true;
                }
            } else if (localName.equals("hw_bitrate"))
            {
                String data = textBuffer.toString().trim();
                try
                {
                    hwBitrate = Integer.parseInt(data);
                    // Inside a limit block the value only feeds the per-id maps; outside one it
                    // becomes the database-wide default hardware bitrate.
                    if (!inLimitBlock)
                    {
                        this.result.setHwBitrate(Integer.parseInt(data));
                    }
                } catch (NumberFormatException nfe)
                {
                    failed = true;
                }
            } else if (localName.equals("id"))
            {
                String data = textBuffer.toString().trim();
                // Ids accumulate across the block until limit_per_ids ends.
                this.ids.add(data);
            } else if (localName.equals("level"))
            {
                String data = textBuffer.toString().trim();
                // Levels are kept as strings and joined into map keys verbatim.
                this.levels.add(data);
            }

            // Reset text buffer
            textBuffer = new StringBuffer();
        }

        public final void startDocument() throws SAXException
        {
            // startDocument runs before any element callback, so textBuffer and result exist
            // before characters or endElement use them.
            failed = false;
            textBuffer = new StringBuffer();
            result = new AdaptationDb();
        }

        /**
         * Pre dispatch on blocks, and reset block state
         */
        public final void startElement(String uri, String localName, String qname, Attributes attributes)
                throws SAXException
        {
            // Fields are set to -1 so that endElement can tell an absent child from a parsed
            // value.
            if (localName.equals("limit"))
            {
                // Reset previous state
                bitrate = -1;
                swBitrate = -1;
                hwBitrate = -1;
                score = -1;
            } else if (localName.equals("limits_per_score") || localName.equals("limit_per_ids"))
            {
                // Reset previous state
                bitrate = -1;
                swBitrate = -1;
                hwBitrate = -1;
                score = -1;
                // Lists are cleared so that ids, levels and limits from a previous block don't
                // leak into this one.
                bitrates.clear();
                scores.clear();
                ids.clear();
                levels.clear();
                // From here on, hw_bitrate values belong to this block and no longer set the
                // global default.
                inLimitBlock = true;
            } else if (localName.equals("android_versions"))
            {
                // A new android_versions list replaces any levels gathered earlier in the same
                // block.
                this.levels.clear();
            } else if (localName.equals("apply_to_ids"))
            {
                // A new apply_to_ids list likewise replaces ids gathered earlier in the block.
                this.ids.clear();
            }
        }
    };

    /**
     * Holder for parsed XML device adaptation information. It contains :
     * <ul>
     * <li>A score to bitrate table ;</li>
     * <li>A device id to bitrate table (bitrate, decoder type) ;</li>
     * </ul>
     * 
     */
    protected final class AdaptationDb
    {
        /** Score to bitrate table, corresponding to limit per score */
        private Map scoreBitrates = null;
        /** Bitrate map, corresponding to bitrate tag inside limit per ids */
        private Map bitrateMap = null;
        /** Software bitrate map, corresponding to sw_bitrate tag */
        private Map swBitrateMap = null;
        /** Hardware bitrate map, corresponding to hw_bitrate tag */
        private Map hwBitrateMap = null;
        /** Default hardware bitrate, corresponding to hw_bitrate tag outside limit blocks */
        private int hwBitrate = -1;
        /** Fallback bitrate, corresponding to fallback_bitrate tag */
        private int fallbackBitrate = -1;

        /**
         * Instantiate tables
         */
        protected AdaptationDb()
        {
            // The maps start empty rather than null, so the getters below never return null.
            scoreBitrates = new HashMap();
            bitrateMap = new HashMap();
            swBitrateMap = new HashMap();
            hwBitrateMap = new HashMap();
        }

        protected final Map getScoreBitrates()
        {
            // Returns the live map, with Integer score keys and Integer bitrate values, so changes
            // made by callers show up inside this database.
            return scoreBitrates;
        }

        public final void setHwBitrate(int hwBitrate)
        {
            this.hwBitrate = hwBitrate;
        }

        public final void putScoreBitrate(int score, int bitrate)
        {
            // Keys and values are autoboxed, and an existing score has its bitrate replaced.
            scoreBitrates.put(score, bitrate);
        }

        /**
         * Keys the entry as "id;level" when both are given, or by the id alone; for example,
         * ("dev", "21", 900) stores dev;21 → 900. Returns false for a null id or a key already
         * present, leaving the first value in place.
         */
        public final boolean addHwBitrate(String deviceId, String apiVersion, int bitrate)
        {
            String mapIndex = null;
            // With the non-short-circuit &, both null checks are evaluated, and neither has side
            // effects.
            final boolean isLevelAndId = (deviceId != null & apiVersion != null);
            if (isLevelAndId)
            {
                mapIndex = ";";
            }
            String aKey = null;
            if (mapIndex != null)
            {
                aKey = new String(deviceId + mapIndex + apiVersion);
            } else if (deviceId != null)
            {
                aKey = new String(deviceId);
            } else
            {
                // A level without an id cannot form a key.
                return false;
            }
            if (this.hwBitrateMap.containsKey(aKey))
            {
                // The first value stored for a key wins.
                return false;
            }
            this.hwBitrateMap.put(aKey, bitrate);
            return true;
        }

        protected final Map getBitrateMap()
        {
            return bitrateMap;
        }

        public final void setFallbackBitrate(int fallbackBitrate)
        {
            this.fallbackBitrate = fallbackBitrate;
        }

        /**
         * Follows the same key rules and first-wins behaviour as addHwBitrate, applied to the
         * plain bitrate map.
         */
        public final boolean addBitrate(String deviceId, String apiVersion, int bitrate)
        {
            String mapIndex = null;
            final boolean isLevelAndId = (deviceId != null & apiVersion != null);
            if (isLevelAndId)
            {
                mapIndex = ";";
            }
            String aKey = null;
            if (mapIndex != null)
            {
                aKey = new String(deviceId + mapIndex + apiVersion);
            } else if (deviceId != null)
            {
                aKey = new String(deviceId);
            } else
            {
                return false;
            }
            if (this.bitrateMap.containsKey(aKey))
            {
                return false;
            }
            this.bitrateMap.put(aKey, bitrate);
            return true;
        }

        protected final Map getSwBitrateMap()
        {
            return swBitrateMap;
        }

        /**
         * Follows the same key rules and first-wins behaviour as addHwBitrate, applied to the
         * software bitrate map.
         */
        public final boolean addSwBitrate(String deviceId, String apiVersion, int bitrate)
        {
            String mapIndex = null;
            final boolean isLevelAndId = (deviceId != null & apiVersion != null);
            if (isLevelAndId)
            {
                mapIndex = ";";
            }
            String aKey = null;
            if (mapIndex != null)
            {
                aKey = new String(deviceId + mapIndex + apiVersion);
            } else if (deviceId != null)
            {
                aKey = new String(deviceId);
            } else
            {
                return false;
            }
            if (this.swBitrateMap.containsKey(aKey))
            {
                return false;
            }
            this.swBitrateMap.put(aKey, bitrate);
            return true;
        }

        protected final Map getHwBitrateMap()
        {
            return hwBitrateMap;
        }

        protected final int getHwBitrate()
        {
            // Holds -1 when no hw_bitrate appeared outside limit blocks.
            return hwBitrate;
        }

        protected final int getFallbackBitrate()
        {
            // Holds -1 when the document had no fallback_bitrate element.
            return fallbackBitrate;
        }
    };
}
