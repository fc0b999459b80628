/*
 * Has one static method that takes an activity, a theme, a class and a callback and does nothing
 * with them.
 */
package unnamed;

import android.app.Activity;

/**
 * Stand-in: serves only WidgetActivity's private applyTheme, which nothing calls. It installs
 * nothing.
 */
public class ThemeInstaller {

    public static void install(Activity activity, ThemeInfo theme, Class<?> activityClass, ApplyCallback callback) {
    }
}
