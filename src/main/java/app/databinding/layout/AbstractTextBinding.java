/*
 * Holds the single text view of a one-text layout, handed in by the concrete binding and fixed for
 * its lifetime.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractTextBinding extends ViewDataBinding {
    public final TextView nameView;

    protected AbstractTextBinding(Object bindingComponent, View view, int localFieldCount, TextView nameView) {
        super(bindingComponent, view, localFieldCount);
        this.nameView = nameView;
    }
}
