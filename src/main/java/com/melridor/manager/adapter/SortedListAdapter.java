package com.melridor.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * RecyclerView adapter backed by a SortedList. Order comes from the comparator given to the
 * constructor; identity and content checks come from the subclass.
 */
public abstract class SortedListAdapter<T extends SortedListAdapter.Item> extends RecyclerView.Adapter<SortedListAdapter.ViewHolder<? extends T>> {

    private final SortedList<T> sortedList;
    private final LayoutInflater inflater;
    private final Comparator<T> comparator;

    /**
     * Creates a new SortedListAdapter.
     *
     * @param context    The Context in which this Adapter will run
     * @param modelClass The class of the objects this adapter will hold (e.g. Foo.class)
     * @param comparator A comparator for sorting items
     */
    public SortedListAdapter(Context context, Class<T> modelClass, Comparator<T> comparator) {
        inflater = LayoutInflater.from(context);
        this.comparator = comparator;
        // compare uses the comparator given here. The two boolean callbacks go to
        // areContentsTheSame and areItemsTheSame.
        this.sortedList = new SortedList<>(modelClass, new SortedList.Callback<T>() {


            @Override
            public int compare(T l, T r) {
                return SortedListAdapter.this.comparator.compare(l, r);
            }

            @Override
            public void onInserted(int position, int count) {
                SortedListAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                SortedListAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onChanged(int position, int count) {
                SortedListAdapter.this.notifyItemRangeChanged(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                SortedListAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return SortedListAdapter.this.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(T l, T r) {
                return SortedListAdapter.this.areItemsTheSame(l, r);
            }

        });
    }

    /**
     * Checks if two items represent the same thing or not. We call this method to decide
     * if the item should replace an existing item or if it is indeed a new item.
     *
     * @param l first item
     * @param r second item
     * @return True, if items have the same identity or if one should replace the other, False otherwise.
     */
    @MainThread
    protected abstract boolean areItemsTheSame(@NonNull T l, @NonNull T r);

    /**
     * Check if two items have the same content to reason if we should re-draw the item on the
     * screen.
     *
     * @param oldItem old item
     * @param newItem new item
     * @return true if contents of the items are the same and they don't need to be re-rendered.
     */
    @MainThread
    protected abstract boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem);

    /**
     * Creates a {@link BatchEditor} for this adapter to perform operations on items stored in
     * the collection.
     *
     * @return A {@link BatchEditor}
     */
    public final BatchEditor<T> beginBatch() {
        return new BatchEditorImpl();
    }

    /**
     * Unchecked cast. createViewHolder must return holders that accept every item type held in the
     * list.
     */
    @Override
    public final void onBindViewHolder(@NonNull ViewHolder<? extends T> holder, int position) {
        ((ViewHolder<T>) holder).bind(sortedList.get(position));
    }

    @Override
    public final int getItemCount() {
        return sortedList.size();
    }

    @Override
    public final ViewHolder<? extends T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(inflater, parent, viewType);
    }

    @NonNull
    protected abstract ViewHolder<? extends T> createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType);

    /**
     * Returns the matching items in list order as a new list. The sorted list itself is not
     * changed.
     */
    public final List<T> filter(Matcher<T> matcher) {
        final List<T> result = new ArrayList<>();
        final int count = sortedList.size();
        for (int i = 0; i < count; i++) {
            final T item = sortedList.get(i);
            if (matcher.matches(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Holds the views of one item in the RecyclerView.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public abstract static class ViewHolder<T extends Item> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onBind(T item);

        public final void bind(T item) {
            onBind(item);
        }
    }


    public interface Item {

    }

    private interface BatchOperation<T extends Item> {
        void apply(SortedList<T> target);
    }

    public interface Matcher<T> {
        boolean matches(T item);
    }


    public interface BatchEditor<T extends Item> {
        BatchEditor<T> add(final List<T> items);

        void commit();
    }

    /**
     * Operations queued by add run only on commit, in the order they were added. The queue is then
     * cleared, so the editor can be reused.
     */
    private class BatchEditorImpl implements BatchEditor<T> {
        private final List<BatchOperation<T>> pendingOps = new ArrayList<>();

        @Override
        public BatchEditor<T> add(final List<T> items) {
            pendingOps.add(new BatchOperation<T>() {
                @Override
                public void apply(SortedList<T> target) {
                    final List<T> toRemove = filter(new Matcher<T>() {
                        @Override
                        public boolean matches(T item) {
                            return !items.contains(item);
                        }
                    });

                    // Removal walks the separate list returned by filter, so removing from
                    // sortedList does not disturb the loop.
                    for (int i = toRemove.size() - 1; i >= 0; i--) {
                        final T item = toRemove.get(i);
                        sortedList.remove(item);
                    }

                    sortedList.addAll(items);
                }
            });
            return this;
        }

        @Override
        public void commit() {
            sortedList.beginBatchedUpdates();
            for (BatchOperation<T> op : pendingOps) {
                op.apply(sortedList);
            }
            sortedList.endBatchedUpdates();
            pendingOps.clear();
        }
    }
}
