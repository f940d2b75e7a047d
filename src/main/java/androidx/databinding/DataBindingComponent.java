package androidx.databinding;

/**
 * What the data-binding compiler would generate: one getter per instance binding adapter. This
 * app has none.
 */
public interface DataBindingComponent {}
