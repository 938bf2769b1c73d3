package octopus.eticketingsystem.com.main.navigation;

/**
 * Callbacks interface for navigation drawer item selection.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(String mainMenuName);
}
