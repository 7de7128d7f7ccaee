/*
 * Reads a plist-style XML stream and returns the genres listed under one top-level key. It checks
 * key elements outside any array until one's text equals code. It then turns each following dict
 * into a GenreInfo, using the dict's key as the genre code and its string as the genre name. It
 * stops at the end of the first array after that match.
 */
package com.belvenor.rurubu.domain;

import android.util.Xml;

import com.belvenor.data.GenreInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GenreManager {

    public static List<GenreInfo> getGenreList(String code, InputStream input)
            throws XmlPullParserException, IOException {

        List<GenreInfo> list = new ArrayList<GenreInfo>();
        GenreInfo currentInfo = null;

        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration or its
        // default.
        parser.setInput(input, null);

        int eventType = parser.getEventType();

        boolean inArray = false;
        boolean isTargetKey = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag;

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (tag.equals("array")) {
                        inArray = true;
                    }
                    // Keys inside arrays are never compared; once a key matches, isTargetKey stays
                    // true for the rest of the parse.
                    if( !inArray && !isTargetKey ) {
                        if (tag.equals("key")) {
                            String nt = parser.nextText();

                            if ( nt.equals(code) ) {
                                isTargetKey = true;
                            }
                        }
                    } else if( isTargetKey ) {
                        // Each dict starts a new GenreInfo; within one dict a later key or string
                        // overwrites an earlier one.
                        if (tag.equals("dict")) {
                            currentInfo = new GenreInfo();
                        } else if (currentInfo != null) {
                            if (tag.equals("key")) {
                                currentInfo.setGenreCode( parser.nextText() );
                            } else if (tag.equals("string")) {
                                currentInfo.setGenreName( parser.nextText() );
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if (isTargetKey ) {
                        if (tag.equals("dict")) {
                            list.add(currentInfo);
                            currentInfo = null;
                        }
                        // Returns at the first array end after the match, ignoring the rest of the
                        // document.
                        if (tag.equals("array")) {
                            return list;
                        }
                    }
                    if(tag.equals("array")) {
                        inArray = false;
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Reached when code never matched, which gives an empty list, or when no array ends after
        // the match.
        return list;
    }
}
