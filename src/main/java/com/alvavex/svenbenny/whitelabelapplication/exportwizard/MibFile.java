/*
 * One archive's path, set after construction, plus its owning import page.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

final class MibFile {
    public String path;

    final ImportPage page;

    public MibFile(final ImportPage page) {
        this.page = page;
        path = null;
    }
}
