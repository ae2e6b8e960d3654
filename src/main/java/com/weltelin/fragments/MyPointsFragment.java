/*
 * Shows a loyalty member's digital card: the member's name and card type, progress toward an
 * upgrade, a QR code of the card number and a circular profile photo. It also lets the member
 * refresh points, upload a photo and activate the digital card. Member data comes from a JSON
 * array stored in SharedPreferences; getData copies it into string fields and layoutData turns
 * those fields into views, while getPoints replaces the stored array from the server and re-runs
 * both. Each Volley call goes through one private RequestQueue, so initializeNetworkQueue must run
 * before any request is added. Photo picking passes through fields of the shared Singleton, which
 * onResume reads back to decode, rotate and upload the chosen image.
 */
package com.weltelin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.flurry.android.FlurryAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.weltelin.MembershipTermsActivity;
import com.weltelin.R;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.utilities.CameraActivity;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;
import com.weltelin.utilities.Singleton;
import com.weltelin.utilities.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string fields mirror one stored UserData object and are rewritten by each getData call.
 * Views are bound once in initializeObjects and then reused by layoutData, the request callbacks
 * and setUserVisibleHint, so those must not run before the view is built.
 */
public class MyPointsFragment extends Fragment {

    /**
     * Bound in initializeObjects; the points, date and card-type labels are rewritten by
     * layoutData on every refresh.
     */
    TextView termsCondition,
            cardNumber, cardType, memberName, totalPoints, totalpointsLabel, asofLabel, pointsRemaining,
            pointsRemainingLabel, expiryDateLabel;
    /**
     * qrCodeContainer holds the black QR image and qrCodeContainer2 the green one with the same
     * contents; updateTimerThread keeps hiding one while showing the other. bg_dim is shown and
     * hidden together with validationLayout.
     */
    ImageView qrCodeContainer, qrCodeContainer2, profilePhotoGreen, refresh, bg_dim;
    /**
     * Helper used here for alerts, MD5 hashing and round cropping; created in onCreateView before
     * any callback can use it.
     */
    Functions f;
    /**
     * A Handler built with no argument binds to the looper of the thread that constructs the
     * fragment; the runnables posted here change views, so that has to be the main thread.
     */
    private Handler customHandler = new Handler();
    /**
     * Kept separate from customHandler so each timer can be removed by its own removeCallbacks
     * call without touching the other.
     */
    private Handler handlerRefresh = new Handler();
    /**
     * All but the first three are filled from the stored UserData JSON by getData. authTicket,
     * userMemberID and authUsername come from their own preference keys and are sent with every
     * server request or used in photo URLs.
     */
    String authTicket, userMemberID, authUsername, firstNameString, middleNameString,
            lastNameString, genderString, statusString, professionString, birthdayString,
            emailString, mobileString, provinceString, cityString, barangayString, addressString,
            cardNumberString, cardTypeString, pointsAccumulated, pointsNeeded, deadLineDate,
            lastDateOfTransaction;

    /**
     * Created from asset files in onCreateView; the bold face is used for figures, names and card
     * type, and the medium face for labels and small text.
     */
    Typeface fontContent, fontDropdownContent;

    /**
     * Shared by uploadImage, getPoints and sendActivationRequest; each call replaces the
     * reference, so a dismiss in any callback closes the most recently shown HUD.
     */
    private ProgressHUD mProgressHUD;
    /**
     * Reset to the current time by each getData call.
     */
    Calendar myCalendar;

    //    REQUEST QUEUE
    private RequestQueue requestQueue;

    /**
     * Both QR images share this listener, and it only writes a log line.
     */
    private View.OnClickListener qrCodeContainerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("HO", "qrCodeContainerClicked");
        }
    };

    // alternates the two QR code images every 3 seconds
    private Runnable updateTimerThread = new Runnable() {

        // Chooses the direction from qrCodeContainer's visibility: if it is visible it fades out
        // and qrCodeContainer2 fades in, otherwise the reverse. New animation objects are loaded
        // on every tick.
        public void run() {

            if (qrCodeContainer.getVisibility() == View.VISIBLE) {

                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                Animation endAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

                qrCodeContainer.startAnimation(startAnimation);
                qrCodeContainer.setVisibility(View.GONE);

                qrCodeContainer2.startAnimation(endAnimation);
                qrCodeContainer2.setVisibility(View.VISIBLE);
            } else {

                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                Animation endAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

                qrCodeContainer2.startAnimation(startAnimation);
                qrCodeContainer2.setVisibility(View.GONE);

                qrCodeContainer.startAnimation(endAnimation);
                qrCodeContainer.setVisibility(View.VISIBLE);

            }

            // Reposting itself makes the swap repeat every 3000 ms until one of the teardown
            // callbacks removes it.
            customHandler.postDelayed(this, 3000);
        }
    };

    private Runnable forceRefresh = new Runnable() {
        // Reposting keeps this 4-hour timer alive; 14,400,000 ms is 4 × 60 × 60 × 1000.
        public void run() {
            // schedule refresh display every 4hrs
            handlerRefresh.postDelayed(this, 14400000);
        }
    };

    //--------------------------------------------------
    SeekBar progressBar;
    /**
     * Opened in initializeObjects; getPoints uses it to store the voucher list the server returns.
     */
    DatabaseAdapter mDbHelper;
    Button btnEdit,btnValidate;
    /**
     * The bitmap owned by this fragment for the chosen photo: any older bitmap is recycled before
     * a new one is assigned, uploadImage sends it, and a successful upload displays it.
     */
    Bitmap profileImage;
    //--------------------------------------------------

    Boolean hasPhoto = null;

    /**
     * Adds nothing beyond the base class; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_mypoints, container, false);

        // Both typefaces are loaded again each time the view is created.
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        f = new Functions();

        mDbHelper = new DatabaseAdapter(getActivity());

        // Must run before hasloadImage, which builds its URL from userMemberID, and before
        // initializeObjects, which reads the name, card number and card type fields.
        getData();

        // The queue has to exist before hasloadImage adds its request on the next line.
        initializeNetworkQueue();

        hasloadImage();

        initializeObjects(rootView);

        Map<String, String> params = new HashMap<>();
        params.put("Subsection", "my points");
        // Logs one analytics event with a Subsection parameter each time the view is created.
        FlurryAgent.logEvent("View Membership", params, false);

        return rootView;
    }

    /**
     * The first call builds and starts the queue with a 1 MB disk cache (1024 * 1024 bytes) in the
     * app cache directory; later calls keep it. This runs from both onCreateView and
     * setUserVisibleHint, and onDestroy stops the queue.
     */
    private void initializeNetworkQueue() {
        if (requestQueue == null) {
            int cacheSize = 1024 * 1024;
            DiskBasedCache diskCache = new DiskBasedCache(getActivity().getCacheDir(), cacheSize);
            BasicNetwork network = new BasicNetwork(new HurlStack());

            requestQueue = new RequestQueue(diskCache, network);
            requestQueue.start();
        }
    }

    /**
     * Binds and styles the views, draws both QR codes, starts the two timers, wires the click
     * handlers and then calls layoutData. getData must already have run, because firstNameString,
     * lastNameString, cardNumberString and cardTypeString are dereferenced here.
     */
    public void initializeObjects(View v) {

        // Opens the database helper so that getPoints can later write vouchers through
        // updateVouchers.
        mDbHelper.open();

        //--------------------------------------------------
        termsCondition = (TextView)v.findViewById(R.id.termsCondition);
        cardNumber = (TextView)v.findViewById(R.id.cardNumber);
        cardType = (TextView)v.findViewById(R.id.cardType);
        memberName = (TextView)v.findViewById(R.id.memberName);
        totalPoints = (TextView)v.findViewById(R.id.totalPoints);
        totalpointsLabel = (TextView)v.findViewById(R.id.totalpointsLabel);
        asofLabel = (TextView)v.findViewById(R.id.asofLabel);
        pointsRemaining = (TextView)v.findViewById(R.id.pointsRemaining);
        pointsRemainingLabel = (TextView)v.findViewById(R.id.pointsRemainingLabel);
        expiryDateLabel = (TextView)v.findViewById(R.id.expiryDateLabel);
        qrCodeContainer = (ImageView)v.findViewById(R.id.qrCodeContainer);
        qrCodeContainer.setOnClickListener(qrCodeContainerClicked);
        qrCodeContainer2 = (ImageView)v.findViewById(R.id.qrCodeContainer2);
        qrCodeContainer2.setOnClickListener(qrCodeContainerClicked);
        profilePhotoGreen = (ImageView)v.findViewById(R.id.profilePhotoGreen);
        refresh = (ImageView)v.findViewById(R.id.refresh);
        // validationLayout is declared as a field further down the class; it holds the card
        // activation prompt.
        validationLayout = (LinearLayout)v.findViewById(R.id.validationLayout);
        bg_dim = (ImageView)v.findViewById(R.id.bg_dim);
        btnValidate= (Button)v.findViewById(R.id.btnValidate);

        // The SeekBar is used only as a progress display whose thumb is replaced with an image
        // below.
        progressBar = (SeekBar) v.findViewById(R.id.progressBar);
        // the progress bar is display only
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // Returning true consumes every touch, so the user cannot drag the thumb;
               // setProgress called from code still moves it.
               return true;
            }
        });

        // Registering lets both a long press and the openContextMenu call in modal show the photo
        // menu built in onCreateContextMenu.
        registerForContextMenu(profilePhotoGreen);

        // The bar's measured height is only known after layout, so the thumb is sized in a
        // pre-draw listener and not directly here.
        progressBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                Resources resources = getResources();
                Drawable d = resources.getDrawable(R.drawable.green_apple);
                int progressBarHeight = progressBar.getMeasuredHeight();

                // The thumb is a square whose side equals the bar height; for example, a 48 px
                // tall bar gets a 48 × 48 px thumb.
                int needed_circle_radius = 1 * progressBarHeight;

                // The cast needs the green_apple resource to load as a BitmapDrawable; any other
                // drawable type would throw ClassCastException here.
                Bitmap undeground_bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(),
                        needed_circle_radius, needed_circle_radius, true);

                Drawable new_thumb = new BitmapDrawable(resources, undeground_bitmap);

                // Bounds are set to the scaled bitmap's intrinsic size, so the thumb draws at
                // exactly the bar height.
                new_thumb.setBounds(0+0, 0, new_thumb.getIntrinsicWidth(), new_thumb.getIntrinsicHeight());

                progressBar.setThumb(new_thumb);

                // The listener removes itself, so the thumb is built only once; returning true
                // lets this frame draw.
                progressBar.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }

        });

        totalPoints.setTypeface(fontContent);
        pointsRemaining.setTypeface(fontContent);

        memberName.setTypeface(fontContent);
        cardType.setTypeface(fontContent);

        cardNumber.setTypeface(fontDropdownContent);
        termsCondition.setTypeface(fontDropdownContent);

        totalpointsLabel.setTypeface(fontDropdownContent);
        asofLabel.setTypeface(fontDropdownContent);
        pointsRemainingLabel.setTypeface(fontDropdownContent);
        expiryDateLabel.setTypeface(fontDropdownContent);

        // Only the first name and surname are shown, both in lower case; the middle name is not
        // used here.
        memberName.setText(firstNameString.toLowerCase()+" "+lastNameString.toLowerCase());

        try {
            // contains matches a "V" anywhere in the card number, not only as a prefix. Such
            // numbers are encoded and shown unchanged.
            if (cardNumberString.contains("V")) {

                // 1000 is the requested width and height of the QR bitmap in pixels, and FIT_XY
                // stretches it to the view.
                Bitmap qrCodeBlack = generateQRCODE(cardNumberString, 1000);
                qrCodeContainer.setImageBitmap(qrCodeBlack);
                qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap qrCodeGreen = generateQRCODEGreen(cardNumberString, 1000);
                qrCodeContainer2.setImageBitmap(qrCodeGreen);
                qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);

                cardNumber.setText(cardNumberString);

            } else {

                // Card numbers without a V get one prepended for both QR images and the label,
                // e.g. "12345" becomes "V12345"; cardNumberString itself is left unchanged.
                Bitmap qrCodeBlack = generateQRCODE("V"+cardNumberString, 1000);
                qrCodeContainer.setImageBitmap(qrCodeBlack);
                qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap qrCodeGreen = generateQRCODEGreen("V"+cardNumberString, 1000);
                qrCodeContainer2.setImageBitmap(qrCodeGreen);
                qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);

                cardNumber.setText("V"+cardNumberString);
            }

        } catch (WriterException e) {
            // generateQRCODE returns null instead of throwing on IllegalArgumentException, so only
            // a WriterException from encoding reaches this catch.
            e.printStackTrace();
        }

        // The first QR swap happens 3 seconds after the view is built.
        customHandler.postDelayed(updateTimerThread, 3000); //--> 3 secs
        handlerRefresh.postDelayed(forceRefresh, 14400000); //--> 4 hrs

        profilePhotoGreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("clicked", "profilePhotoGreen");

                // String.valueOf(null) gives "null", and Boolean.valueOf turns that into false, so
                // only a confirmed true blocks the upload. While hasloadImage is pending, after it
                // fails, or during an upload, a tap opens the photo notice.
                if (Boolean.valueOf(String.valueOf(hasPhoto))) {
                    f.showSimpleAlert(getActivity(), "", "You may only upload a photo once.\n\nPlease contact ask@store.example for assistance.");
                } else {
                    modal();
                }

            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads points and member data from the server; layoutData then redraws the
                // labels.
                getPoints();
            }
        });

        // Html.fromHtml renders the bold, underlined part, but the whole text view is clickable.
        termsCondition.setText(Html.fromHtml("this digital card must be presented during purchase to enjoy membership benefits. <b><u>membership terms and conditions</u></b> apply."));

        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent TermsIntent = new Intent(getActivity(), MembershipTermsActivity.class);
                // The extra "type" with value "privacy" is passed to MembershipTermsActivity.
                TermsIntent.putExtra("type", "privacy");
                startActivity(TermsIntent);
                // overridePendingTransition must follow startActivity to apply the slide-up entry
                // animation to that launch.
                getActivity().overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);

            }
        });

        //--------------------------------------------------
        initializeListeners();

        btnValidate.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the activation confirmation dialog; the request is sent only after the
                // user confirms.
                modalForValidation();
            }

        });

        // layoutData sets the card type label to "green card member", so the card type check below
        // has to run after it to show the staff label.
        layoutData();

        // Only the exact value "GREEN_CARD" gives the green label; any other value, including a
        // different letter case, shows "staff card member".
        if (cardTypeString.equals("GREEN_CARD")) {

            cardType.setText("green card member");

        } else {

            cardType.setText("staff card member");

        }

    }

    //--------------------------------------------------
    LinearLayout validationLayout;

    //--------------------------------------------------
    public void getData() {

        myCalendar = Calendar.getInstance();

        // The same private "WelteLin" preferences that getPoints writes UserData into.
        SharedPreferences prefs = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        // The default "0" is not a JSON array. With no stored data, the JSONArray constructor
        // throws, the catch logs the error and the fields keep their earlier values, which are
        // null on the first call.
        String userString = prefs.getString("UserData", "0");
        authTicket = prefs.getString("userTicket", "");
        userMemberID = prefs.getString("userMemberID", "");
        authUsername = prefs.getString("userUsername", "");

        try {

            JSONArray userArray = new JSONArray(userString);

            // Every element writes the same fields, so the last element wins; an empty array
            // leaves all fields unchanged.
            for (int i=0;i<userArray.length();i++) {

                JSONObject object = userArray.getJSONObject(i);

                // getString throws when a key is missing, which skips the remaining assignments
                // for this element and all later elements. A JSON null becomes the text "null".
                firstNameString = object.getString("First_Name");
                middleNameString = object.getString("Middle_Name");
                lastNameString = object.getString("Surname");
                genderString = object.getString("Gender");
                statusString = object.getString("Marital_Status");
                professionString = object.getString("Profession");
                birthdayString = object.getString("Birthday");
                emailString= object.getString("Email_Address");
                mobileString = object.getString("Mobile_No");
                provinceString = object.getString("Address4");
                cityString = object.getString("Address3");
                barangayString = object.getString("Address2");
                addressString = object.getString("Address");
                cardNumberString = object.getString("Card_No");
                cardTypeString = object.getString("Card_Type");
                pointsAccumulated = object.getString("Accumulated_Points");
                pointsNeeded = object.getString("Points_Needed_for_Renewal_Upgrade");
                deadLineDate = object.getString("Validity_Date_to_qualify_for_Renewal_Upgrade");
                lastDateOfTransaction = object.getString("Last_Date_of_Transaction");

            }

        } catch (JSONException e) {
            Log.e("WelteLin", e.toString());
        }

    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and rewrites it as full month name, two-digit day and
     * year. A string that cannot be parsed returns the fixed fallback instead.
     */
    public String dateFormat(String dateString) {

        Date date = null;

        String format = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        try {
            // parse reads from the start and ignores trailing characters, so a value with extra
            // text after the seconds still parses.
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();

            return "January 01, 1980";
        }

        // No Locale is passed, so the month name comes from the device's default locale.
        SimpleDateFormat dateFormatResult = new SimpleDateFormat("MMMM dd, yyyy");

        return dateFormatResult.format(date);

    }

    /**
     * Encodes the text with ZXing into a size × size BitMatrix and paints each cell as one black
     * or white pixel. It returns null when ZXing rejects the input with IllegalArgumentException,
     * for example for empty contents.
     */
    Bitmap generateQRCODE(String stringToSend, int size) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // Passing null hints makes ZXing use its default error correction level and quiet-zone
            // margin.
            bitMatrix = new MultiFormatWriter().encode(
                    stringToSend,
                    BarcodeFormat.QR_CODE,
                    size,
                    size,
                    null
            );
        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // The pixel index is y × width + x; for example, cell (3, 2) in a 1000-wide matrix
                // goes to index 2003.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps full colour and alpha for each pixel written by setPixels.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }


    /**
     * Works like generateQRCODE, but set cells are painted with the opaque colour 0xFF006324 on
     * opaque white. Both QR images therefore carry identical contents and differ only in colour.
     */
    Bitmap generateQRCODEGreen(String stringToSend, int size) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    stringToSend,
                    BarcodeFormat.QR_CODE,
                    size,
                    size,
                    null
            );
        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }

        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        0xFF006324 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * The timers are stopped because their runnables change views that are being dropped. The
     * photo bitmap is freed, and the Singleton pick is cleared so that a later onResume does not
     * upload an old selection again.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        // The isRecycled check and the reset to null let the same cleanup run again from onDestroy
        // and onDetach without touching a freed bitmap.
        if (profileImage != null) {

            if (!profileImage.isRecycled()) {
                profileImage.recycle();
            }

            profileImage = null;

        }

        Singleton singleton = Singleton.getInstance(getActivity());
        singleton.selectedImagePath = "";
        singleton.selectedImageSource = "";
        singleton.selectedImageUri = null;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Repeats the view teardown here because removeCallbacks and the field resets have no
        // effect the second time, so running this more than once does no harm.
        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        if (requestQueue != null) {
            // The predicate accepts every request, so all pending calls are cancelled and their
            // listeners are not delivered; stop then ends the queue's dispatcher threads.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }

        if (profileImage != null) {

            if (!profileImage.isRecycled()) {
                profileImage.recycle();
            }

            profileImage = null;

        }

        Singleton singleton = Singleton.getInstance(getActivity());
        singleton.selectedImagePath = "";
        singleton.selectedImageSource = "";
        singleton.selectedImageUri = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Repeats the cleanup once more when the fragment leaves its activity.
        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        if (profileImage != null) {

            if (!profileImage.isRecycled()) {
                profileImage.recycle();
            }

            profileImage = null;

        }

        Singleton singleton = Singleton.getInstance(getActivity());
        singleton.selectedImagePath = "";
        singleton.selectedImageSource = "";
        singleton.selectedImageUri = null;

    }

    /**
     * Builds the three-item photo menu only when the long-pressed or opened view is
     * profilePhotoGreen.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        Log.e("BOWANDOW", "onCreateContextMenu");

        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.equals(profilePhotoGreen)) {
            // All three items share the view's id as their item id, so they are told apart by
            // position through getItem(0) and getItem(1).
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Take Photo");
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Select from Photos");
            // The third item has no listener, so choosing it simply closes the menu.
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Cancel");

            menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    Log.i("HO POINTS", "Take Photo");
                    choose("Take Photo");
                    // Returning false lets the menu system continue with its normal handling after
                    // this listener runs.
                    return false;

                }
            });

            menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    Log.i("HO POINTS", "Select from Photos");
                    choose("Select from Photos");
                    return false;

                }
            });

        }

    }

    /**
     * Stores the chosen label, either "Take Photo" or "Select from Photos", in the Singleton and
     * passes it to CameraActivity together with from = "points". onResume reads
     * selectedImageSource back when the fragment comes to the front again.
     */
    public void choose(String camera) {

        Log.e("CHECK POINTS", "CHECK - " + camera);

        Log.i("MyPointsFragment", "choose");

        Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);

        Singleton singleton = Singleton.getInstance(getActivity());
        // onResume compares this value to the same two labels, ignoring letter case, to pick its
        // decoding branch.
        singleton.selectedImageSource = camera;
        Log.e("WelteLin", "camera: method selectedImageSource = " + singleton.selectedImageSource);
        cameraIntent.putExtra("camera", camera);
        cameraIntent.putExtra("from", "points");
        startActivity(cameraIntent);

    }

    /**
     * When the Singleton holds a source label and a non-empty path, this decodes a downsampled
     * copy, rotates it by its EXIF orientation, stores it in profileImage and calls uploadImage.
     * Each branch returns early when the image cannot be decoded or rotated.
     */
    @Override
    public void onResume() {

        super.onResume();

        Log.e("MyPointsFragment", "ONRESUME2");

        Singleton sing = Singleton.getInstance(getActivity());

        Log.e("MyPointsFragment", "REGISTER: onResume: singleton.selectedImageSource = " + sing.selectedImageSource);

        // Both fields must be non-null. Teardown and a successful upload set them to empty
        // strings, so neither branch runs after that.
        if (sing.selectedImageSource != null && sing.selectedImagePath != null) {

            if (sing.selectedImageSource.equalsIgnoreCase("Take Photo") && !sing.selectedImagePath.equalsIgnoreCase("")) {

                String selectedImagePath = sing.selectedImagePath;
                Log.e("BowandWow", "selectedImagePath = " + sing.selectedImagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight
                // and allocates no pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(selectedImagePath, options);
                int h = options.outHeight;
                int w = options.outWidth;
                int inSampleSize = 1;

                // Doubles inSampleSize while half of each side still reaches 200. For a 3000 ×
                // 4000 photo it goes 1 → 2 → 4 → 8 and stops at 3000/8/2 = 187, so the decode is
                // about 375 × 500 and the short side stays at least 200.
                while (w / inSampleSize / 2 >= 200 && h / inSampleSize / 2 >= 200) {//200 will be your required size for display
                    inSampleSize *= 2;
                }

                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;

                // decodeFile returns null when the file cannot be decoded; the getWidth call
                // inside the try then throws, and the catch returns without uploading.
                Bitmap bmp = BitmapFactory.decodeFile(selectedImagePath, options); //load the decoded bitmap according to inSampleSize

                //ROTATE PHOTO BEFORE LOADING

                try {
                    ExifInterface ei = new ExifInterface(selectedImagePath);
                    // A missing orientation tag reads as ORIENTATION_NORMAL, which leaves the
                    // matrix as the identity and the image unrotated.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Log.d("EXIF", "Exif: " + orientation);
                    Matrix matrix = new Matrix();

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }

                    // createBitmap with the matrix returns a rotated copy, and filter = true
                    // smooths the result.
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                } catch (Exception e) {
                    Log.e("MyPointsFragment", "onResume: error = " + e.toString());
                    return;
                }

                ///////////////////////////////////////////////////////

                int width = bmp.getWidth();
                int height = bmp.getHeight();

                boolean isLandscape = width > height ? true : false;

                // maxLength is the shorter side: the height for landscape, the width otherwise;
                // for example, 500 × 375 gives 375 and a resizeScale of 200/375 ≈ 0.533.
                int maxLength = isLandscape ? bmp.getHeight() : bmp.getWidth();
                float resizeScale = 200f / maxLength;

                // the scale matrix is built but never applied
                Matrix matrix = new Matrix();
                matrix.postScale(resizeScale, resizeScale);

                // The previous photo is recycled before the new one is assigned.
                if (profileImage != null) {

                    if (!profileImage.isRecycled()) {
                        profileImage.recycle();
                    }

                    profileImage = null;

                }

                profileImage = bmp;

                // uploadImage reads profileImage when Volley builds the request body, so this
                // bitmap must not be recycled before the request is sent.
                uploadImage();

            } else if (sing.selectedImageSource.equalsIgnoreCase("Select from Photos") && !sing.selectedImagePath.equalsIgnoreCase("")) {
                // This branch decodes from selectedImageUri, although the guard above also
                // requires selectedImagePath to be non-empty.
                Uri selectedImage = sing.selectedImageUri;

                Log.e("WelteLin", "CHOOSE PHOTO = " + selectedImage);
                // The Uri is turned into a file path by Functions.getPath, and everything below
                // reads that path.
                String imageFile = Functions.getPath(getActivity(), selectedImage);
                Log.e("BowAndWow", "selectedImagePath = " + imageFile);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile, options);
                int h = options.outHeight;
                int w = options.outWidth;
                int inSampleSize = 1;

                while (w / inSampleSize / 2 >= 200 && h / inSampleSize / 2 >= 200) {//200 will be your required size for display
                    inSampleSize *= 2;
                }

                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;

                Bitmap bitmap = BitmapFactory.decodeFile(imageFile, options); //load the decoded bitmap according to inSampleSize
                // An undecodable pick returns here, before anything is written to the temporary
                // file.
                if (bitmap == null) {
                    return;
                }

                //--------------------------------------------------
                // copy the picked image into app storage as a JPEG
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                // The fixed file name in internal storage is deleted first, so each pick replaces
                // the previous copy.
                File tempFile = new File(getContext().getFilesDir(), "profilePic.jpg");

                if (tempFile.exists()) {
                    tempFile.delete();
                }

                try {
                    tempFile.createNewFile();
                    // Write errors are only printed; the decode below then reads whatever the file
                    // holds.
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    fos.write(out.toByteArray());
                    fos.close();
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = true;
                // tempFile + "" uses File.toString, which is the file's path; the path is absolute
                // because getFilesDir returns an absolute directory.
                BitmapFactory.decodeFile(tempFile + "", options2);
                int h2 = options2.outHeight;
                int w2 = options2.outWidth;
                int inSampleSize2 = 1;

                // The copy was already reduced, so this loop usually stays at 1; for example, 375
                // × 500 gives 375/1/2 = 187, which is below 200.
                while (w2 / inSampleSize2 / 2 >= 200 && h2 / inSampleSize2 / 2 >= 200) {//200 will be your required size for display
                    inSampleSize2 *= 2;
                }

                options2.inSampleSize = inSampleSize2;
                options2.inJustDecodeBounds = false;

                Bitmap bmp = BitmapFactory.decodeFile(tempFile + "", options2); //load the decoded bitmap according to inSampleSize

                //--------------------------------------------------
                try {
                    // The orientation is read from the original file, because a JPEG written by
                    // Bitmap.compress carries no EXIF orientation tag.
                    ExifInterface ei = new ExifInterface(imageFile);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Log.d("EXIF", "Exif: " + orientation);
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); // rotating bitmap
                } catch (Exception e) {

                    // Any failure here, including a null decode of the copy, ends onResume
                    // silently with no upload.
                    return;
                }

                //--------------------------------------------------
                int width = bmp.getWidth();
                int height = bmp.getHeight();

                boolean isLandscape = width > height ? true : false;

                int maxLength = isLandscape ? bmp.getHeight() : bmp.getWidth();
                float resizeScale = 200f / maxLength;

                // the scale matrix is built but never applied
                Matrix matrix = new Matrix();
                matrix.postScale(resizeScale, resizeScale);

                if (profileImage != null) {

                    if (!profileImage.isRecycled()) {
                        profileImage.recycle();
                    }

                    profileImage = null;

                }

                // Same handoff as the camera branch: the old bitmap is freed, then the new one is
                // stored and uploaded.
                profileImage = bmp;

                uploadImage();
            }

        }

    }

    /**
     * Posts profileImage as a multipart form with the member's credentials. Only a JSON reply with
     * status "ok" sets hasPhoto, shows the new photo and clears the Singleton pick.
     */
    private void uploadImage() {

        Log.i("MyPointsFragment", "uploadImage()");

        String URL = "https://www.store.example/API-beta/upload_image_enc.php";

        mProgressHUD = ProgressHUD.show(getActivity(), " Updating photo...", true, false);

        // hasPhoto stays null while the upload is in flight; the photo click check treats null
        // like false.
        hasPhoto = null;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, URL,
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {

                        // The reply bytes are decoded with the platform's default charset before
                        // JSON parsing.
                        String stringResponse = new String(response.data);

                        Log.e("RESPONSE", stringResponse);

                        // The HUD is dismissed before parsing, so it closes even when the reply is
                        // not valid JSON.
                        mProgressHUD.dismiss();

                        try {
                            JSONObject obj = new JSONObject(stringResponse);
                            String status = obj.getString("status");
                            Log.i("MyPointsFrag", "uploadImage() onRespons: status = " + status);

                            if (status.equals("ok")) {

                                hasPhoto = true;

                                Map<String, String> params = new HashMap<>();
                                params.put("Success", "YES");
                                FlurryAgent.logEvent("Change Photo", params, false);

                                // The uploaded bitmap is shown through
                                // Functions.getRoundedCroppedImage straight away, without
                                // reloading it from the server.
                                profilePhotoGreen.setImageBitmap(f.getRoundedCroppedImage(profileImage, Color.WHITE, 100,3, getActivity()));

                                // ------------------------------------------------------------

                                Singleton singleton = Singleton.getInstance(getActivity());
                                // Clearing the pick stops the next onResume from uploading the
                                // same image again.
                                singleton.selectedImagePath = "";
                                singleton.selectedImageSource = "";
                                singleton.selectedImageUri = null;

                                f.showSimpleAlert(getActivity(), "", "Photo is successfully uploaded");

                            } else {

                                // Any status other than "ok" shows the upload-once message and
                                // leaves hasPhoto null.
                                f.showSimpleAlert(getActivity(), "", "You may only upload a photo once.\n\nPlease contact ask@store.example for assistance.");

                            }

                        } catch (JSONException e) {
                            // A malformed reply is only printed: no alert is shown and hasPhoto
                            // stays null.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        Log.e("ERROR: ", error.toString());

                        // On a network error only the HUD closes. The Singleton pick is kept, so
                        // the next onResume runs the upload again.
                        mProgressHUD.dismiss();

                    }
                }) {

            // The hash field is the MD5 of the lower-cased username joined with a fixed suffix,
            // computed by Functions.md5; getPoints and sendActivationRequest send the same fields
            // with a different action.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> paramsText = new HashMap<>();
                paramsText.put("action", "upload");
                paramsText.put("Email", authUsername);
                paramsText.put("authUsername", authUsername);
                paramsText.put("authTicket", authTicket);
                paramsText.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
                return paramsText;

            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {

                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                // The file part is named after the member id with a .jpg extension and holds
                // quality-80 JPEG bytes from getByte, built when Volley writes the body.
                params.put("file", new VolleyMultipartRequest.DataPart(userMemberID + ".jpg", getByte(profileImage), "image/jpeg"));

                return params;

            }

        };


        // The HUD shown above is closed only in the response and error listeners.
        requestQueue.add(multipartRequest);

    }

    /**
     * Compresses to JPEG at quality 80 into memory; the bitmap must be non-null and not recycled.
     */
    public static byte[] getByte(Bitmap bmp) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();

    }

    public void getPoints() {

        // A random number from 0 to 1000, formatted with %f (for example "r=512.345678"), makes
        // each request URL different.
        double rand = Math.random()*1000;

        String url = String.format("https://www.store.example/API-beta/authenticate.php?r=%f", rand);

        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest myReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {

                        Log.i("MyPointsFragment res", response);

                        try{

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            JSONObject result = new JSONObject(response);
                            String error = result.getString("Error");

                            // Only an Error text longer than one character counts as a failure, so
                            // an empty or one-character value is treated as success.
                            if (error.length() > 1) {
                                f.showSimpleAlert(getActivity(), "", result.getString("Error"));
                            } else {

                                // Reading Results with getString and then parsing it accepts
                                // either a nested JSON object, whose text getString returns, or a
                                // JSON-encoded string.
                                JSONObject results = new JSONObject(result.getString("Results"));

                                SharedPreferences.Editor prefs = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE).edit();
                                JSONArray userData = results.getJSONArray("UserData");
                                JSONArray voucherArray = results.getJSONArray("Vouchers");

                                // apply writes to disk in the background, but the in-memory
                                // preferences update at once, so the getData call below already
                                // reads the new array.
                                prefs.putString("UserData", userData.toString());
                                prefs.apply();

                                // Vouchers go to the local database and are not kept in this
                                // fragment.
                                mDbHelper.updateVouchers(voucherArray);
                                getData();
                                // layoutData sets the card type label to "green card member" again
                                // on this path, because the cardTypeString check runs only in
                                // initializeObjects.
                                layoutData();

                            }

                        } catch(JSONException e) {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            Log.e("WelteLin", e.toString());
                            // Any JSON problem, such as a missing Error, Results, UserData or
                            // Vouchers key, ends in this generic alert.
                            f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");

                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        // error
                        Log.e("ERROR: ", error.toString());

                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }

                        // Network failures, including a timeout after 30 seconds, reach this
                        // listener.
                        f.showSimpleAlert(getActivity(), "", "Unable to connect to the server.");

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> paramsText = new HashMap<>();
                paramsText.put("action", "get_points");
                paramsText.put("Email", authUsername);
                paramsText.put("authUsername", authUsername);
                paramsText.put("authTicket", authTicket);
                paramsText.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                // Only the parameter names are logged, not their values.
                Log.i("WelteLin", "GET_POINTS: PARAMS = " + paramsText.keySet());

                return paramsText;

            }

        };

        // A 30 s timeout and a retry count of -1, so Volley never retries.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding String request to request queue
        myReq.setTag(this);
        // Queued on the fragment's own queue, so the cancelAll in onDestroy also drops it.
        requestQueue.add(myReq);

    }

    /**
     * Fills the progress bar, point labels, dates, photo and activation overlay from the string
     * fields. pointsAccumulated and pointsNeeded must be numeric strings, and initializeObjects
     * must have bound the views.
     */
    public void layoutData() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        String date = dateFormat.format(myCalendar.getTime());

        // The bar's maximum is the sum of both rounded values; for example, 1234.6 accumulated and
        // 765.2 needed give 1235 + 765 = 2000.
        long totalValue = Math.round(Double.parseDouble(pointsAccumulated))+Math.round(Double.parseDouble(pointsNeeded));

        progressBar.setMax((int)totalValue);
        // Progress truncates instead of rounding, so 1234.6 sets 1234 while the label below shows
        // 1235.
        progressBar.setProgress((int)Double.parseDouble(pointsAccumulated));

        // Both dates go through dateFormat, so an unparseable value shows the fallback text
        // instead of failing.
        asofLabel.setText("as of "+dateFormat(lastDateOfTransaction));
        totalPoints.setText(""+Math.round(Double.parseDouble(pointsAccumulated)));
        pointsRemaining.setText(""+Math.round(Double.parseDouble(pointsNeeded)));
        // The expiry label is built as three lines: a lead-in, the formatted deadline and the
        // upgrade target.
        expiryDateLabel.setText("needed by\n"+dateFormat(deadLineDate)+"\n"+"to upgrade to Gold status");

        cardType.setText("green card member");

        String url = "https://www.store.example/API-beta/profilePics/"+userMemberID+".jpg";

        // Both the disk and memory caches are skipped, so every load fetches the photo from the
        // network and a photo replaced at the same URL shows up. A failed load shows the
        // placeholder drawable.
        Glide.with(getActivity())
                .load(url)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .error(R.drawable.green_photo_placeholder)
                .into(new BitmapImageViewTarget(profilePhotoGreen) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The loaded bitmap is wrapped in a RoundedBitmapDrawable set to circular
                        // before it is shown.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profilePhotoGreen.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // A card number containing "V" hides the activation overlay and its dim background; any
        // other number shows both.
        if (cardNumberString.contains("V")) {

            validationLayout.setVisibility(View.GONE);
            bg_dim.setVisibility(View.GONE);

        } else {

            validationLayout.setVisibility(View.VISIBLE);
            bg_dim.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Shows the photo rules. Okay closes the dialog and opens the photo context menu, while the
     * close text only dismisses it.
     */
    public void modal() {

        final Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature must be called before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(com.weltelin.R.layout.popup_photo_notice);

        TextView bodyModal = (TextView) dialog.findViewById(com.weltelin.R.id.bodyModal);
        TextView closeModal = (TextView) dialog.findViewById(com.weltelin.R.id.closeModal);
        final Button okayButton = (Button) dialog.findViewById(com.weltelin.R.id.btnOkay);

        bodyModal.setText("Your photo is a vital part of your membership as it serves to validate your identity. You may only upload ONCE for security reasons. Please do not upload images that are irrelavant or unrelated to your personal appearance.Your photograph or digital image must be: \n\n" +
                " \u2022 Colored, taken recently\n" +
                " \u2022 Taken in front of a plain white or light background");

        closeModal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing here leaves the photo unchanged and opens no menu.
                dialog.cancel();

            }

        });

        okayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is cancelled first, then the context menu registered in
                // initializeObjects is opened over the fragment.
                dialog.cancel();

                // -----------------------------------------------------------
                getActivity().openContextMenu(profilePhotoGreen);

            }

        });

        // show dialog on screen
        dialog.show();

        // The window exists only after show; a transparent background lets the layout's own shape
        // show, and the dialog is centred.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * When the fragment becomes visible, this reloads the stored data, makes sure the queue
     * exists, rechecks for a server photo and reloads it. The activity check covers hints that
     * arrive while the fragment is not attached. layoutData is not called, so the labels keep
     * their earlier values.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            // Refresh tab data:

            if(getActivity() != null) {

                getData();

                initializeNetworkQueue();

                hasloadImage();

                // Same photo URL and cache-free loading as in layoutData.
                String url = "https://www.store.example/API-beta/profilePics/"+userMemberID+".jpg";

                Glide.with(getActivity())
                        .load(url)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .error(R.drawable.green_photo_placeholder)
                        .into(new BitmapImageViewTarget(profilePhotoGreen) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                profilePhotoGreen.setImageDrawable(circularBitmapDrawable);
                            }
                        });

            }


        }
    }

    //--------------------------------------------------
    public void modalForValidation() {

        // Builds a no-title, non-cancelable confirmation dialog for card activation; only the
        // activate button sends the request.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.popup_verification);

        TextView headerModal = (TextView) dialog.findViewById(R.id.headerModal);
        TextView bodyModal = (TextView) dialog.findViewById(R.id.bodyModal);
        TextView closeModal = (TextView) dialog.findViewById(R.id.closeModal);
        final Button verifiedButton = (Button) dialog.findViewById(R.id.btnVerified);
        Button resendButton = (Button) dialog.findViewById(R.id.btnResend);

        headerModal.setText("card activation");

        bodyModal.setText(Html.fromHtml("<br><br>Once you activate your digital membership card, your physical membership card will be deactivated and may no longer be used.<br><br>"));
        verifiedButton.setText("activate");
        // The verification popup's buttons are relabelled: the verified button becomes activate
        // and the resend button becomes cancel.
        resendButton.setText("cancel");

        verifiedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                // The dialog closes before the request is sent, and the progress HUD covers the
                // wait.
                sendActivationRequest();

            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        closeModal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();

            }
        });

        // show dialog on screen
        dialog.show();
        // Once set after show, back presses and outside taps no longer close the dialog; only its
        // three controls do.
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    //--------------------------------------------------
    public void initializeListeners() {

    }

    //--------------------------------------------------
    public void sendActivationRequest() {

        // Posts action activateCard with the same credentials as getPoints. Success logs the event
        // and hides the activation overlay; an Error text, a malformed reply or a network failure
        // shows an alert.
        double rand = Math.random()*1000;

        String url = String.format("https://www.store.example/API-beta/authenticate.php?r=%f", rand);

        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest myReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {

                        Log.i("BowWow res", response);

                        try{

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            JSONObject result = new JSONObject(response);

                            // This reply counts as a failure when its Error is not empty, as in getPoints.
                            if (result.getString("Error").length() > 1) {

                                String error = result.getString("Error");

                                Map<String, String> params = new HashMap<>();
                                params.put("Success", "NO");
                                FlurryAgent.logEvent("Activate VCard", params, false);

                                f.showSimpleAlert(getActivity(), "", result.getString("Error"));

                            } else {

                                f.showSimpleAlert(getActivity(), "", "card is successfully activated");

                                Map<String, String> params = new HashMap<>();
                                params.put("Success", "YES");
                                FlurryAgent.logEvent("Activate VCard", params, false);

                                // The overlay is hidden directly without changing
                                // cardNumberString, so a later layoutData decides its visibility
                                // again from the stored card number.
                                validationLayout.setVisibility(View.GONE);
                                bg_dim.setVisibility(View.GONE);

                            }

                        } catch(JSONException e) {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            Log.e("WelteLin", e.toString());
                            f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");

                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        // error
                        Log.e("ERROR: ", error.toString());
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }

                        f.showSimpleAlert(getActivity(), "", "Unable to connect to the server.");

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> paramsText = new HashMap<>();
                // Only the action differs from the parameters sent by getPoints and uploadImage.
                paramsText.put("action", "activateCard");
                paramsText.put("Email", authUsername);
                paramsText.put("authUsername", authUsername);
                paramsText.put("authTicket", authTicket);
                paramsText.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                Log.i("WelteLin", "sendActivationRequest: PARAMS = " + paramsText.keySet());

                return paramsText;

            }

        };

        // Same 30-second timeout and retry settings as getPoints.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding String request to request queue
        myReq.setTag(this);
        // Queued on the shared queue and cancelled with the rest in onDestroy.
        requestQueue.add(myReq);

    }


    //--------------------------------------------------
    // checks whether a profile photo already exists on the server
    public void hasloadImage() {

        // Requests the member's photo URL with a random query value, so Volley's URL-keyed disk
        // cache cannot answer from an older copy. Any success sets hasPhoto to true, and any
        // error, including a missing file, sets it to false.
        double rand = Math.random()*1000;

        String url = String.format("https://www.store.example/API-beta/profilePics/"+userMemberID+".jpg?r=%f", rand);

        // Zero max width and height decode the image at full size, and a null config leaves the
        // bitmap format at the decoder default.
        ImageRequest imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {

                        // The downloaded bitmap is discarded; only the fact that it exists is
                        // recorded.
                        hasPhoto = true;
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {

                        hasPhoto = false;
                    }
                });

        // A 30-second timeout with the same no-retry settings as the other requests.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        imageRequest.setTag(this);
        requestQueue.add(imageRequest);

    }


    //--------------------------------------------------
}
