package unnamed;

/**
 * Stand-in: WidgetActivity's private applyTheme, which nothing calls, takes a theme that nothing
 * sets. This holds no data and has no behaviour.
 */
public class ThemeInfo {
}
