// Stand-in for the androidx.databinding.DataBindingComponent interface that the data binding
// annotation processor generates in the app. The app declares no @BindingAdapter instance methods,
// so the generated interface has no members. The runtime (databinding-runtime 9.0.0) refers to it
// but does not ship it.
package androidx.databinding;

public interface DataBindingComponent {
}
