/*
 * What triggers an action: nothing, a tap, or becoming visible.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum TriggerType {
	None, Tap, Visible
}
