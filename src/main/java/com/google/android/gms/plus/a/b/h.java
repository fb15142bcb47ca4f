/*
 * Member-less interface that extends c_2 with itself as the type argument.
 */
package com.google.android.gms.plus.a.b;

public interface h extends com.google.android.gms.common.data.c_2<h> {
}
