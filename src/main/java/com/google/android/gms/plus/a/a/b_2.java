/*
 * Member-less interface that extends c_2 with itself as the type argument.
 */
package com.google.android.gms.plus.a.a;

import com.google.android.gms.common.data.c_2;

public interface b_2 extends c_2<b_2> {
}
