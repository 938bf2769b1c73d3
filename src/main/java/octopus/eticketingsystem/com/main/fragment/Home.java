/*
 * Home screen fragment that inflates its layout, caches its views, and registers itself as the
 * click listener for the main layout and the clock-in button. It also hides the user-online
 * indicator in the host activity, sets the shared header title to the app name and shows a version
 * label. The click and permission-result handlers perform no actions, and each resume dismisses
 * any progress indicator still showing.
 */
package octopus.eticketingsystem.com.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CButton;
import octopus.eticketingsystem.com.helpers.TblClockInOutData;
import octopus.eticketingsystem.com.main.ActivityBase;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

public class Home extends Fragment implements View.OnClickListener {


    LinearLayout mainLayout;
    CButton btnClockIn;
    TextView track, version;
    String status;

    StoreUserData storeUserData;
    boolean sent = false;
    Activity activity;

    TblClockInOutData clockinout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The host activity is captured once and used both for the user data store and to reach
        // views outside this fragment.
        activity = getActivity();
        storeUserData = new StoreUserData(activity);

        mainLayout = view.findViewById(R.id.mainLayout);
        btnClockIn = view.findViewById(R.id.btn_clock_in);
        track = view.findViewById(R.id.track);
        version = view.findViewById(R.id.version);

        mainLayout.setOnClickListener(this);
        btnClockIn.setOnClickListener(this);

        // The indicator belongs to the host activity's layout. If the host lacks it, the exception
        // is caught and printed so the view is still created.
        try {
            activity.findViewById(R.id.ivUserOnline).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Depends on the static header view in ActivityBase already being set when this view is
        // created.
        ActivityBase.hader_title.setText(getResources().getString(R.string.app_name));
        // The version is a fixed string, so the label always reads "Version 1.0".
        String appVersion = "1.0";
        version.setText("Version " + appVersion);
        return view;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a progress indicator shown by an earlier screen does not stay
        // over the home screen.
        Utils.dismissProgress();
        Log.i("Response", "home");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                break;
        }
    }
}
