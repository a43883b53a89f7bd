package androidx.databinding;

/** The binding component type the bindings take (normally generated; no binding adapters need instances here). */
public interface DataBindingComponent {
}
