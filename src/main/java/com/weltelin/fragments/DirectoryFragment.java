/*
 * Shows a searchable list of stores read from the local database. onCreateView loads two fonts,
 * creates the helpers and calls initializeObjects, which opens the database, copies every row from
 * getStores into StoresItem objects, hands them to StoreAdapter and stretches the ListView to its
 * full content height inside the surrounding ScrollView. Tapping a row sends that store's
 * coordinates, name, address, phone numbers and hours to StoreDetailsActivity, and typing in the
 * activity's search field filters the adapter and toggles the banner image. A Flurry event is
 * logged each time the view is built, and the database helper is closed when the view is
 * destroyed.
 */
package com.weltelin.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.weltelin.R;
import com.weltelin.StoreDetailsActivity;
import com.weltelin.adapters.StoreAdapter;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.items.StoresItem;
import com.weltelin.utilities.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DirectoryFragment extends Fragment {

    /**
     * The field shares its type's name; in new StoreAdapter(...) Java still resolves the name as
     * the class, while elsewhere in expressions it means this field.
     */
    StoreAdapter StoreAdapter;
    ListView storesList;
    DatabaseAdapter mDbHelper;
    /**
     * Rows in cursor order; the click handler indexes straight into this list with the clicked
     * position.
     */
    ArrayList<StoresItem> stores;
    ScrollView idScrollView;
    Functions functions;
    EditText search;
    ImageView bannerImage;

    Typeface fontContent, fontDropdownContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_directory, container, false);

        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf" );
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf" );
        functions = new Functions();
        // Created before initializeObjects, which opens it and runs the store query through it.
        mDbHelper = new DatabaseAdapter(getActivity());

        initializeObjects(rootView);

        // The event carries one parameter, Type=directory; the false argument logs it as a plain
        // event rather than a timed one.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Type", "directory");
        FlurryAgent.logEvent("Show Stores", params, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDbHelper.close();
    }

    public void initializeObjects(View rootView){

        // The database is opened here and closed in onDestroyView; the cursor is released below.
        mDbHelper.open();

        stores = new ArrayList<StoresItem>();

        storesList = (ListView) rootView.findViewById(R.id.storesList);
        idScrollView = (ScrollView) rootView.findViewById(R.id.idScrollView);
        bannerImage = (ImageView) rootView.findViewById(R.id.bannerImage);

        // Posting queues the scroll on the view's message queue, so it runs after this method
        // returns and the view has been attached, instead of before any layout exists.
        idScrollView.post(new Runnable() {
            public void run() {
                idScrollView.scrollTo(0, 0);
            }
        });

        Cursor cursor = mDbHelper.getStores();

        // moveToPosition walks rows 0 to getCount()-1, so an empty result leaves stores empty;
        // each column is fetched by name, and getColumnIndex returns -1 for a name the query does
        // not return.
        for(int i=0; i<cursor.getCount(); i++){
            cursor.moveToPosition(i);
            stores.add(new StoresItem(cursor.getString(cursor.getColumnIndex("StoreID")),cursor.getString(cursor.getColumnIndex("StoreName")),cursor.getString(cursor.getColumnIndex("Address")),
                    cursor.getString(cursor.getColumnIndex("MobileNo")),cursor.getString(cursor.getColumnIndex("DirectLine")),	cursor.getString(cursor.getColumnIndex("MallHours")),
                    cursor.getString(cursor.getColumnIndex("Lat")),cursor.getString(cursor.getColumnIndex("Lon")), 0));
        }

        cursor.close();

        StoreAdapter = new StoreAdapter(getActivity(), 0, stores);
        storesList.setAdapter(StoreAdapter);
        // Must follow setAdapter, because the height is measured from the adapter's own row views.
        setListViewHeightBasedOnItems(storesList);

        storesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
                intent.putExtra("latitude", stores.get(position).getLat());
                intent.putExtra("longitude", stores.get(position).getLon());
                intent.putExtra("nameStore", stores.get(position).getStoreName());
                intent.putExtra("addressStore", stores.get(position).getAddress());
                intent.putExtra("phoneStore", stores.get(position).getDirectLine());
                intent.putExtra("mobileStore", stores.get(position).getMobileNo());
                intent.putExtra("hourStore", stores.get(position).getMallHours());
                startActivity(intent);
            }
        });

        // Looked up on the activity rather than rootView, so the search field has to exist in the
        // hosting activity's layout when this view is built.
        search = (EditText) getActivity().findViewById(R.id.searchText);

        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The query is upper-cased before filtering; an empty field shows the banner again
                // and any other text hides it.
                String text = search.getText().toString().toUpperCase();
                StoreAdapter.filter(text);

                if(text.equals("")){
                    bannerImage.setVisibility(View.VISIBLE);
                }else{
                    bannerImage.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * Sets the ListView's height to the sum of its measured rows, dividers between rows and
     * vertical padding, so every row is laid out at once; with no adapter it changes nothing and
     * returns false.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // No recycled view is passed as convertView; each row is measured with a width of
                // at most 500 dp in pixels and an unspecified height, so it reports its natural
                // height.
                item.measure(  View.MeasureSpec.makeMeasureSpec((int) (500 * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
            int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, 3 rows of 120 px, a 2 px divider and 10 px padding top and bottom give
            // 360 + 2 * 2 + 20 = 384 px.
            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            return false;
        }
    }

}
