// Stand-in for the entry type of the remote zip reader used by the legacy-issue migration
// (not served; called as c.a.a.a_2): one entry of a zip file that lies on a server.
package c.a.a;

import java.util.zip.ZipEntry;

public class a_2 extends ZipEntry {
    public a_2(ZipEntry entry) {
        super(entry);
    }
}
