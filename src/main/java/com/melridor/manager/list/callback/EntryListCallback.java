/*
 * Receives the entries read by EntryListPresenter.loadEntries, possibly null or empty.
 */
package com.melridor.manager.list.callback;

import com.melridor.manager.model.Entries;

import java.util.List;

public interface EntryListCallback {
    void onEntriesLoaded(List<Entries> entries);
}
