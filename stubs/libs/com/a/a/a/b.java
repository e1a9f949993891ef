package com.a.a.a;

import java.util.List;

/**
 * Stand-in for the expandable list library's parent model (not served), under the name its
 * callers use: a() gives the children, b() tells whether the parent starts expanded.
 */
public interface b<C> {

    List<C> a();

    boolean b();
}
