/*
 * Declares an empty final class with no fields or methods.
 */
package com.alvavex.svenbenny.applib;

public final class ReservedHolder {

}
