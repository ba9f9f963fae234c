package com.melridor.manager;

/** Data binding's property ids; the bindings here only use _all, the id of a change to the whole object. */
public class BR {
    public static final int _all = 0;
}
