/*
 * Scans an XML string with a pull parser for the first Resp start tag at any depth and returns its
 * errCode and errInfo attributes as a pair. Attributes are read without a namespace. Any parse
 * failure is printed and gives null, the same as a missing tag.
 */
package com.nornenix;

import android.util.Xml;

import androidx.core.util.Pair;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the reply of the face RD service.
 */
public class XmlParser {

    /**
     * Returns errCode and errInfo of the Resp element ("" for a missing attribute), or null when
     * the text is not XML or has no Resp element.
     */
    public static Pair<String, String> parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Resp".equals(parser.getName())) {
                    String errCode = parser.getAttributeValue(null, "errCode");
                    String errInfo = parser.getAttributeValue(null, "errInfo");
                    return new Pair<>(errCode == null ? "" : errCode, errInfo == null ? "" : errInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
