/*
 * Maps menu names to int menu ids with type byte 0x0d; two of the three get their values in the
 * static block.
 */
package com.alvavex.svenbenny.applib;

public final class MenuResources {
	public static final int delete_contextual_menu = 0x7f0d0001;
	public static final int base_web_menu;
	public static final int main_menu;

	static {
		base_web_menu = 0x7f0d0000;
		main_menu = 0x7f0d0004;
	}
}
