/*
 * Builds the About screen: it sets the action bar title, inflates the layout, wires a button that
 * opens the licenses dialog, and fills two text views with the app's build number and the device
 * id.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.applib.fragments.LicensesDialogFragment;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

public final class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setActionBarTitle(com.serendipity.voguethailand.R.string.about_title);

        View rootView = inflateLayout(com.serendipity.voguethailand.R.layout.about_fragment, container, false);
        // Returning true consumes every touch that reaches the root and that no child handles, so
        // those touches stop here and do not pass to views behind the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button licenseButton = (Button) rootView.findViewById(com.serendipity.voguethailand.R.id.license_button);
        licenseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LicensesDialogFragment licFrag = LicensesDialogFragment.newInstance();
                // The tag lets the fragment manager find the dialog again, for example after the
                // activity is recreated.
                licFrag.show(getFragmentManager(), "licenseDialogFragment");
            }
        });

        TextView textView = (TextView) rootView.findViewById(com.serendipity.voguethailand.R.id.build_no);
        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for no optional package details, because only the base PackageInfo,
            // with its versionCode, is needed.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The label string and the integer versionCode are joined with a single space, giving text
        // such as "<label> 42".
        textView.setText(getResources().getString(com.serendipity.voguethailand.R.string.about_build_no_string) + " " + pInfo.versionCode);

        // Display the device id
        String deviceId = ServicePlusManager.DeviceIdHelper.getDeviceId();
        TextView deviceIdView = (TextView) rootView.findViewById(com.serendipity.voguethailand.R.id.device_id);

        // The id comes from the ServicePlusManager helper and is shown as returned.
        deviceIdView.setText(deviceId);
        return rootView;
    }
}
