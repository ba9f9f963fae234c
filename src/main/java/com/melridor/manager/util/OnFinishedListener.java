/*
 * Single-callback interface that DatabaseRestoreTask invokes after a successful restore.
 */
package com.melridor.manager.util;

public interface OnFinishedListener { void onFinished(); }
