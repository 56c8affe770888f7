package androidx.databinding;

/**
 * The app's binding component. It lists the objects that hold instance binding adapters; the app's
 * binding adapters are all static, so there are none.
 */
public interface DataBindingComponent {
}
