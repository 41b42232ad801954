/*
 * Stand-in for the DataBindingComponent interface that a Gradle data-binding build generates in
 * the app; this app binds no layouts, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
