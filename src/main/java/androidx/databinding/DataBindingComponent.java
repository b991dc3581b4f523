package androidx.databinding;

/**
 * The component the data binding runtime hands to every binding. The project's layouts use no
 * instance binding adapters, so it asks for none.
 */
public interface DataBindingComponent {
}
