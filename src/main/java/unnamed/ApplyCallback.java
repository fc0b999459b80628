/*
 * Keeps nothing: the constructor takes an activity, a theme and a context and stores none of them.
 */
package unnamed;

import android.content.Context;

import net.renrira.launcher.widget.WidgetActivity;

/**
 * Stand-in: serves only WidgetActivity's private applyTheme, which nothing calls. It has no
 * behaviour.
 */
public class ApplyCallback {

    public ApplyCallback(WidgetActivity activity, ThemeInfo theme, Context context) {
    }
}
