/*
 * Builds a product grid screen. onCreateView inflates the layout, measures the window and loads
 * typefaces, then passes the view to initializeObjects. initializeObjects binds the views, sizes
 * the banner to the screen width, scales ten drawables to half-width tiles and applies the fonts.
 * Each tile image goes through getRoundCornerBitmap, which returns a new bitmap with only its top
 * corners rounded and recycles the bitmap it was given. Each of the ten cells gets a click
 * listener that opens ViewProductActivity with a "product" extra naming the tile by its zero-based
 * index.
 */
package com.weltelin.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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

public class ShopFragment extends Fragment {

    /**
     * Window size in pixels. onCreateView stores it and initializeObjects reads it to size the
     * banner and tiles; both stay 0 until onCreateView has run.
     */
    double screenWidth, screenHeight;

    Typeface fontContent, fontDropdownContent, fontMuchacho, fontFutura;

    /**
     * Filled in order from cell1 to cell10, so index i holds the cell whose click sends
     * "product-i".
     */
    ArrayList<LinearLayout> cells;
    LinearLayout cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13, cell14, cell15;
    ImageView image1, image2, image3, image4, image5, image6, image7, image8, image9, image10, image11, image12, image13, image14, image15;
    TextView categoryHeader1, productName1, categoryHeader2, productName2,
            categoryHeader3, productName3, categoryHeader4, productName4, productName5, productName6,
            productName7, productName8, productName9, productName10, productName11, productName12, productName13, productName14, productName15;
    FrameLayout banner;
    TextView saying, description;
    TextView bannerTxt, farmHeader, farmMoreHeader, groceryHeader, groceryMoreHeader, kidHeader, kidMoreHeader,
            personalHeader, personalMoreHeader, supplementHeader, supplementMoreHeader;

    String product;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_products, container, false);

        // Display.getSize writes the display size in pixels into size, and every banner and tile
        // dimension below is derived from it.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // These typefaces must be loaded before initializeObjects runs, because it applies the
        // typeface fields to the text views.
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        fontMuchacho = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muchacho.otf");
        fontFutura = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FuturaBT-Light.otf");

        // Runs last so that screenWidth and the typeface fields are already set when it reads
        // them.
        initializeObjects(v);

        return v;
    }

    /**
     * Assumes screenWidth and the typeface fields are already set. Every id looked up here must
     * exist in the inflated layout, because each found view is used below without a null check.
     */
    public void initializeObjects(View v) {
        categoryHeader1 = (TextView) v.findViewById(R.id.categoryHeader1);
        categoryHeader2 = (TextView) v.findViewById(R.id.categoryHeader2);
        categoryHeader3 = (TextView) v.findViewById(R.id.categoryHeader3);
        categoryHeader4 = (TextView) v.findViewById(R.id.categoryHeader4);

        saying = (TextView) v.findViewById(R.id.saying);
        description = (TextView) v.findViewById(R.id.description);

        productName1 = (TextView) v.findViewById(R.id.productName1);
        productName2 = (TextView) v.findViewById(R.id.productName2);
        productName3 = (TextView) v.findViewById(R.id.productName3);
        productName4 = (TextView) v.findViewById(R.id.productName4);
        productName5 = (TextView) v.findViewById(R.id.productName5);
        productName6 = (TextView) v.findViewById(R.id.productName6);
        productName7 = (TextView) v.findViewById(R.id.productName7);
        productName8 = (TextView) v.findViewById(R.id.productName8);
        productName9 = (TextView) v.findViewById(R.id.productName9);
        productName10 = (TextView) v.findViewById(R.id.productName10);

        image1 = (ImageView) v.findViewById(R.id.image1);
        image2 = (ImageView) v.findViewById(R.id.image2);
        image3 = (ImageView) v.findViewById(R.id.image3);
        image4 = (ImageView) v.findViewById(R.id.image4);
        image5 = (ImageView) v.findViewById(R.id.image5);
        image6 = (ImageView) v.findViewById(R.id.image6);
        image7 = (ImageView) v.findViewById(R.id.image7);
        image8 = (ImageView) v.findViewById(R.id.image8);
        image9 = (ImageView) v.findViewById(R.id.image9);
        image10 = (ImageView) v.findViewById(R.id.image10);

        cell1 = (LinearLayout) v.findViewById(R.id.cell1);
        cell2 = (LinearLayout) v.findViewById(R.id.cell2);
        cell3 = (LinearLayout) v.findViewById(R.id.cell3);
        cell4 = (LinearLayout) v.findViewById(R.id.cell4);
        cell5 = (LinearLayout) v.findViewById(R.id.cell5);
        cell6 = (LinearLayout) v.findViewById(R.id.cell6);
        cell7 = (LinearLayout) v.findViewById(R.id.cell7);
        cell8 = (LinearLayout) v.findViewById(R.id.cell8);
        cell9 = (LinearLayout) v.findViewById(R.id.cell9);
        cell10 = (LinearLayout) v.findViewById(R.id.cell10);

        //resize banner
        banner = (FrameLayout) v.findViewById(R.id.banner);
        // Height follows from width by a fixed ratio, so the banner keeps the same aspect on every
        // screen. For a 1080-pixel window, 1080 / 1.834451901565996 ≈ 588.7, which the int cast
        // truncates to 588.
        double bannerHeight = screenWidth / 1.834451901565996;
        // The params type has to match the banner's parent layout for the size to apply.
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams((int) screenWidth, (int) bannerHeight);
        banner.setLayoutParams(bannerParams);

        //resize image
        double imageWidth = (screenWidth / 2) - 25;
        // Tile height keeps a fixed ratio to tile width. For a 1080-pixel window, imageWidth is
        // 540 - 25 = 515 and imageHeight is about 379.0.
        double imageHeight = imageWidth / 1.358695652173913;

        Bitmap sparkle = BitmapFactory.decodeResource(getResources(), R.drawable.sparkle);
        // The cast applies before the division, so the width is computed in integer math: 1080
        // gives 540 - 25 = 515, and an odd width such as 1081 also gives 515. Each tile is scaled
        // before rounding, so the 20-pixel corner radius looks the same whatever the drawable's
        // original size.
        sparkle = Bitmap.createScaledBitmap(sparkle, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        // getRoundCornerBitmap recycles the bitmap passed in, so the scaled sparkle must not be
        // used after this call.
        image1.setImageBitmap(getRoundCornerBitmap(sparkle, 20));

        Bitmap shimmer = BitmapFactory.decodeResource(getResources(), R.drawable.shimmer);
        shimmer = Bitmap.createScaledBitmap(shimmer, (int) screenWidth / 2 - 20, (int) imageHeight, true);
        image2.setImageBitmap(getRoundCornerBitmap(shimmer, 20));

        Bitmap glow = BitmapFactory.decodeResource(getResources(), R.drawable.glow);
        glow = Bitmap.createScaledBitmap(glow, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        image3.setImageBitmap(getRoundCornerBitmap(glow, 20));

        Bitmap glisten = BitmapFactory.decodeResource(getResources(), R.drawable.glisten);
        glisten = Bitmap.createScaledBitmap(glisten, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        image4.setImageBitmap(getRoundCornerBitmap(glisten, 20));

        Bitmap glimmer = BitmapFactory.decodeResource(getResources(), R.drawable.glimmer);
        Bitmap luster = BitmapFactory.decodeResource(getResources(), R.drawable.luster);
        glimmer = Bitmap.createScaledBitmap(glimmer, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        luster = Bitmap.createScaledBitmap(luster, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        image5.setImageBitmap(getRoundCornerBitmap(glimmer, 20));
        image6.setImageBitmap(getRoundCornerBitmap(luster, 20));

        Bitmap radiance = BitmapFactory.decodeResource(getResources(), R.drawable.radiance);
        radiance = Bitmap.createScaledBitmap(radiance, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        image7.setImageBitmap(getRoundCornerBitmap(radiance, 20));

        Bitmap dazzling = BitmapFactory.decodeResource(getResources(), R.drawable.dazzling);
        dazzling = Bitmap.createScaledBitmap(dazzling, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        image8.setImageBitmap(getRoundCornerBitmap(dazzling, 20));

        Bitmap juices = BitmapFactory.decodeResource(getResources(), R.drawable.juices);
        juices = Bitmap.createScaledBitmap(juices, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        image9.setImageBitmap(getRoundCornerBitmap(juices, 20));

        Bitmap gift_card = BitmapFactory.decodeResource(getResources(), R.drawable.gift_card);
        gift_card = Bitmap.createScaledBitmap(gift_card, (int) screenWidth / 2 - 25, (int) imageHeight, true);
        image10.setImageBitmap(getRoundCornerBitmap(gift_card, 20));

        //fonts
        categoryHeader1.setTypeface(fontMuchacho);
        categoryHeader2.setTypeface(fontMuchacho);
        categoryHeader3.setTypeface(fontMuchacho);
        categoryHeader4.setTypeface(fontMuchacho);

        saying.setTypeface(fontMuchacho);
        description.setTypeface(fontFutura);

        productName1.setTypeface(fontMuchacho);
        productName2.setTypeface(fontMuchacho);
        productName3.setTypeface(fontMuchacho);
        productName4.setTypeface(fontMuchacho);
        productName5.setTypeface(fontMuchacho);
        productName6.setTypeface(fontMuchacho);
        productName7.setTypeface(fontMuchacho);
        productName8.setTypeface(fontMuchacho);
        productName9.setTypeface(fontMuchacho);
        productName10.setTypeface(fontMuchacho);

        // A new list is built each time initializeObjects runs, so recreating the view does not
        // keep cells from an earlier view.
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
        cells.add(cell10);

        // Each listener opens ViewProductActivity with the "product" extra set to "product-" plus
        // the zero-based cell index, so cell1 sends "product-0" and cell10 sends "product-9".
        // Changing the key or this value format changes what the activity receives.
        cell1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getActivity() is evaluated at click time, so this relies on the fragment still
                // being attached when the cell is tapped.
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-0");
                startActivity(intent);
            }
        });

        cell2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-1");
                startActivity(intent);
            }
        });

        cell3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-2");
                startActivity(intent);
            }
        });

        cell4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-3");
                startActivity(intent);
            }
        });

        cell5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-4");
                startActivity(intent);
            }
        });

        cell6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-5");
                startActivity(intent);
            }
        });

        cell7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-6");
                startActivity(intent);
            }
        });


        cell8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-7");
                startActivity(intent);
            }
        });


        cell9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-8");
                startActivity(intent);
            }
        });


        cell10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                intent.putExtra("product", "product-9");
                startActivity(intent);
            }
        });
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size as the input, with only the two top corners
     * rounded by the given radius in pixels. It recycles the input, so callers must pass a bitmap
     * they no longer need and use only the returned one.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int pixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The default paint color is opaque black. Only its coverage matters, because the first
        // fill serves as the mask that SRC_IN later fills with the image. Anti-aliasing smooths
        // the curved edge.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RectF rectF = new RectF(0, 0, width, height);
        // Draws the rounded mask onto the fully transparent bitmap; pixels outside the curve stay
        // transparent.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps the source only where the destination already has alpha, so the image
        // appears only inside the rounded mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect draws the whole bitmap into rectF; because both have the same size,
        // the copy is pixel for pixel.
        canvas.drawBitmap(bitmap, null, rectF, paint);

        // Covers everything from y = pixels down to the bottom, so only the top band keeps its
        // curves. With pixels 20 on a 515×379 tile the rectangle is (0, 20, 515, 379), which
        // squares off the bottom corners.
        Rect squareRect = new Rect(0, pixels, width, height); //  Construct a temporary rectangle
        // SRC overwrites this area with the opaque paint, making it fully covered again whatever
        // the previous pass left there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // Switch Xfermode to SRC
        canvas.drawRect(squareRect, paint);  // Draw a square using temporary rect obj

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The second SRC_IN pass fills the squared lower area with the image, including the bottom
        // corners that the rounded mask had cut away.
        canvas.drawBitmap(bitmap, null, rectF, paint);
        // Frees the input's pixel memory; drawing the passed bitmap after this fails, which is why
        // callers pass only their scaled copy.
        bitmap.recycle();
        return result;
    }
}
