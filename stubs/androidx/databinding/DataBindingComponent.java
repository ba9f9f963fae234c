// Stand-in for androidx.databinding's runtime (databinding-runtime is not served here).
package androidx.databinding;

public interface DataBindingComponent {
}
