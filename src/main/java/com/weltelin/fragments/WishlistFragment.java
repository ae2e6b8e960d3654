/*
 * Shows a fixed grid of nine sample product cells. onCreateView inflates the layout, measures the
 * screen and loads two typefaces into fields, then calls initializeObjects, which needs those
 * fields set first. initializeObjects looks up each cell's views and fills every image with one of
 * three bundled drawables, scaled to a square sized from the screen width. It then applies a
 * typeface to the name and category labels and makes each cell open the product screen. All shown
 * content comes from the layout and bundled resources.
 */
package com.weltelin.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltelin.R;
import com.weltelin.ViewProductActivity;

import java.util.ArrayList;

public class WishlistFragment extends Fragment {

    /**
     * Filled in initializeObjects by findViewById against the inflated fragment_wishlist layout;
     * findViewById returns null for an id the layout lacks, and the first method call on that
     * field would then fail.
     */
    ImageView image1, image2,image3,image4, image5, image6, image7,image8, image9, image10,
    image11, image12,image13,image14,image15;

    LinearLayout cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13, cell14, cell15;
    FrameLayout banner;
    TextView bannerTxt;
    TextView productName1,productName2, productName3, productName4,productName5,productName6,productName7,productName8, productName9,productName10,
            productName11,productName12,productName13,productName14,productName15;
    TextView categoryName1,categoryName2, categoryName3, categoryName4,categoryName5,categoryName6,categoryName7,categoryName8, categoryName9;
    TextView supplementMoreHeader, supplementHeader, groceryHeader, groceryMoreHeader, farmHeader, farmMoreHeader,
    personalHeader, personalMoreHeader, kidHeader, kidMoreHeader;

    /**
     * Holds the cells in order so one loop can attach the same click behaviour to each; rebuilt on
     * every initializeObjects call.
     */
    ArrayList<LinearLayout> cells;

    /**
     * Loaded from assets in onCreateView before initializeObjects runs, because that method
     * applies fontDropdownContent to the labels.
     */
    Typeface fontContent, fontDropdownContent;

    /**
     * Window size in pixels from the default display, kept as double so the product size division
     * keeps its fraction until the final int cast.
     */
    double screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wishlist, container, false);

        // getActivity() is non-null here because onCreateView runs while the fragment is attached;
        // the size must be read before initializeObjects needs screenWidth.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Both font files must be present in the app's assets; they are loaded again on each view
        // creation, so a recreated view gets new Typeface objects.
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        // Must follow the screen and font setup above, since initializeObjects reads screenWidth
        // and fontDropdownContent.
        initializeObjects(rootView);

        return rootView;
    }

    /**
     * Public, but called only from onCreateView in this class; calling it again on the same root
     * repeats every lookup, decodes every bitmap again and replaces the listeners.
     */
    public void initializeObjects(View rootView){

        productName1 = (TextView) rootView.findViewById(R.id.productName1);
        productName2 = (TextView) rootView.findViewById(R.id.productName2);
        productName3 = (TextView) rootView.findViewById(R.id.productName3);
        productName4 = (TextView) rootView.findViewById(R.id.productName4);
        productName5 = (TextView) rootView.findViewById(R.id.productName5);
        productName6 = (TextView) rootView.findViewById(R.id.productName6);
        productName7 = (TextView) rootView.findViewById(R.id.productName7);
        productName8 = (TextView) rootView.findViewById(R.id.productName8);
        productName9 = (TextView) rootView.findViewById(R.id.productName9);

        categoryName1 = (TextView) rootView.findViewById(R.id.categoryName1);
        categoryName2 = (TextView) rootView.findViewById(R.id.categoryName2);
        categoryName3 = (TextView) rootView.findViewById(R.id.categoryName3);
        categoryName4 = (TextView) rootView.findViewById(R.id.categoryName4);
        categoryName5 = (TextView) rootView.findViewById(R.id.categoryName5);
        categoryName6 = (TextView) rootView.findViewById(R.id.categoryName6);
        categoryName7 = (TextView) rootView.findViewById(R.id.categoryName7);
        categoryName8 = (TextView) rootView.findViewById(R.id.categoryName8);
        categoryName9 = (TextView) rootView.findViewById(R.id.categoryName9);

        cell1 = (LinearLayout) rootView.findViewById(R.id.cell1);
        cell2 = (LinearLayout) rootView.findViewById(R.id.cell2);
        cell3 = (LinearLayout) rootView.findViewById(R.id.cell3);
        cell4 = (LinearLayout) rootView.findViewById(R.id.cell4);
        cell5 = (LinearLayout) rootView.findViewById(R.id.cell5);
        cell6 = (LinearLayout) rootView.findViewById(R.id.cell6);
        cell7 = (LinearLayout) rootView.findViewById(R.id.cell7);
        cell8 = (LinearLayout) rootView.findViewById(R.id.cell8);
        cell9 = (LinearLayout) rootView.findViewById(R.id.cell9);

        image1 = (ImageView) rootView.findViewById(R.id.image1);
        image2 = (ImageView) rootView.findViewById(R.id.image2);
        image3 = (ImageView) rootView.findViewById(R.id.image3);
        image4 = (ImageView) rootView.findViewById(R.id.image4);
        image5 = (ImageView) rootView.findViewById(R.id.image5);
        image6 = (ImageView) rootView.findViewById(R.id.image6);
        image7 = (ImageView) rootView.findViewById(R.id.image7);
        image8 = (ImageView) rootView.findViewById(R.id.image8);
        image9 = (ImageView) rootView.findViewById(R.id.image9);

        // Each product image is a square about 27.8% of the screen width: for a 1080-pixel-wide
        // screen, 1080 / 3.595505617977528 = 300.375, which the casts below cut to 300 by 300.
        double productWidth = screenWidth/3.595505617977528;
        double productHeight = productWidth;

        // Every image gets its own full-resolution decode of the drawable, then a filtered scale
        // to the square size; the three drawables repeat in the same order across images one to
        // nine. createScaledBitmap throws if the width truncates to zero or less.
        Bitmap image1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_apple);
        image1Bitmap = Bitmap.createScaledBitmap(image1Bitmap, (int) productWidth, (int) productHeight, true);
        image1.setImageBitmap(image1Bitmap);

        Bitmap image2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_sides);
        image2Bitmap = Bitmap.createScaledBitmap(image2Bitmap, (int) productWidth, (int) productHeight, true);
        image2.setImageBitmap(image2Bitmap);

        Bitmap image3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_breakfast);
        image3Bitmap = Bitmap.createScaledBitmap(image3Bitmap, (int) productWidth, (int) productHeight, true);
        image3.setImageBitmap(image3Bitmap);

        Bitmap image44Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_apple);
        image44Bitmap = Bitmap.createScaledBitmap(image44Bitmap, (int) productWidth, (int) productHeight, true);
        image4.setImageBitmap(image44Bitmap);

        Bitmap image55Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_sides);
        image55Bitmap = Bitmap.createScaledBitmap(image55Bitmap, (int) productWidth, (int) productHeight, true);
        image5.setImageBitmap(image55Bitmap);

        Bitmap image66Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_breakfast);
        image66Bitmap = Bitmap.createScaledBitmap(image66Bitmap, (int) productWidth, (int) productHeight, true);
        image6.setImageBitmap(image66Bitmap);

        Bitmap image77Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_apple);
        image77Bitmap = Bitmap.createScaledBitmap(image77Bitmap, (int) productWidth, (int) productHeight, true);
        image7.setImageBitmap(image77Bitmap);

        Bitmap image88Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_sides);
        image88Bitmap = Bitmap.createScaledBitmap(image88Bitmap, (int) productWidth, (int) productHeight, true);
        image8.setImageBitmap(image88Bitmap);

        Bitmap image99Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_breakfast);
        image99Bitmap = Bitmap.createScaledBitmap(image99Bitmap, (int) productWidth, (int) productHeight, true);
        image9.setImageBitmap(image99Bitmap);

        // Name and category labels all use the medium typeface loaded in onCreateView.
        productName1.setTypeface(fontDropdownContent);
        productName2.setTypeface(fontDropdownContent);
        productName3.setTypeface(fontDropdownContent);
        productName4.setTypeface(fontDropdownContent);
        productName5.setTypeface(fontDropdownContent);
        productName6.setTypeface(fontDropdownContent);
        productName7.setTypeface(fontDropdownContent);
        productName8.setTypeface(fontDropdownContent);
        productName9.setTypeface(fontDropdownContent);

        categoryName1.setTypeface(fontDropdownContent);
        categoryName2.setTypeface(fontDropdownContent);
        categoryName3.setTypeface(fontDropdownContent);
        categoryName4.setTypeface(fontDropdownContent);
        categoryName5.setTypeface(fontDropdownContent);
        categoryName6.setTypeface(fontDropdownContent);
        categoryName7.setTypeface(fontDropdownContent);
        categoryName8.setTypeface(fontDropdownContent);
        categoryName9.setTypeface(fontDropdownContent);

        cells = new ArrayList<LinearLayout>();
        cells.add(cell1);
        cells.add(cell2);
        cells.add(cell3);
        cells.add(cell4);
        cells.add(cell5);
        cells.add(cell6);
        cells.add(cell7);
        cells.add(cell8);
        cells.add(cell9);

        // Each listener is a separate instance but ignores i and the clicked view, so every cell
        // starts ViewProductActivity with an Intent that carries no extras, and the opened screen
        // cannot tell which cell was tapped.
        for (int i = 0; i < cells.size(); i++){

            cells.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
