// A stand-in for the old support-library Fragment (android.support.v4.app.Fragment). facebook-login
// 5.x still names it in overloads of LoginManager.logIn*/logInWith*Permissions (a real build runs
// Jetifier over the AAR); javac must see the type to choose the Activity overload the app calls.
// The app never uses this class.
package android.support.v4.app;

public class Fragment {
}
