/*
 * Shows a fixed page of seventeen food entries from the fragment_food_facts layout: onCreateView
 * loads two fonts from assets, then initializeObjects looks up a name view and a details view for
 * each entry and gives all thirty-four the same typeface. The code sets no text and adds no
 * listeners, so what each view shows is whatever the layout holds.
 */
package com.weltelin.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltelin.R;

public class FoodFactsFragment extends Fragment {

    /**
     * One field per entry, filled from the ids foodName1 to foodName17.
     */
    TextView foodName1, foodName2, foodName3, foodName4, foodName5, foodName6, foodName7, foodName8, foodName9, foodName10,
            foodName11, foodName12, foodName13, foodName14, foodName15, foodName16, foodName17;

    /**
     * One field per entry, filled from the ids foodDetails1 to foodDetails17.
     */
    TextView foodDetails1, foodDetails2, foodDetails3, foodDetails4, foodDetails5, foodDetails6, foodDetails7, foodDetails8, foodDetails9, foodDetails10,
            foodDetails11, foodDetails12, foodDetails13, foodDetails14, foodDetails15, foodDetails16, foodDetails17;


    /**
     * Both faces are loaded in onCreateView; initializeObjects applies fontDropdownContent to
     * every name and details view.
     */
    Typeface fontContent, fontDropdownContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_food_facts, container, false);

        // Loaded before initializeObjects, which reads fontDropdownContent; getActivity() is
        // available because the fragment is attached while its view is created.
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf" );
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf" );

        // Runs on every view creation, so the fields point at the views of the layout just
        // inflated.
        initializeObjects(rootView);

        return rootView;
    }

    /**
     * Has two stages that must stay in this order: all lookups, then all typeface calls. Any id
     * missing from the layout leaves its field null, and the matching setTypeface call then throws
     * a NullPointerException.
     */
    public void initializeObjects(View rootView){

        // Lookups go through rootView, the freshly inflated layout, because getView() is not yet
        // set while onCreateView is still running.
        foodName1 = (TextView) rootView.findViewById(R.id.foodName1);
        foodName2 = (TextView) rootView.findViewById(R.id.foodName2);
        foodName3 = (TextView) rootView.findViewById(R.id.foodName3);
        foodName4 = (TextView) rootView.findViewById(R.id.foodName4);
        foodName5 = (TextView) rootView.findViewById(R.id.foodName5);
        foodName6 = (TextView) rootView.findViewById(R.id.foodName6);
        foodName7 = (TextView) rootView.findViewById(R.id.foodName7);
        foodName8 = (TextView) rootView.findViewById(R.id.foodName8);
        foodName9 = (TextView) rootView.findViewById(R.id.foodName9);
        foodName10 = (TextView) rootView.findViewById(R.id.foodName10);
        foodName11 = (TextView) rootView.findViewById(R.id.foodName11);
        foodName12 = (TextView) rootView.findViewById(R.id.foodName12);
        foodName13 = (TextView) rootView.findViewById(R.id.foodName13);
        foodName14 = (TextView) rootView.findViewById(R.id.foodName14);
        foodName15 = (TextView) rootView.findViewById(R.id.foodName15);
        foodName16 = (TextView) rootView.findViewById(R.id.foodName16);
        foodName17 = (TextView) rootView.findViewById(R.id.foodName17);

        // Same numbering as the names; adding an entry means a new field, a new lookup here and a
        // new typeface call below, since the count of seventeen is fixed in code.
        foodDetails1 = (TextView) rootView.findViewById(R.id.foodDetails1);
        foodDetails2 = (TextView) rootView.findViewById(R.id.foodDetails2);
        foodDetails3 = (TextView) rootView.findViewById(R.id.foodDetails3);
        foodDetails4 = (TextView) rootView.findViewById(R.id.foodDetails4);
        foodDetails5 = (TextView) rootView.findViewById(R.id.foodDetails5);
        foodDetails6 = (TextView) rootView.findViewById(R.id.foodDetails6);
        foodDetails7 = (TextView) rootView.findViewById(R.id.foodDetails7);
        foodDetails8 = (TextView) rootView.findViewById(R.id.foodDetails8);
        foodDetails9 = (TextView) rootView.findViewById(R.id.foodDetails9);
        foodDetails10 = (TextView) rootView.findViewById(R.id.foodDetails10);
        foodDetails11 = (TextView) rootView.findViewById(R.id.foodDetails11);
        foodDetails12 = (TextView) rootView.findViewById(R.id.foodDetails12);
        foodDetails13 = (TextView) rootView.findViewById(R.id.foodDetails13);
        foodDetails14 = (TextView) rootView.findViewById(R.id.foodDetails14);
        foodDetails15 = (TextView) rootView.findViewById(R.id.foodDetails15);
        foodDetails16 = (TextView) rootView.findViewById(R.id.foodDetails16);
        foodDetails17 = (TextView) rootView.findViewById(R.id.foodDetails17);

        // Setting the typeface in code replaces any typeface the layout declares for these views.
        foodName1.setTypeface(fontDropdownContent);
        foodName2.setTypeface(fontDropdownContent);
        foodName3.setTypeface(fontDropdownContent);
        foodName4.setTypeface(fontDropdownContent);
        foodName5.setTypeface(fontDropdownContent);
        foodName6.setTypeface(fontDropdownContent);
        foodName7.setTypeface(fontDropdownContent);
        foodName8.setTypeface(fontDropdownContent);
        foodName9.setTypeface(fontDropdownContent);
        foodName10.setTypeface(fontDropdownContent);
        foodName11.setTypeface(fontDropdownContent);
        foodName12.setTypeface(fontDropdownContent);
        foodName13.setTypeface(fontDropdownContent);
        foodName14.setTypeface(fontDropdownContent);
        foodName15.setTypeface(fontDropdownContent);
        foodName16.setTypeface(fontDropdownContent);
        foodName17.setTypeface(fontDropdownContent);

        // The details get the same face as the names, so the code gives names and details no
        // difference in typeface.
        foodDetails1.setTypeface(fontDropdownContent);
        foodDetails2.setTypeface(fontDropdownContent);
        foodDetails3.setTypeface(fontDropdownContent);
        foodDetails4.setTypeface(fontDropdownContent);
        foodDetails5.setTypeface(fontDropdownContent);
        foodDetails6.setTypeface(fontDropdownContent);
        foodDetails7.setTypeface(fontDropdownContent);
        foodDetails8.setTypeface(fontDropdownContent);
        foodDetails9.setTypeface(fontDropdownContent);
        foodDetails10.setTypeface(fontDropdownContent);
        foodDetails11.setTypeface(fontDropdownContent);
        foodDetails12.setTypeface(fontDropdownContent);
        foodDetails13.setTypeface(fontDropdownContent);
        foodDetails14.setTypeface(fontDropdownContent);
        foodDetails15.setTypeface(fontDropdownContent);
        foodDetails16.setTypeface(fontDropdownContent);
        foodDetails17.setTypeface(fontDropdownContent);

    }
}
