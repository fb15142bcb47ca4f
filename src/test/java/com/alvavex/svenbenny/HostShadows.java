package com.alvavex.svenbenny;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Xml;
import android.view.View;
import android.widget.Filter;
import android.widget.ShareActionProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.protocol.SyncBasicHttpContext;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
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
            // The enum name becomes the charset name, e.g. UTF_8 to "UTF-8" and ISO_8859_1 to
            // "ISO-8859-1".
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        }
    }

    /**
     * Robolectric cannot register the package monitor that the share provider's chooser model sets up. The intent
     * the provider offers and its target listener are kept instead, and choose(...) does what a tap on a share
     * target in its list does.
     */
    @Implements(ShareActionProvider.class)
    public static class ShadowShareActionProvider {
        @RealObject
        ShareActionProvider real;
        public Intent shareIntent;
        ShareActionProvider.OnShareTargetSelectedListener listener;

        @Implementation
        protected void setShareIntent(Intent shareIntent) {
            this.shareIntent = shareIntent;
        }

        @Implementation
        protected void setOnShareTargetSelectedListener(ShareActionProvider.OnShareTargetSelectedListener listener) {
            this.listener = listener;
        }

        /** The user picks this app in the provider's list: the listener hears of it, and the app is started with the intent. */
        public void choose(ComponentName target) {
            // Copied, so the stored shareIntent keeps no component and can be chosen again for
            // another target.
            Intent chosen = new Intent(shareIntent);
            chosen.setComponent(target);
            if (listener != null) {
                listener.onShareTargetSelected(real, chosen);
            }
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
            // context rather than from an activity.
            RuntimeEnvironment.getApplication().startActivity(chosen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Implementation
        protected void setActivityChooserPolicyIfNeeded() {
        }

        @Implementation
        protected View onCreateActionView() {
            // A bare View gives the menu an action view without building the chooser model.
            return new View(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * android.widget.Filter as on a device: it filters on its own worker thread and publishes on the thread that
     * made the filter (the main thread here). Robolectric's own shadow does both at once on the caller's thread,
     * so a filter started on IssueManager's executor would touch the views from there.
     */
    @Implements(Filter.class)
    public static class ShadowDeviceFilter {
        @RealObject
        Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // @Direct runs the real Filter.filter, not Robolectric's shadow, so the framework's
            // own worker thread and its handoff back to the creating thread do the work.
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /**
     * DownloadManager as a device answers: download ids are row ids, which start at 1; a queued request is pending
     * until the provider reports on it; and the cursor gives the integer status and reason columns through getLong
     * as well (Robolectric's cursor answers 0 there).
     */
    @Implements(DownloadManager.class)
    public static class ShadowDeviceDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            // An id of 0 is never returned; the request is enqueued once more and that next id is
            // used instead.
            if (id == 0) {
                id = super.enqueue(request);
            }
            ((ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_PENDING);
            return id;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public long getLong(int column) {
                    if (column == getColumnIndex(DownloadManager.COLUMN_STATUS)
                            || column == getColumnIndex(DownloadManager.COLUMN_REASON)) {
                        // Status and reason are read with getInt and widened, so callers using
                        // getLong see the stored value.
                        return getInt(column);
                    }
                    return super.getLong(column);
                }
            };
        }
    }

    /**
     * android-async-http hands one HttpContext to all the requests of a client. Two requests at once can take each
     * other's connection from it, and one fails now and then with "Connection has been shut down", on a device as
     * here. The app's start sends several at once; the tests give each request a context of its own, so that none
     * fails by chance.
     */
    @Implements(AsyncHttpClient.class)
    public static class ShadowAsyncHttpClient {
        @RealObject
        AsyncHttpClient real;

        @Implementation
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context) {
            // Each request gets a fresh context; SyncBasicHttpContext makes that context's
            // attribute access synchronized.
            return reflector(AsyncHttpClientReflector.class, real).sendRequest(client,
                    new SyncBasicHttpContext(new BasicHttpContext()), request, contentType, handler, context);
        }
    }

    @ForType(AsyncHttpClient.class)
    interface AsyncHttpClientReflector {
        @Direct
        RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context);
    }
}
