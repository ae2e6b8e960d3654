package com.weltelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltelin.R;
import com.weltelin.RegistrationActivity;
import com.weltelin.adapters.VoucherAdapter;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.items.VouchersItem;
import com.weltelin.utilities.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab "my profile" of MembershipActivity: the member's stored profile (pref UserData), an edit
 * entry (RegistrationActivity, mode "edit") and the member's vouchers.
 */
public class MyProfileFragment extends Fragment {

    Typeface fontContent, fontDropdownContent;
    DatabaseAdapter mDbHelper;

    TextView profileName, profileDetails, vouchersLabel;
    Button btnEdit;
    ListView vouchersList;

    String firstNameString, middleNameString, lastNameString, emailString, mobileString,
            birthdayString, addressString, barangayString, cityString, provinceString, cardNumberString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        mDbHelper = new DatabaseAdapter(getActivity());
        mDbHelper.open();

        initializeObjects(view);

        return view;
    }

    public void initializeObjects(View view) {
        profileName = (TextView) view.findViewById(R.id.profileName);
        profileDetails = (TextView) view.findViewById(R.id.profileDetails);
        vouchersLabel = (TextView) view.findViewById(R.id.vouchersLabel);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        vouchersList = (ListView) view.findViewById(R.id.vouchersList);

        profileName.setTypeface(fontContent);
        vouchersLabel.setTypeface(fontContent);
        profileDetails.setTypeface(fontDropdownContent);
        btnEdit.setTypeface(fontDropdownContent);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editProfile = new Intent(getActivity(), RegistrationActivity.class);
                editProfile.putExtra("mode", "edit");
                startActivity(editProfile);
                getActivity().overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
            }
        });

        loadProfile();
    }

    @Override
    public void onResume() {
        super.onResume();

        // set by RegistrationActivity after the profile was updated
        Singleton singleton = Singleton.getInstance(getActivity());
        if (singleton.hardReload) {
            singleton.hardReload = false;
            loadProfile();
        }
    }

    public void loadProfile() {
        getData();

        profileName.setText((firstNameString + " " + middleNameString + " " + lastNameString).replaceAll(" +", " ").trim().toLowerCase());
        profileDetails.setText("membership no. " + cardNumberString
                + "\n" + emailString
                + "\n" + mobileString
                + "\n" + dateFormat(birthdayString)
                + "\n" + (addressString + ", " + barangayString + ", " + cityString + ", " + provinceString).toLowerCase());

        ArrayList<VouchersItem> vouchers = new ArrayList<>();
        Cursor cursor = mDbHelper.getVouchers();
        while (cursor.moveToNext()) {
            vouchers.add(new VouchersItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8)));
        }
        cursor.close();
        vouchersList.setAdapter(new VoucherAdapter(getActivity(), R.layout.item_redeem, vouchers));
    }

    public void getData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        String userData = sharedPreferences.getString("UserData", "0");

        try {
            JSONObject user = new JSONArray(userData).getJSONObject(0);

            firstNameString = user.getString("First_Name");
            middleNameString = user.getString("Middle_Name");
            lastNameString = user.getString("Surname");
            emailString = user.getString("Email_Address");
            mobileString = user.getString("Mobile_No");
            birthdayString = user.getString("Birthday");
            addressString = user.getString("Address");
            barangayString = user.getString("Address2");
            cityString = user.getString("Address3");
            provinceString = user.getString("Address4");
            cardNumberString = user.getString("Card_No");
        } catch (JSONException e) {
            Log.e("MyProfileFragment", e.toString());
        }
    }

    public String dateFormat(String input_date) {
        try {
            return new SimpleDateFormat("MMMM dd, yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(input_date));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
