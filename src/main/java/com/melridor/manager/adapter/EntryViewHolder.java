/*
 * Binds one entry row through data binding and keeps a single EntryItemAction for each holder.
 */
package com.melridor.manager.adapter;

import androidx.annotation.NonNull;

import com.melridor.manager.databinding.EntryViewRowBinding;
import com.melridor.manager.list.EntryItemAction;
import com.melridor.manager.model.Entries;

public class EntryViewHolder extends SortedListAdapter.ViewHolder<Entries> {

    private final EntryViewRowBinding binding;

    public EntryViewHolder(@NonNull EntryViewRowBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    @Override
    protected void onBind(@NonNull Entries item) {
        // The first bind creates the action object; later binds of a recycled holder update it in
        // place instead of allocating a new one.
        if (binding.getEntry() == null) {
            binding.setEntry(new EntryItemAction(item, itemView.getContext()));
        } else {
            binding.getEntry().setEntry(item);
        }
    }


}
