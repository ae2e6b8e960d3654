/*
 * Builds a static category screen: onCreateView reads the display size and loads two fonts from
 * assets, then initializeObjects looks up the banner, three headers, eleven product images and
 * names, and eleven cells in the inflated layout. The banner and every image are sized from the
 * screen width alone, so the screen scales with the device width. Bundled drawables are decoded
 * and rescaled to a box half the screen wide, the fonts are applied to headers and names, and the
 * first four cells open ViewProductActivity with a product key built from the cell's position.
 * Fields are filled in that order, so screenWidth and both fonts must be set before
 * initializeObjects runs.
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

public class CategoryFragment extends Fragment {

    /**
     * Cells are looked up by id for numbers 1 to 11, but only the first four are added to cells
     * and get a click listener.
     */
    LinearLayout cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12,
            cell13, cell14, cell15;

    /**
     * Holds the clickable cells in order; a cell's index in this list becomes its product number,
     * so the order of the add calls below decides which product each cell opens.
     */
    ArrayList<LinearLayout> cells;

    /**
     * Display size in pixels, captured in onCreateView; screenWidth drives every size computed in
     * initializeObjects.
     */
    double screenWidth, screenHeight;
    FrameLayout banner;

    ImageView image1, image2, image3, image4, image5, image6, image7, image8, image9, image10, image11, image12,
            image13, image14, image15;
    TextView bannerTxt, productName1, productName2, productName3, productName4, productName5, productName6, productName7,
            productName8, productName9, productName10, productName11, productName12, productName13, productName14,
            productName15, categoryHeader1, categoryHeader2, categoryHeader3;

    TextView groceryHeader, groceryMoreHeader, farmHeader, farmMoreHeader, kidHeader, kidMoreHeader,
            personalHeader, personalMoreHeader, supplementHeader, supplementMoreHeader;

    /**
     * fontContent is applied to the three category headers, fontDropdownContent to the banner text
     * and the product names.
     */
    Typeface fontContent, fontDropdownContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Reading the display needs the hosting activity, which is attached while onCreateView
        // runs, so getActivity() is available here.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Both typefaces are loaded from the app's assets again on every view creation.
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf" );
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf" );

        // Must come after screenWidth and the fonts are assigned, because initializeObjects sizes
        // views from screenWidth and applies both typefaces.
        initializeObjects(rootView);

        return rootView;
    }

    /**
     * Wires the inflated layout in one pass: lookups first, then banner and image sizing, then
     * fonts, then click handlers; each stage uses fields the earlier stage filled, and an id
     * missing from the layout leaves a null field that throws a NullPointerException at its first
     * use.
     */
    public void initializeObjects(View rootView){

        bannerTxt = (TextView) rootView.findViewById(R.id.bannerTxt);

        categoryHeader1 = (TextView) rootView.findViewById(R.id.categoryHeader1);
        categoryHeader2 = (TextView) rootView.findViewById(R.id.categoryHeader2);
        categoryHeader3 = (TextView) rootView.findViewById(R.id.categoryHeader3);

        productName1 = (TextView) rootView.findViewById(R.id.productName1);
        productName2 = (TextView) rootView.findViewById(R.id.productName2);
        productName3 = (TextView) rootView.findViewById(R.id.productName3);
        productName4 = (TextView) rootView.findViewById(R.id.productName4);
        productName5 = (TextView) rootView.findViewById(R.id.productName5);
        productName6 = (TextView) rootView.findViewById(R.id.productName6);
        productName7 = (TextView) rootView.findViewById(R.id.productName7);
        productName8 = (TextView) rootView.findViewById(R.id.productName8);
        productName9 = (TextView) rootView.findViewById(R.id.productName9);
        productName10 = (TextView) rootView.findViewById(R.id.productName10);
        productName11 = (TextView) rootView.findViewById(R.id.productName11);

        image1 = (ImageView) rootView.findViewById(R.id.image1);
        image2 = (ImageView) rootView.findViewById(R.id.image2);
        image3 = (ImageView) rootView.findViewById(R.id.image3);
        image4 = (ImageView) rootView.findViewById(R.id.image4);
        image5 = (ImageView) rootView.findViewById(R.id.image5);
        image6 = (ImageView) rootView.findViewById(R.id.image6);
        image7 = (ImageView) rootView.findViewById(R.id.image7);
        image8 = (ImageView) rootView.findViewById(R.id.image8);
        image9 = (ImageView) rootView.findViewById(R.id.image9);
        image10 = (ImageView) rootView.findViewById(R.id.image10);
        image11 = (ImageView) rootView.findViewById(R.id.image11);

        cell1 = (LinearLayout) rootView.findViewById(R.id.cell1);
        cell2 = (LinearLayout) rootView.findViewById(R.id.cell2);
        cell3 = (LinearLayout) rootView.findViewById(R.id.cell3);
        cell4 = (LinearLayout) rootView.findViewById(R.id.cell4);
        cell5 = (LinearLayout) rootView.findViewById(R.id.cell5);
        cell6 = (LinearLayout) rootView.findViewById(R.id.cell6);
        cell7 = (LinearLayout) rootView.findViewById(R.id.cell7);
        cell8 = (LinearLayout) rootView.findViewById(R.id.cell8);
        cell9 = (LinearLayout) rootView.findViewById(R.id.cell9);
        cell10 = (LinearLayout) rootView.findViewById(R.id.cell10);
        cell11 = (LinearLayout) rootView.findViewById(R.id.cell11);

        banner = (FrameLayout) rootView.findViewById(R.id.banner);

        // Height is the width divided by a fixed width-to-height ratio; for example a 1080 px wide
        // screen gives 1080 / 1.916167664670659 ≈ 563.6, cast down to 563 px.
        double bannerHeight = screenWidth/1.916167664670659;

        // These LinearLayout.LayoutParams replace whatever params the layout gave the banner,
        // setting it to the full screen width; both values are truncated to int.
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams((int)screenWidth, (int)(bannerHeight));
        banner.setLayoutParams(bannerLayoutParams);

        // Each image box is half the screen wide and keeps one fixed ratio: on a 1080 px screen
        // that is 540 px wide and 540 / 1.494565217391304 ≈ 361.3, so 361 px tall after the int
        // cast.
        double imageHeight = (screenWidth/2)/ 1.494565217391304;
        double imageWidth = (screenWidth/2);


        // Each drawable is decoded at its resource size and then rescaled to the computed box with
        // filtering on (the true argument), so the ImageView receives a bitmap already at its
        // display size.
        Bitmap img1= BitmapFactory.decodeResource(getResources(),R.drawable.sparkle);
        image1.setImageBitmap(Bitmap.createScaledBitmap(img1, (int)imageWidth, (int)imageHeight, true));

        Bitmap img2= BitmapFactory.decodeResource(getResources(),R.drawable.shimmer);
        image2.setImageBitmap(Bitmap.createScaledBitmap(img2, (int)imageWidth, (int)imageHeight, true));

        Bitmap img3= BitmapFactory.decodeResource(getResources(),R.drawable.glow);
        image3.setImageBitmap(Bitmap.createScaledBitmap(img3, (int)imageWidth, (int)imageHeight, true));

        Bitmap img4= BitmapFactory.decodeResource(getResources(),R.drawable.glisten);
        image4.setImageBitmap(Bitmap.createScaledBitmap(img4, (int)imageWidth, (int)imageHeight, true));

        Bitmap img5= BitmapFactory.decodeResource(getResources(),R.drawable.shine_on);
        image5.setImageBitmap(Bitmap.createScaledBitmap(img5, (int)imageWidth, (int)imageHeight, true));

        image6.setImageBitmap(Bitmap.createScaledBitmap(img5, (int)imageWidth, (int)imageHeight, true));

        Bitmap img7= BitmapFactory.decodeResource(getResources(),R.drawable.radiance);
        image7.setImageBitmap(Bitmap.createScaledBitmap(img7, (int)imageWidth, (int)imageHeight, true));

        Bitmap img8= BitmapFactory.decodeResource(getResources(),R.drawable.dazzling);
        image8.setImageBitmap(Bitmap.createScaledBitmap(img8, (int)imageWidth, (int)imageHeight, true));

        Bitmap img9= BitmapFactory.decodeResource(getResources(),R.drawable.juices);
        image9.setImageBitmap(Bitmap.createScaledBitmap(img9, (int)imageWidth, (int)imageHeight, true));

        Bitmap img10= BitmapFactory.decodeResource(getResources(),R.drawable.wines);
        image10.setImageBitmap(Bitmap.createScaledBitmap(img10, (int)imageWidth, (int)imageHeight, true));

        Bitmap img11= BitmapFactory.decodeResource(getResources(),R.drawable.gift_cards);
        image11.setImageBitmap(Bitmap.createScaledBitmap(img11, (int)imageWidth, (int)imageHeight, true));

        categoryHeader1.setTypeface(fontContent);
        categoryHeader2.setTypeface(fontContent);
        categoryHeader3.setTypeface(fontContent);
        bannerTxt.setTypeface(fontDropdownContent);
        productName1.setTypeface(fontDropdownContent);
        productName2.setTypeface(fontDropdownContent);
        productName3.setTypeface(fontDropdownContent);
        productName4.setTypeface(fontDropdownContent);
        productName5.setTypeface(fontDropdownContent);
        productName6.setTypeface(fontDropdownContent);
        productName7.setTypeface(fontDropdownContent);
        productName8.setTypeface(fontDropdownContent);
        productName9.setTypeface(fontDropdownContent);
        productName10.setTypeface(fontDropdownContent);
        productName11.setTypeface(fontDropdownContent);

        // A new list is built on each call, so a recreated view never keeps cells from an earlier
        // layout.
        cells = new ArrayList<>();
        cells.add(cell1);
        cells.add(cell2);
        cells.add(cell3);
        cells.add(cell4);

        // One anonymous listener per cell; it does not capture i but looks the clicked view up in
        // cells when the click happens.
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Cells 1 to 4 show the first four boxes, so cell i+1 opens "product-i".
                    Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                    // View does not override equals, so indexOf matches by identity and returns
                    // the clicked cell's 0-based position in cells.
                    intent.putExtra("product", "product-" + cells.indexOf(view));
                    startActivity(intent);
                }
            });
        }
    }

    public void setListeners(){

    }
}
