// Stand-in for the data binding runtime's DataBindingComponent (android.databinding): the holder of
// binding adapters handed through the generated bindings. This app has no binding adapters, so it
// has no members.
package android.databinding;

public interface DataBindingComponent {
}
