// Stand-in for androidx.databinding's runtime (databinding-runtime is not served here): the base of the
// generated binding classes. Bindings run at once when requested, not on the next frame.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding extends BaseObservable {
    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View mRoot;
    private final Observable[] mObservables;
    private final Observable.OnPropertyChangedCallback[] mListeners;
    private boolean mExecuting;
    private boolean mRebindAgain;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mObservables = new Observable[localFieldCount];
        mListeners = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public static class IncludedLayouts {
    }

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public View getRoot() {
        return mRoot;
    }

    protected void setRootTag(View view) {
        // Stores the binding as the view's plain tag, replacing any tag it had; the library keeps
        // it under its own tag id.
        view.setTag(this);
    }

    protected void requestRebind() {
        executePendingBindings();
    }

    public void executePendingBindings() {
        if (mExecuting) {
            mRebindAgain = true;
            return;
        }
        mExecuting = true;
        try {
            do {
                mRebindAgain = false;
                if (hasPendingBindings()) {
                    executeBindings();
                }
            } while (mRebindAgain);
        } finally {
            mExecuting = false;
        }
    }

    /** Observes the observable in slot localFieldId, dropping the one observed there before. */
    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable old = mObservables[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(mListeners[localFieldId]);
        }
        mObservables[localFieldId] = observable;
        if (observable != null) {
            if (mListeners[localFieldId] == null) {
                // This listener is held strongly by the observable, while the library registers
                // through weak references, so here an observable keeps its binding reachable.
                mListeners[localFieldId] = new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        if (onFieldChange(localFieldId, sender, propertyId)) {
                            requestRebind();
                        }
                    }
                };
            }
            observable.addOnPropertyChangedCallback(mListeners[localFieldId]);
        }
        return true;
    }

    /** The root goes to slot 0, views tagged binding_N to slot N, views in viewsWithIds to their slot. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        // The includes argument is ignored, so included layouts get no binding of their own,
        // unlike the library.
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (isRoot) {
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith(BINDING_TAG_PREFIX)) {
            index = Integer.parseInt(((String) tag).substring(BINDING_TAG_PREFIX.length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }
}
