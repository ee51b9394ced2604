/*
 * Pulls one element's text out of a reply by walking XmlPullParser events to the first start tag
 * named pTag and reading its text with nextText.
 */
package com.vallavia.setting;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class AnalysisXML {

	// 返回xml中第一个tag元素的文本，没有时返回null
	public static String parseResponseXML(String pXml, String pTag) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(pXml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && pTag.equals(parser.getName())) {
					return parser.nextText();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
