/*
 * Supplies the drawer's list view and opens or closes the drawer. onAttach keeps the host activity
 * as the receiver of selections. onCreateView builds one row per MENU entry with the fragment
 * itself as the rows' callback, and setup must then be given the drawer and toolbar. A tapped row
 * closes the drawer first and then forwards its label.
 */
package octopus.eticketingsystem.com.main.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import octopus.eticketingsystem.com.R;

/**
 * The drawer of ActivityBase (a framework Fragment, declared in activity_activitybase). Lists the menu
 * and hands the label of the tapped row to the host's onNavigationDrawerItemSelected.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    /**
     * The rows appear in this order, and the host receives these strings unchanged as the
     * selection.
     */
    private static final String[] MENU = {"Home", "Profile", "Search Case", "New Case", "Forms", "Logout"};

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, or this cast throws when the fragment
        // attaches.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView drawerList = new RecyclerView(getActivity());
        drawerList.setBackgroundColor(0xFFFFFFFF);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<NavigationItem> items = new ArrayList<>();
        for (String name : MENU) {
            // Every row gets the same drawable; only the label differs.
            items.add(new NavigationItem(name, getResources().getDrawable(R.drawable.drawer_item)));
        }
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(items);
        // The adapter reports taps to this fragment rather than to the host, so the drawer can
        // close before the host reacts.
        adapter.setNavigationDrawerCallbacks(this);
        drawerList.setAdapter(adapter);
        return drawerList;
    }

    /**
     * Must run before a row is tapped, because closeDrawer uses the drawer stored here. The view
     * with fragmentId is the panel the drawer opens and closes.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrawerOpen()) {
                    closeDrawer();
                } else {
                    mDrawerLayout.openDrawer(mFragmentContainerView);
                }
            }
        });
    }

    public boolean isDrawerOpen() {
        // Returns false instead of failing when setup has not run yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onNavigationDrawerItemSelected(String mainMenuName) {
        // Closing comes first, then the label is forwarded, and only if a host was attached.
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mainMenuName);
        }
    }
}
