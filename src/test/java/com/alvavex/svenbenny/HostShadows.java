package com.alvavex.svenbenny;

import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.widget.ShareActionProvider;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** What Robolectric's Android lacks and a device has; robolectric.properties gives these to every test. */
public final class HostShadows {
    private HostShadows() {
    }

    /** Robolectric lacks the native expat behind android.util.Xml.parse; the JDK's SAX parser stands in (namespace-aware, as expat). */
    @Implements(Xml.class)
    public static class ShadowXml {
        @Implementation
        protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        }
    }

    /** Robolectric cannot register the package monitor that the share provider's chooser model sets up. */
    @Implements(ShareActionProvider.class)
    public static class ShadowShareActionProvider {
        @Implementation
        protected void setShareIntent(Intent shareIntent) {
        }

        @Implementation
        protected void setActivityChooserPolicyIfNeeded() {
        }

        @Implementation
        protected View onCreateActionView() {
            return new View(RuntimeEnvironment.getApplication());
        }
    }
}
