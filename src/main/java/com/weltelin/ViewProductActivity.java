/*
 * Shows one gift-box product chosen by the "product" string extra. onCreate loads five typefaces
 * from assets, records the display size and reads the extra, then calls initializeObjects, which
 * binds views, picks an image and four texts through an if/else chain on the extra, and rounds and
 * scales the photo to the screen width. The fonts and screenWidth are fields that onCreate fills
 * before initializeObjects reads them, so that call has to stay last. The back arrow closes the
 * screen on touch release, and orderOnline hands a fixed web address to whatever app handles
 * viewing links.
 */
package com.weltelin;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds its views, fonts and display size as package-private fields so the setup methods, run in
 * sequence from onCreate, can share them without passing arguments.
 */
public class ViewProductActivity extends Activity {

    ImageView home, back, productPhoto, image1, image2, image3, overlay;
    TextView header, productName, productName2, productName3, productPrice, productDescription, productDetails, relatedHeader;
    /**
     * Set once in onCreate from the display size in pixels; screenWidth drives the size of the
     * product photo in initializeObjects.
     */
    double screenHeight, screenWidth;
    /**
     * Each typeface is created once per screen in onCreate and then assigned to views by
     * initializeObjects, so these must be non-null before that method runs.
     */
    Typeface fontContent, fontDropdownContent, fontFuturaBook, fontFuturaLight, fontMuchacho;
    String product;
    boolean ingredients, procedure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initializeObjects, whose findViewById calls return views from this
        // layout only after it has been inflated.
        setContentView(R.layout.activity_product_details);

        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        fontFuturaBook = Typeface.createFromAsset(getAssets(), "fonts/FuturaBT-Book.otf");
        fontFuturaLight = Typeface.createFromAsset(getAssets(), "fonts/FuturaBT-Light.otf");
        fontMuchacho = Typeface.createFromAsset(getAssets(), "fonts/Muchacho.otf");

        // The width is read before initializeObjects because the photo's scaled size is computed
        // from screenWidth there.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Key into the product chain in initializeObjects. Only "product-0" to "product-9" pick a
        // product image and text; an intent without the extra counts as an unknown product.
        product = getIntent().hasExtra("product") ? getIntent().getStringExtra("product") : "";

        // Runs only after the fonts, screen size and product key above have been set, since it
        // reads all three fields.
        initializeObjects();
    }

    /**
     * Binds the views, fills them from the product key, then attaches the back listener at the
     * end. A key that matches no branch leaves every text empty and shows a transparent photo, so
     * the screen still opens without crashing.
     */
    public void initializeObjects() {
        back = (ImageView) findViewById(R.id.back);
        header = (TextView) findViewById(R.id.header);
        productName = (TextView) findViewById(R.id.productName);
        productDescription = (TextView) findViewById(R.id.productDescription);
        productDetails = (TextView) findViewById(R.id.productDetails);
        productPrice = (TextView) findViewById(R.id.productPrice);
        productPhoto = (ImageView) findViewById(R.id.productPhoto);

        // The header uses the medium weight, the product name the display face, price and
        // description the book weight, and the item list the light weight.
        header.setTypeface(fontDropdownContent);
        productName.setTypeface(fontMuchacho);
        productPrice.setTypeface(fontFuturaBook);
        productDescription.setTypeface(fontFuturaBook);
        productDetails.setTypeface(fontFuturaLight);


        // Every branch below assigns all five of these locals, which lets the shared code after
        // the chain use them without null checks.
        Bitmap productImage;
        String name, price, description, details;

        // Keys are compared with equals, so matching is exact and case-sensitive: "Product-0" or
        // "product-0 " falls through to the final else.
        if (product.equals("product-0")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.sparkle);

            name = "SPARKLE";
            price = "P6,995.00";
            description = "Add a sparkle to any holiday meal with this gift box containing gourmet selections for a scrumptious meal. Let these delectable ingredients light up your Christmas table, as stars do for the night.";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "Alessi Sesame Breadsticks 4.4 oz," +
                    "479 Sea Salt Caramel Popcorn 5 oz," +
                    "Bakery On Main Peanut Butter & Jelly Granola Bar 6," +
                    "Bionaturae Organic Whole Wheat Spaghetti 16 oz, " +
                    "Evolution Salt Himalayan Gourmet Salt Grinder 4 oz," +
                    "Explore Cuisine Organic Brown Rice Pad Thai Noodle, " +
                    "Frontier Herbs & Spices Italian Seasoning 0.64 oz, " +
                    "Glutino Breadcrumbs 7 oz, " +
                    "Parm Crisps Basil Pesto Tub 3 oz, " +
                    "Pacific Pepper & Corn Chowder 32 oz, " +
                    "Peace Cereal Mango Peach Passion 10 oz, " +
                    "Santa Cruz Organic Strawberry Fruit Spread 9.5 oz, " +
                    "Sustainable Sea Tuna Light In Water 4.1 oz, " +
                    "Teeccino Dandelion Caramel Nut 10 Bags, " +
                    "Crunchmaster Multigrain Sea Salt Crackers 4.5 oz, " +
                    "Edensoy Organic Extra Original Soymilk 32 oz, " +
                    "Back To Nature Organic White Rosemary Olive Oil Cr, " +
                    "Bella Famiglia Red Wine Vinegar 16.9 oz, " +
                    "Organicville Organic Mushroom Pasta Sauce 24 oz, " +
                    "Mezzetta Artichoke Hearts 6.5 oz, " +
                    "Fruit Bliss Turkish Figs 5 oz, " +
                    "Healthy Options Sparkling Juice Wildberry, " +
                    "Healthy Options Steel Cut Oats" +
                    "\n\nDimensions: 18.5(L) x 13.5(W) x 10.5(H)in" +
                    "\nWeight: 11.09KG";
        } else if (product.equals("product-1")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.shimmer);

            name = "SHIMMER";
            price = "P3,995.00";
            description = "Holidays are meant to be celebrated with love, laughter, and good food. This gift box will surely bring a shimmer of health and light up one’s palate amidst the bountiful holiday festivities";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "Bakery On Main Double Chocolate Granola Bar 6 oz, " +
                    "Dang Coconut Sticky-rice Chips 3.5 oz, " +
                    "Peeled Peas Please Sea Salt 3.3 oz, " +
                    "Da Vinci Rigatoni Pasta 16 oz, " +
                    "Delgrosso Organic Marinara Pasta Sauce 24 oz, " +
                    "Drew's Medium Thick Chunky Salsa 12 oz, " +
                    "Funny Farm Jalape?o White Goat Cheddar Popcorn 3 , " +
                    "Good Sense Roasted Soy Nuts 6 oz, " +
                    "Lakewood Pomegranate Lemonade 32 oz, " +
                    "Love Grown Power O's Strawberry Cereal 10 oz, " +
                    "Lucy's Lemon Goodness Cookies 5 oz, " +
                    "Mrs. Thinster's Chocolate Chip Cookie Thins 4 oz, " +
                    "Way Better Sweet Potato Tortilla Chips 5.5 oz, " +
                    "Edensoy Organic Original Soymilk 32 oz, " +
                    "Healthy Options Sparkling Juice Peach, " +
                    "Healthy Options Muesli" +
                    "\n\nDimensions: 11.5(L) x 8(W) x 13(H)in" +
                    "\nWeight: 9KG";
        } else if (product.equals("product-2")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.glow);

            name = "GLOW";
            price = "P2,995.00";
            description = "When you need quick and easy meal planning with ready-to-eat and easy-to-prepare ingredients this holiday season, look no further than this gift box filled with shareable healthy treats that glow with goodness.";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "The Good Crisp Company Sour Cream & Onion Potato C, " +
                    "Annas Ginger Cookie Thins 5.25 oz, " +
                    "Dang Sriracha Sticky-rice Chips 3.5 oz, " +
                    "Funny Farm Goat Cheddar Mac N Cheese 5.5 oz, " +
                    "La Mere French Sables 4.41 oz, " +
                    "Ginnybakes Organic Double Chocolate Cookies 1.25 O, " +
                    "Matcha Love Green Tea Matcha 5.2 oz, " +
                    "Mrs. Thinster's Chocolate Chip Cookie Thins 4 oz, " +
                    "Purely Elizabeth Cranberry Pecan Oat Cup 1.1 oz, " +
                    "The Gfb Peanut Butter & Jelly Gluten-free Bites 4, " +
                    "Fruit Bliss Turkish Figs 5 oz, " +
                    "Healthy Options Sparkling Juice Gold Apple, " +
                    "Healthy Options Quick Oats" +
                    "\n\nDimensions: 18.5(L) x 13.5(W) x 10.5(H)in" +
                    "\nWeight: 4.73KG";
        } else if (product.equals("product-3")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.glisten);

            name = "GLISTEN";
            price = "P2,995.00";
            description = "This delectable gift box is a glistening spark of hope. Food allergies and sensitivities need not get in the way of Christmas feasting with this specially curated selection of gluten-free goodies.";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "Annie Chun's Sesame Seaweed 0.35 oz, " +
                    "Belvoir Organic Sparkling Elderflower 8.4 oz, " +
                    "Eda-zen Toasta Ma-me Sweet Bbq 3.5 oz, " +
                    "Funny Farm White Goat Cheddar Popcorn 3 oz, " +
                    "Parm Crisps Original Tub 3 oz, " +
                    "Meditalia Sundried Tomato Spread 6.35 oz, " +
                    "Wholesome Organice Pancake Syrup 20 oz, " +
                    "Zevia Raspberry Lime Energy Drink 12 oz, " +
                    "Peeled Peas Please Garden Herb 3.3 oz, " +
                    "The Good Crisp Company Sour Cream & Onion Potato C, " +
                    "Healthy Options Sparkling Juice Rose, " +
                    "Healthy Options Pancake And Waffle Mix" +
                    "\n\nDimensions: 18.5(L) x 13.5(W) x 10.5(H)in" +
                    "\nWeight: 6KG";
        } else if (product.equals("product-4")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.glimmer);

            name = "GLIMMER";
            price = "P595.00";
            description = "Shine bright anywhere you set foot for the holidays with the LUSTER or GLIMMER gift box. Choose from either set of these mini travel-sized essentials formulated with nature’s potent ingredients such as 1000 roses complex, argan oil and shea butter, perfect for a jet-setter’s all-natural beauty routine.";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "Exotic Marula Oil Silky Smooth Hair Mask," +
                    "Argan Oil & Shea Moisture Rich Shampoo," +
                    "Argan Oil & Shea Moisture Rich Conditioner," +
                    "Argan Oil & Shea Moisture Rich Styling Cream " +
                    "\n\nDimensions: 9(L) x 9.25(W) x 3(H)in" +
                    "\nWeight: 0.55KG";
        } else if (product.equals("product-5")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.luster);

            name = "LUSTER";
            price = "P595.00";
            description = "Shine bright anywhere you set foot for the holidays with the LUSTER or GLIMMER gift box. Choose from either set of these mini travel-sized essentials formulated with nature’s potent ingredients such as 1000 roses complex, argan oil and shea butter, perfect for a jet-setter’s all-natural beauty routine.";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "1000 Roses© Complex Color Care Hair Mask," +
                    "1000 Roses© Soothing Body Lotion," +
                    "Age Defying Shampoo," +
                    "Age Defying Conditioner" +
                    "\n\nDimensions: 9(L) x 9.25(W) x 3(H)in" +
                    "\nWeight: 0.55KG";
        } else if (product.equals("product-6")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.radiance);

            name = "PURE RADIANCE";
            price = "P1,195.00";
            description = "Radiate your pure inner light with this pampering gift box. Indulge the skin with superfruit antioxidants, rosehip + argan oils, shea + cocoa butters, aloe vera, berry complex and water electrolytes, infused with the alluring scent of mandarin vanilla.";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "Mandarin Vanilla Vitalizing Shower Gel," +
                    "Mandarin Vanilla Vitalizing Body Lotion," +
                    "A Path Of Light© Clementine Hand Cream " +
                    "\n\nDimensions: 9(L) x 9.25(W) x 3(H)in" +
                    "\nWeight: 1KG";
        } else if (product.equals("product-7")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.dazzling);

            name = "BE DAZZLING";
            price = "P1,095.00";
            description = "Flaunt dazzling and ultra-sleek tresses at every holiday gathering with this luxurious gift box. Nourish hair strands with the power of Brazilian keratin and argan oil, to make your hair the ultimate crowning glory and light of the party";
            details = "THIS GIFT BOX INCLUDES: \n" +
                    "Giovanni Ultra-sleek Shampoo," +
                    "Giovanni Ultra-sleek Conditioner," +
                    "Giovanni Ultra-sleek Touch-up Hair Towelettes " +
                    "\n\nDimensions: 9(L) x 9.25(W) x 3(H)in" +
                    "\nWeight: 1KG";
        } else if (product.equals("product-8")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.juices);

            name = "SPARKLING JUICES";
            price = "P1,770.00";
            description = "Nothing lights up the holidays better than these sparkling juices made from 100% natural grape juice harvested and bottled in Italy. Eat, drink and be merry! \n\nAvailable in Rose, Red Grape, Acai, Wildberry, Gold Apple, and Peach variants. \n\nSold in cases of 6. Each case contains 6 pcs of the same variant.\n";
            // These last two products have no contents list, so details carries only the
            // dimensions and weight lines.
            details = "Dimensions: 11.5(L) x 8(W) x 13(H)in" +
                    "\nWeight: 9KG";
        } else if (product.equals("product-9")) {
            productImage = BitmapFactory.decodeResource(getResources(), R.drawable.gift_card);

            name = "GIFT CARDS";
            price = "P500 and P1,000";
            description = "Everybody deserves a gift to light up their Christmas. Best suited for those hard-to-gift loved ones, let these gift cards shine a path of light to whatever gift they desire.";
            details = "Dimensions: 3.25(L) x 2(W) x (H)in" +
                    "\nWeight: KG";

        } else {
            // A 1×1 ARGB_8888 bitmap starts fully transparent, so when it is scaled up below, the
            // photo area stays blank but keeps its size.
            productImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            // The chained assignment clears all four texts at once, so no text from the layout's
            // defaults shows for an unknown product.
            name = price = description = details = "";
        }
        // The photo is 25 pixels narrower than the screen, and its height is that width divided by
        // a fixed ratio. Example: a 1080-pixel screen gives width 1055 and height 1055 /
        // 1.358695652173913 ≈ 776.48, cast down to 776. The scaled copy is then given 20-pixel
        // rounded corners. A screen 26 pixels wide or less would produce a zero or negative size,
        // which createScaledBitmap rejects.
        productImage = getRoundCornerBitmap(Bitmap.createScaledBitmap(productImage, (int) (screenWidth - 25), (int) ((screenWidth - 25) / 1.358695652173913), true), 20);
        // productImage now refers to the rounded output; getRoundCornerBitmap has already recycled
        // the scaled bitmap it was given, so that bitmap must not be used again.
        productPhoto.setImageBitmap(productImage);

        productDetails.setText(details);

        productDescription.setText(description);
        productPrice.setText(price);

        productName.setText(name);

        // Listeners are attached after the views are bound, because clickListeners dereferences
        // back.
        clickListeners();
    }

    /**
     * Gives the back arrow pressed feedback by hand: it is darkened while touched and, on release,
     * restored before the activity finishes.
     */
    public void clickListeners() {
        // A touch listener is used instead of a click listener so the tint can be applied at
        // ACTION_DOWN and removed on the same gesture's end.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move and other actions fall through the switch untouched, so the tint stays on
                // while the finger moves.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        // A color with alpha 0x77 over black, drawn with SRC_ATOP, darkens only
                        // the drawable's own opaque pixels, leaving its transparent areas clear.
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    // Both release and cancel clear the tint and close the screen; cancel reaches
                    // here when the system takes the gesture away from the view.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        // Finishing removes this activity and returns to the one below it in the
                        // task, with no result set.
                        finish();
                        break;
                    }
                }

                // Returning true for every action, including ACTION_DOWN, claims the gesture;
                // without it the view would not receive the later ACTION_UP that restores the tint
                // and finishes.
                return true;
            }
        });
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size as the input with its corners cut to
     * transparent arcs of radius pixels. It draws an opaque rounded rectangle as a mask, then
     * draws the source with SRC_IN so only pixels inside the mask keep the source color. The input
     * bitmap is recycled before returning, so the caller gives up ownership of it.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int pixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A fresh ARGB_8888 bitmap is fully transparent, which is what makes everything outside
        // the mask end up clear.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // Anti-aliasing smooths the curved corner edges of the mask, so the corner pixels get
        // partial alpha instead of a jagged step.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rectF = new RectF(0, 0, width, height);

        // The paint's default color is opaque black; only its alpha matters here, since SRC_IN
        // keeps the source color wherever this mask is non-transparent.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN multiplies each source pixel by the destination's alpha, so the bitmap shows
        // inside the rounded shape and stays transparent in the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // With a null source rectangle and rectF covering the whole output, the bitmap is drawn at
        // its full size with no scaling.
        canvas.drawBitmap(bitmap, null, rectF, paint);

        Rect blockDraw = new Rect(0,pixels,0,0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawRect(blockDraw, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);

        // Recycling frees the input's pixel memory right away; any later draw of that bitmap
        // fails, so callers must use only the returned output.
        bitmap.recycle();
        return output;
    }

    /**
     * The View argument is not read; it only gives the method the signature Android requires for a
     * click handler set on a view.
     */
    public void orderOnline(View view) {
        // ACTION_VIEW with an https URI is resolved by the system to a browser or other link
        // handler; if none is installed, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.giftshop.example/christmas/")));
    }
}
