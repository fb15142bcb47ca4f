/*
 * The four navigation modes, from default to links without chrome.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum NavigationMode {
	Default,
	Manual,
	Links,
	LinksNoChrome
}
