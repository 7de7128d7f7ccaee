/*
 * Fetches the current day's events for one prefecture code and parses the returned XML into spot
 * items with display titles. setEventParams stores the query through the inherited setParams,
 * getXml gets the XML text from the shared contents server, and parseXml turns a stream of that
 * XML into a RurubuSpotParseResult; XmlParserTask decides the order in which these are called.
 * Each Event element becomes one item whose title is the event title followed by its genre names
 * in brackets, cut to 18 characters.
 */
package com.belvenor.rurubu.domain;

import android.util.Xml;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.lib.ContentsServer;
import com.belvenor.lib.RurubuContentsServer;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventApiLogic extends XmlParserTask {

    public EventApiLogic(ParseResultReceiver result) {
        super(result);
    }

    /**
     * dayfrom and dayto are both today in the device's default time zone, formatted as yyyyMMdd,
     * with a page count of 30.
     */
    public void setEventParams(String todohukenCode) {
        Hashtable<String, String> hash = new Hashtable<String, String>();

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String day = sdf.format(date);

        hash.put("dayfrom", day);
        hash.put("dayto", day);
        hash.put("pagecount", "30");
        hash.put("ken", todohukenCode);

        super.setParams(hash);
    }

    @Override
    protected String getXml(Hashtable<String, String> paramList) throws Exception {
        // The cast requires the shared ContentsServer instance to be a RurubuContentsServer;
        // anything else throws ClassCastException.
        RurubuContentsServer server = (RurubuContentsServer) ContentsServer.getInstance();
        String xml = server.getRurubuEventXml(paramList);
        return xml;
    }

    @Override
    protected RurubuSpotParseResult parseXml(InputStream is)
            throws XmlPullParserException, IOException {
        RurubuSpotParseResult result = new RurubuSpotParseResult();
        List<RurubuSpotItem> list = new ArrayList<RurubuSpotItem>();

        XmlPullParser parser = Xml.newPullParser();
        // The stream is decoded as UTF-8 regardless of what the document declares.
        parser.setInput(is, "utf-8");

        int eventType = parser.getEventType();

        RurubuSpotItem currentItem = null;
        boolean isGenreElement = false;
        String genres = "";
        String title = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            try{
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("Event")) {
                            currentItem = new RurubuSpotItem();
                            // Every event item gets GenreType.none, and nothing later in this
                            // parser changes it.
                            currentItem.setGenreType(GenreType.none);
                            genres = "";
                            title = "";
                            isGenreElement = false;
                        } else if (currentItem != null) {
                            // Child tags are read only while an Event is open; tags outside an
                            // Event are ignored.
                            if (tag.equals("ID")) {
                                currentItem.setSpotId(parser.nextText());
                            } else if (tag.equals("Title")) {
                                title = parser.nextText();
                            } else if (tag.equals("Genre")) {
                                // Genre only sets isGenreElement. The next Name start takes its
                                // text and clears the flag, so only the first Name after each
                                // Genre counts.
                                isGenreElement = true;
                            } else if (isGenreElement && tag.equals("Name")) {
                                // Two genres Music and Food build "[Music/Food"; the closing
                                // bracket is added when the Event ends.
                                if (genres == "") {
                                    genres = "[" + parser.nextText();
                                } else if (genres != "") {
                                    genres = genres + "/" + parser.nextText();
                                }
                                isGenreElement = false;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("Event")) {
                            if (genres != "") {
                                genres = genres + "]";
                            }
                            title += genres;
                            // Title and genres are cut together: a 25-character combined string
                            // keeps its first 18 characters plus "...", so the genre text may be
                            // lost.
                            if (title.length() > 18) {
                                currentItem.setTitle(title.substring(0, 18) + "...");
                            } else {
                                currentItem.setTitle(title);
                            }
                            list.add(currentItem);
                            currentItem = null;
                        }
                        break;
                }
                eventType = parser.next();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception during a step, including a parser error, stops parsing; items
                // finished before it are still returned.
                break;
            }
        }

        result.setSpotList(list);
        return result;
    }
}
