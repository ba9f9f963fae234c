package com.melridor.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.melridor.manager.databinding.EntryViewRowBinding;
import com.melridor.manager.model.Entries;

import java.util.Comparator;

/**
 * Identity is the entry id, and content equality is Entries.equals. An entry with the same id but
 * changed fields is therefore redrawn in place rather than removed and re-added.
 */
public class EntryListAdapter extends SortedListAdapter<Entries> {


    public EntryListAdapter(Context context, Comparator<Entries> comparator) {
        super(context, Entries.class, comparator);
    }

    @NonNull
    @Override
    protected ViewHolder<? extends Entries> createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        EntryViewRowBinding binding = EntryViewRowBinding.inflate(inflater, parent, false);
        return new EntryViewHolder(binding);
    }

    /**
     * Check if two items represent the same object or not. We use this call to decide if we can
     * replace an existing item with a new one, or if we should instead remove the old-look-alike
     * from the list and add the new item to the list at its correct position.
     *
     * @param l first item
     * @param r second item
     * @return true, if items have the same identity or if one could be replaced by the other,
     * false otherwise.
     */
    @Override
    protected boolean areItemsTheSame(@NonNull Entries l, @NonNull Entries r) {
        return l.getEntryId().equals(r.getEntryId());
    }

    /**
     * Check if two items have the same content to reason if we should re-draw the item on the
     * screen
     *
     * @param oldItem old item
     * @param newItem new item
     * @return true if contents of the items are the same and they don't need to be re-rendered
     */
    @Override
    protected boolean areContentsTheSame(@NonNull Entries oldItem, @NonNull Entries newItem) {
        return oldItem.equals(newItem);
    }
}
