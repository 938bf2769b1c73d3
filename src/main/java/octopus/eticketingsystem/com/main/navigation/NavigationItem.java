package octopus.eticketingsystem.com.main.navigation;

import android.graphics.drawable.Drawable;

/**
 * One drawer row: its label (also the command passed to onNavigationDrawerItemSelected) and its icon.
 */
public class NavigationItem {
    private String mText;
    private Drawable mDrawable;

    public NavigationItem(String text, Drawable drawable) {
        mText = text;
        mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
