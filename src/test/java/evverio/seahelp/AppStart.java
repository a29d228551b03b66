package evverio.seahelp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the app launched from its launcher activity against the stand-in backend,
 * then what its screen shows, printed. Not part of the test run (run with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity screen = AppHost.launch();
        System.out.println("\n=== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        if (drawer != null) {
            StringBuilder entries = new StringBuilder("=== Drawer:");
            for (int i = 0; i < drawer.getMenu().size(); i++) {
                if (drawer.getMenu().getItem(i).isVisible() && drawer.getMenu().getItem(i).getTitle().length() > 0) {
                    entries.append(" [").append(drawer.getMenu().getItem(i).getTitle()).append("]");
                }
            }
            System.out.println(entries);
        }
    }

    /** Prints the text of every shown view, leaving out the closed drawer. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE || view instanceof NavigationView) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
