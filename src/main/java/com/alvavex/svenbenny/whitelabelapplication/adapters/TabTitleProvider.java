/*
 * Supplies the title that the issues pager adapter shows for each tab.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

public interface TabTitleProvider {
	String getTitle();
}
