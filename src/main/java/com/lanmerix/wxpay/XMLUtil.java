package com.lanmerix.wxpay;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class XMLUtil {
    /**
     * Hands on the flat &lt;xml&gt; reply as element name to text (CDATA unwrapped), or null when
     * it does not parse.
     */
    public static void doXMLParseM(String strxml, PostSuccess.XMLback xmLback) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(strxml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    map.put(parser.getName(), parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            map = null;
        }
        xmLback.xmlSuccess(map);
    }
}
