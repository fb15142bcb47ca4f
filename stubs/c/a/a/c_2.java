// Stand-in for the remote zip reader used by the legacy-issue migration (not served; called as
// c.a.a.c_2): lists the entries of a zip file at a URL and extracts single entries into a folder.
// The zip is downloaded once (with the given user agent) into a temporary file, which the listing
// and every extraction then read.
package c.a.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class c_2 {
    private static final int TIMEOUT_MILLIS = 30000;

    private final URL url;
    private final String userAgent;
    private File zipFile;

    public c_2(URL url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    /** The entries of the zip, or null when it can't be fetched or read. */
    public List<a_2> a() {
        try {
            ZipFile zip = new ZipFile(download());
            try {
                List<a_2> entries = new ArrayList<>();
                Enumeration<? extends ZipEntry> e = zip.entries();
                while (e.hasMoreElements()) {
                    entries.add(new a_2(e.nextElement()));
                }
                return entries;
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the entry to destDir/<entry name>, creating the folders on the way. */
    public void a(a_2 entry, String destDir) throws IOException {
        File target = new File(destDir, entry.getName());
        if (entry.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Can't create " + target);
            }
            return;
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can't create " + parent);
        }
        ZipFile zip = new ZipFile(download());
        try {
            ZipEntry zipEntry = zip.getEntry(entry.getName());
            if (zipEntry == null) {
                throw new IOException("No entry " + entry.getName() + " in " + url);
            }
            InputStream in = zip.getInputStream(zipEntry);
            try {
                copy(in, target);
            } finally {
                in.close();
            }
        } finally {
            zip.close();
        }
    }

    private synchronized File download() throws IOException {
        if (zipFile != null && zipFile.isFile()) {
            return zipFile;
        }
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            File file = File.createTempFile("remotezip", ".zip");
            file.deleteOnExit();
            InputStream in = connection.getInputStream();
            try {
                copy(in, file);
            } catch (IOException e) {
                file.delete();
                throw e;
            } finally {
                in.close();
            }
            zipFile = file;
            return file;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
