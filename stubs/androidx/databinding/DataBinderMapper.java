// Stand-in for androidx.databinding's runtime (databinding-runtime is not served here): the layout to
// binding class table that an app provides.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
