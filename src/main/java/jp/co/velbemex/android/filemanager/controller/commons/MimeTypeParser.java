/*
 * Walks every parser event to the end of the document and, for each start tag named type, stores
 * its mimetype and extension attributes. Other elements are skipped.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads res/xml/mimetypes.xml, in which each type element gives an extension, such as ".txt", and
 * the MIME type that goes with it.
 */
public class MimeTypeParser {

	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
		MimeTypes mimeTypes = new MimeTypes();
		for (int ev = in.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = in.next()) {
			if (ev == XmlPullParser.START_TAG && "type".equals(in.getName())) {
				// The mimetype is passed first here, and a missing attribute is passed as null.
				mimeTypes.put(in.getAttributeValue(null, "mimetype"), in.getAttributeValue(null, "extension"));
			}
		}
		return mimeTypes;
	}
}
