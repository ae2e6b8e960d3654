/*
 * Shows a gold-tier membership card: it reads the member record cached as JSON in shared
 * preferences and shows the name, card number, two QR codes that swap in turn, a read-only points
 * bar and the profile photo. getData copies the cached record into string fields,
 * initializeObjects binds the views, and layoutData turns those strings into text, progress and
 * visibility; getPoints fetches fresh data, rewrites the preferences and runs getData and
 * layoutData again. A profile photo goes from the notice dialog to the context menu, then to
 * choose and CameraActivity, and back through onResume, which reads the selection from the shared
 * Singleton, decodes and rotates it, and passes it to uploadImage. Two Handlers run the QR swap
 * and the periodic refresh, and every lifecycle teardown cancels them; all requests go through a
 * private Volley queue that must exist before any request is added.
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
 * The view callbacks, the Volley listeners and the two timer runnables all share these
 * package-private fields; a RequestQueue built this way delivers its listener callbacks on the
 * main thread, so those listeners can update views directly.
 */
public class MyGoldPointsFragment extends Fragment {

    /**
     * All of these stay null until initializeObjects binds them, so layoutData and the timer
     * runnables need initializeObjects to have run first.
     */
    TextView cardType, termsCondition,cardNumber, memberName, totalPoints, totalpointsLabel, asofLabel, pointsRemaining, pointsRemainingLabel, expiryDateLabel;
    SeekBar progressBar;
    ImageView profilePhotoGold, qrCodeContainer, qrCodeContainer2, birthdayPrivilege, bg_dim, refresh;

    /**
     * Helper used for alert dialogs, the md5 request hash and the rounded profile image.
     */
    Functions f;
    /**
     * Like the other fields filled from the cached record, this holds the raw server text and is
     * formatted only when layoutData runs.
     */
    String deadLineDate;
    String lastDateOfTransaction;
    String cardNumberString;
    /**
     * Holds integer text; layoutData shows the birthday badge only when it parses to a value above
     * zero.
     */
    String qualifiedBirthdayPrivelege;
    /**
     * pointsAccumulated and pointsNeeded are decimal text, parsed with Double.parseDouble in
     * layoutData.
     */
    String pointsAccumulated;
    String pointsNeeded;
    /**
     * Posts updateTimerThread, which swaps the two QR images every 3000 ms.
     */
    private Handler customHandler = new Handler();
    /**
     * Posts forceRefresh, which calls getPoints every 14400000 ms, which is 4 hours.
     */
    private Handler handlerRefresh = new Handler();
    Calendar myCalendar;
    /**
     * Read from shared preferences by getData and sent as form fields with every server request in
     * this class.
     */
    String authTicket, authUsername, userMemberID;
    LinearLayout validationLayout;
    Button btnEdit, btnValidate;

    /**
     * getData fills all of these from the last element of the cached UserData array; this class
     * reads only the name, card number and card type.
     */
    String firstNameString, middleNameString, lastNameString, genderString, statusString, professionString, birthdayString, emailString, mobileString, provinceString, cityString, barangayString, addressString, cardTypeString;

    /**
     * Opened in initializeObjects; getPoints later writes the vouchers through it.
     */
    DatabaseAdapter mDbHelper;
    Typeface fontContent, fontDropdownContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mypointsgold, container,
                false);

        // Both typefaces are loaded from assets each time the view is created and applied in
        // initializeObjects.
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");

        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        f = new Functions();
        mDbHelper = new DatabaseAdapter(getActivity());
        // Must run before initializeObjects, which reads firstNameString, lastNameString and
        // cardNumberString right away.
        getData();
        // Creates the queue before hasloadImage, because hasloadImage adds its request to it at
        // once.
        initializeNetworkQueue();
        // Runs asynchronously; hasPhoto becomes valid only after the image request returns, and
        // until then it keeps its previous value (false at first).
        hasloadImage();

        initializeObjects(view);
        

        // Logs a view event to Flurry with the subsection as its parameter; the false flag marks
        // it as not timed.
        Map<String, String> eventParams = new HashMap<String, String>();   
        eventParams.put( "Subsection", "my points" );
        FlurryAgent.logEvent("View Membership",eventParams,false);

        return view;
    }

    /**
     * Created lazily and reused; onDestroy cancels every pending request and stops it.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue only once, so the repeated calls from onCreateView and setUserVisibleHint
     * do not create extra queues or worker threads.
     */
    private void initializeNetworkQueue() {
        if (requestQueue == null) {
            // Response cache of 1024 * 1024 bytes (1 MiB) in the app's cache directory.
            DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // A queue built by hand does nothing until start() launches its cache and network
            // dispatcher threads.
            requestQueue.start();
        }
    }

    /**
     * Binds the views, styles them, renders both QR codes, starts the two timers, wires the click
     * handlers and finally fills the data views through layoutData.
     */
    public void initializeObjects(View view) {
        // Open connection to DB
        mDbHelper.open();

        termsCondition = (TextView) view.findViewById(R.id.termsCondition);
        cardNumber = (TextView) view.findViewById(R.id.cardNumber);
        cardType = (TextView) view.findViewById(R.id.cardType);
        memberName = (TextView) view.findViewById(R.id.memberName);
        totalPoints = (TextView) view.findViewById(R.id.totalPoints);
        totalpointsLabel = (TextView) view.findViewById(R.id.totalpointsLabel);
        asofLabel = (TextView) view.findViewById(R.id.asofLabel);
        pointsRemaining = (TextView) view.findViewById(R.id.pointsRemaining);
        pointsRemainingLabel = (TextView) view
                .findViewById(R.id.pointsRemainingLabel);

        expiryDateLabel = (TextView) view.findViewById(R.id.expiryDateLabel);
        qrCodeContainer = (ImageView) view.findViewById(R.id.qrCodeContainer);
        // Both QR click listeners only write a log line.
        qrCodeContainer.setOnClickListener(qrCodeContainerClicked);

        qrCodeContainer2 = (ImageView) view.findViewById(R.id.qrCodeContainer2);
        qrCodeContainer2.setOnClickListener(qrCodeContainerClicked2);

        profilePhotoGold = (ImageView) view.findViewById(R.id.profilePhotoGold);
        birthdayPrivilege = (ImageView) view
                .findViewById(R.id.birthdayPrivilege);
        validationLayout = (LinearLayout) view.findViewById(R.id.validationLayout);
        bg_dim = (ImageView) view.findViewById(R.id.bg_dim);
        btnValidate = (Button) view.findViewById(R.id.btnValidate);


        progressBar = (SeekBar) view.findViewById(R.id.progressBar);
        // Returning true consumes every touch, so the user cannot drag the bar; it changes only
        // through setProgress in layoutData.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        refresh = (ImageView) view.findViewById(R.id.refresh);

        // Registration is what lets modal open this menu later through openContextMenu;
        // onCreateContextMenu then fills it.
        registerForContextMenu(profilePhotoGold);


        // The bar's measured height is only known once layout is done, so the thumb is built in a
        // pre-draw callback and not here.
        progressBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Resources resource = getResources();
                Drawable d1 = resource.getDrawable(R.drawable.gold_apple);//Your sign image
                int height = progressBar.getMeasuredHeight() * 1;
                Bitmap bitmapOrg = ((BitmapDrawable) d1).getBitmap();

                Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, height, height, true);// square thumb sized to the bar height
                Drawable d = new BitmapDrawable(resource, bitmapResized);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                progressBar.setThumb(d);
                // Removing the listener makes the thumb get built once; otherwise a new scaled
                // bitmap would be made before every frame.
                progressBar.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the pending draw go ahead with the new thumb.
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

        // Shows first and last name in lower case; the middle name is not shown.
        memberName.setText(firstNameString.toLowerCase() + " " + lastNameString.toLowerCase());

        try {
            // The scanned value and the shown number always carry a V: a card number that already
            // contains one is used as is, otherwise a V is put in front, e.g. "12345" becomes
            // "V12345" in both QR codes and the label.
            if (cardNumberString.contains("V"))
            {
                // Each QR bitmap is requested at 1000 x 1000 pixels and stretched by FIT_XY to
                // fill its container.
                Bitmap qrCodeBlack = generateQRCODE(cardNumberString, 1000);
                qrCodeContainer.setImageBitmap(qrCodeBlack);
                qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);


                Bitmap qrCodeGold = generateQRCODEGold(cardNumberString, 1000);
                qrCodeContainer2.setImageBitmap(qrCodeGold);
                qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);
                cardNumber.setText(cardNumberString);
            }
            else
            {
                Bitmap qrCodeBlack = generateQRCODE("V" + cardNumberString, 1000);
                qrCodeContainer.setImageBitmap(qrCodeBlack);
                qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);


                Bitmap qrCodeGold = generateQRCODEGold("V" + cardNumberString, 1000);
                qrCodeContainer2.setImageBitmap(qrCodeGold);
                qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);
                cardNumber.setText("V" + cardNumberString);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The first swap comes 3 seconds after the view is built; the runnable then posts itself
        // again.
        customHandler.postDelayed(updateTimerThread, 3000);
        // The first automatic refresh comes 4 hours after the view is built.
        handlerRefresh.postDelayed(forceRefresh, 14400000);


        // Hyperlink text
        termsCondition.setText(Html
                .fromHtml("this digital card must be presented during purchase to enjoy membership benefits. <b><u>membership terms and conditions</u></b> apply."));
        // The whole text view is clickable, not just the underlined part, and it opens the terms
        // screen.
        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MembershipTermsActivity.class);
                // The terms screen receives "privacy" under the "type" extra.
                intent.putExtra("type", "privacy");
                startActivity(intent);
                // Plays a slide-up transition for the new activity while this screen uses the stay
                // animation.
                getActivity().overridePendingTransition(
                        R.anim.slide_bottom_to_top, R.anim.stay);
            }
        });

        initializeListeners();

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh runs the same request as the 4-hour timer.
                getPoints();

            }
        });

        profilePhotoGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasPhoto is set by hasloadImage or by a successful upload; when it is true the
                // only response is the once-only alert.
                if (hasPhoto) {
                    f.showSimpleAlert(getActivity(), "", "You may only upload a photo once.\n\nPlease contact support@vitashop.example for assistance.");
                } else {
                    modal();
                }
            }

        });

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the confirmation dialog; the request goes out after the user taps
                // activate there.
                modalForValidation();

            }
        });



        // Runs last because it writes into views bound above.
        layoutData();

    }

    /**
     * Reloads the auth values and the cached member record from the "WelteLin" preferences into
     * the string fields.
     */
    public void getData() {

        myCalendar = Calendar.getInstance();

        SharedPreferences settings = getActivity().getSharedPreferences(
                "WelteLin", Context.MODE_PRIVATE);
        // When nothing is stored, the default "0" cannot be parsed as a JSON array, so the
        // JSONException path below runs.
        String userData = settings.getString("UserData", "0");

        authTicket = settings.getString("userTicket", "");
        userMemberID = settings.getString("userMemberID", "");
        authUsername = settings.getString("userUsername", "");

        try {
            JSONArray jsonArray = new JSONArray(userData);
            // Each element overwrites the same fields, so with several elements the last one wins.
            for (int i = 0; i < jsonArray.length(); i++) {

                // getString throws if any of these keys is missing, which stops the loop with the
                // fields already read kept.
                JSONObject json = jsonArray.getJSONObject(i);
                firstNameString = json.getString("First_Name");
                middleNameString = json.getString("Middle_Name");
                lastNameString = json.getString("Surname");
                genderString = json.getString("Gender");
                statusString = json.getString("Marital_Status");
                professionString = json.getString("Profession");
                birthdayString = json.getString("Birthday");

                emailString = json.getString("Email_Address");
                mobileString = json.getString("Mobile_No");


                provinceString = json.getString("Address4");
                cityString = json.getString("Address3");
                barangayString = json.getString("Address2");
                addressString = json.getString("Address");

                cardNumberString = json.getString("Card_No");
                cardTypeString = json.getString("Card_Type");
                qualifiedBirthdayPrivelege = json.getString("Qualified");

                pointsAccumulated = json.getString("Accumulated_Points");
                pointsNeeded = json.getString("Points_Needed_for_Renewal_Upgrade");

                deadLineDate = json.getString("Validity_Date_to_qualify_for_Renewal_Upgrade");
                lastDateOfTransaction = json.getString("Last_Date_of_Transaction");


            }

        } catch (JSONException e) {

            // On any parse failure the exception is only logged, and every field keeps its earlier
            // value, which is null on the first call.
            Log.e("WelteLin", e.toString());
        }
    }


    /**
     * Turns server timestamps in "yyyy-MM-dd HH:mm:ss" form into a long date such as a full month
     * name, two-digit day, comma and four-digit year.
     */
    public String dateFormat(String dateGiven) {

        // Both formats use the device's default locale, so month names in the output follow the
        // device language.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = simpleDate.parse(dateGiven);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that cannot be parsed gives a fixed fallback string instead of an exception.
            return "January 01, 1980";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        return sdf.format(d);
    }


    /**
     * Turns msg into a square QR code of black modules on white, as an ARGB_8888 bitmap.
     */
    Bitmap generateQRCODE(String msg, int size) throws WriterException {
        BitMatrix bitMatrx;
        try {
            // With no hints, the writer picks its default error correction and margin and scales
            // the matrix to size x size.
            bitMatrx = new MultiFormatWriter().encode(
                    msg, BarcodeFormat.QR_CODE, size, size, null);

        } catch (IllegalArgumentException Illegalargumentexception) {

            // An IllegalArgumentException from the writer ends in a null result, and callers pass
            // that null straight to setImageBitmap.
            return null;
        }
        int bitMatrixWidth = bitMatrx.getWidth();
        int bitMatrixHeight = bitMatrx.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are laid out row by row, so pixel (x, y) sits at index y * width + x.
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // A set matrix bit becomes opaque black, a clear bit opaque white.
                pixels[offset + x] = bitMatrx.get(x, y) ?
                        0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        // The stride argument is size, which matches the row length only when the writer returns a
        // matrix exactly size wide.
        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Same steps as generateQRCODE; only the colour of the set modules is different.
     */
    Bitmap generateQRCODEGold(String msg, int size) throws WriterException {
        BitMatrix bitMatrx;
        try {
            bitMatrx = new MultiFormatWriter().encode(
                    msg, BarcodeFormat.QR_CODE, size, size, null);

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrx.getWidth();
        int bitMatrixHeight = bitMatrx.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // Set bits use the opaque ARGB colour 0xFFBBA053 and clear bits opaque white.
                pixels[offset + x] = bitMatrx.get(x, y) ?
                        0xFFBBA053 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    // QR Code animation holder
    private Runnable updateTimerThread = new Runnable() {

        @Override
        public void run() {
            // Which image is showing is read from the first container's visibility, so the two
            // stay in opposite states after each swap.
            if (qrCodeContainer.getVisibility() == View.VISIBLE) {

                Animation outFadeAnim = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.fade_out);
                Animation inFadeAnim = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.fade_in);

                qrCodeContainer.startAnimation(outFadeAnim);
                qrCodeContainer.setVisibility(View.GONE);
                qrCodeContainer2.startAnimation(inFadeAnim);
                qrCodeContainer2.setVisibility(View.VISIBLE);

            } else {

                Animation outFadeAnim = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.fade_out);
                Animation inFadeAnim = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.fade_in);

                qrCodeContainer2.startAnimation(outFadeAnim);
                qrCodeContainer2.setVisibility(View.GONE);
                qrCodeContainer.startAnimation(inFadeAnim);
                qrCodeContainer.setVisibility(View.VISIBLE);
            }
            // Posts itself again, so the swap repeats every 3 seconds until a teardown callback
            // removes it.
            customHandler.postDelayed(this, 3000);
        }

    };

    /**
     * Refreshes the points on a 4-hour cycle by calling getPoints and then posting itself again.
     */
    private Runnable forceRefresh = new Runnable() {

        @Override
        public void run() {
            getPoints();
            // The next run is scheduled as soon as the request is queued, not when its reply
            // arrives.
            handlerRefresh.postDelayed(this, 14400000);
        }

    };

    private View.OnClickListener qrCodeContainerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("HO", "qrCodeContainerClicked");
        }
    };
    private View.OnClickListener qrCodeContainerClicked2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("HO", "qrCodeContainerClicked2");
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing both runnables stops them from running against views that no longer exist.
        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        // The isRecycled check plus setting the field to null lets onDestroyView, onDestroy and
        // onDetach all run this block without recycling twice.
        if (profileImage != null)
        {
            if (!profileImage.isRecycled()) {
                profileImage.recycle();
            }
            profileImage = null;
        }

        // Clears the pending photo selection, so a later onResume does not pick up the old
        // selection and upload it again.
        Singleton singleton = Singleton.getInstance(getActivity());
        singleton.selectedImagePath = "";
        singleton.selectedImageSource = "";
        singleton.selectedImageUri = null;


    }



    /**
     * Does the same cleanup as onDestroyView and also shuts down the request queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);
        if (requestQueue != null) {
            // The predicate matches every request, so pending work is cancelled whatever its tag,
            // and the listeners of cancelled requests are not called.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }

        if (profileImage != null)
        {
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
     * Repeats the same cleanup once more when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        if (profileImage != null)
        {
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
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        Log.e("BOWANDOW", "onCreateContextMenu");
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the profile photo is registered, so other views get no entries from this method.
        if (v.equals(profilePhotoGold)) {
            // All three entries share the view's id, so they are told apart by position: index 0
            // is take photo and index 1 is select; cancel has no listener and only closes the
            // menu.
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Take Photo");
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Select from Photos");
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Cancel");

            menu.getItem(0)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Log.e("HO POINTS", "Take Photo");

                            // The string passed here is stored in the Singleton and must match
                            // what onResume compares against, ignoring case.
                            choose("Take Photo");


                            // Returning false does not mark the click as consumed, so the normal
                            // menu handling still runs after choose.
                            return false;
                        }
                    });

            menu.getItem(1).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Log.e("HO POINTS", "Select from Photos");
                            choose("Select from Photos");
                            return false;
                        }
                    });
        }
    }

    /**
     * Records the chosen source in the shared Singleton and starts CameraActivity; onResume later
     * acts on whatever path or Uri is found there.
     */
    public void choose(final String method) {

        Intent intent = new Intent(getActivity(), CameraActivity.class);
        Singleton singleton = Singleton.getInstance(getActivity());
        singleton.selectedImageSource = method;
        Log.e("WelteLin", "camera: method = " + singleton.selectedImageSource);
        intent.putExtra("camera", method);
        // Tells CameraActivity that the request came from the points screen.
        intent.putExtra("from", "points");
        startActivity(intent);
    }

    /**
     * Runs every time the fragment resumes, including on return from CameraActivity, and uploads
     * only when a source and a non-empty path are both set.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("WelteLin", "ONRESUME!");
        Singleton singleton = Singleton.getInstance(getActivity());
        Log.e("WelteLin", "REGISTER: onResume: singleton.selectedImageSource = " + singleton.selectedImageSource);

        // Both fields must be non-null before the equalsIgnoreCase checks below, because they are
        // called on these fields.
        if (singleton.selectedImageSource != null && singleton.selectedImagePath != null) {

            if (!singleton.selectedImagePath.equalsIgnoreCase("") && singleton.selectedImageSource.equalsIgnoreCase("Take Photo")) {
                String selectedImagePath = singleton.selectedImagePath;
                Log.e("BowandWow", "selectedImagePath = " + singleton.selectedImagePath);

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
                // memory is allocated.
                BitmapFactory.decodeFile(selectedImagePath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Determine how much to scale down the image
                int scaleFactor = 1;
                // Doubles the factor while both sides would still be at least 200 px after another
                // halving; for a 1600x1200 photo: 800/600 passes, giving 2; 400/300 passes, giving
                // 4; 200/150 fails, so the photo decodes at 400x300.
                while (photoW / scaleFactor / 2 >= 200 && photoH / scaleFactor / 2 >= 200) {
                    scaleFactor *= 2;
                }

                // Decode the image file into a Bitmap sized to fill the view
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inJustDecodeBounds = false;

                // Sampling by the power-of-two factor keeps memory low compared with decoding the
                // full-size file.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, bmOptions);

                Bitmap bmp;
                try {
                    ExifInterface ei = new ExifInterface(selectedImagePath);


                    // A file without an orientation tag counts as normal, which leaves the matrix
                    // as identity.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Log.d("EXIF", "Exif: " + orientation);

                    Matrix matrix = new Matrix();
                    // Only the three rotation values change the matrix; mirrored or other
                    // orientation values leave the image as decoded.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    // A failed decode gives a null bitmap, and getWidth then throws inside this
                    // try, so the catch below handles it.
                    bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
                } catch (Exception e) {
                    // An early return leaves the Singleton selection set, so the next onResume
                    // tries the same file again.
                    return;
                }

                Matrix matrix2 = new Matrix();

                // scale so the shorter side becomes resizeReq
                int resizeReq = 200;



                float scaleHeight;
                // With the shorter side set to 200 px, a 400x300 bitmap gives 200 / 300 ≈ 0.667
                // and a 300x400 bitmap also gives about 0.667.
                boolean widthIsGreater = bmp.getWidth() > bmp.getHeight() ? true : false;
                if (widthIsGreater) {
                    scaleHeight = (float) resizeReq / bmp.getHeight();
                } else {
                    scaleHeight = (float) resizeReq / bmp.getWidth();
                }

                matrix2.postScale(scaleHeight, scaleHeight);


                // Recycles the previous bitmap before it is replaced, so its native memory is
                // freed at once.
                if (profileImage != null)
                {
                    if (!profileImage.isRecycled()) {
                        profileImage.recycle();
                    }
                    profileImage = null;
                }
                profileImage = bmp;

                // uploadImage reads profileImage while the request body is built, so the field has
                // to be set first.
                uploadImage();

            } else if (!singleton.selectedImagePath.equalsIgnoreCase("") && singleton.selectedImageSource.equalsIgnoreCase("Select from Photos")) {
                Uri selectedImageUri = singleton.selectedImageUri;
                Log.e("WelteLin","CHOOSE PHOTO = " + selectedImageUri);
                // The Uri is converted to a file path by the project helper so that BitmapFactory
                // and ExifInterface can open it.
                String selectedImagePath = Functions.getPath(getActivity(), selectedImageUri);
                Log.e("BowAndWow", "selectedImagePath = " + selectedImagePath);

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Determine how much to scale down the image
                int scaleFactor = 1;
                while (photoW / scaleFactor / 2 >= 200 && photoH / scaleFactor / 2 >= 200) {
                    scaleFactor *= 2;
                }

                // Decode the image file into a Bitmap sized to fill the view
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inJustDecodeBounds = false;

                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, bmOptions);
                // An unreadable file ends the upload silently and leaves the Singleton selection
                // in place.
                if (bitmap == null)
                    return;

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Re-encodes the sampled bitmap as JPEG at quality 90, so the working copy is
                // small and in a single format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                // The copy always goes to the same file in internal storage, and any earlier copy
                // is deleted first.
                File destination = new File(getContext().getFilesDir(),
                        "profilePic.jpg");
                if (destination.exists()) {
                    destination.delete();
                }
                FileOutputStream fo;
                try {
                    // Write errors are only logged; the decode below still runs and then reads the
                    // old file or nothing.
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                BitmapFactory.Options bmOptions2 = new BitmapFactory.Options();
                bmOptions2.inJustDecodeBounds = true;
                // Concatenating with "" turns the File into its path string.
                BitmapFactory.decodeFile(destination + "", bmOptions2);
                int photoW2 = bmOptions2.outWidth;
                int photoH2 = bmOptions2.outHeight;

                // Determine how much to scale down the image
                int scaleFactor2 = 1;
                // The copy is usually small already: for the 400x300 copy of a 1600x1200 photo,
                // 200/150 fails on the first check and the factor stays 1.
                while (photoW2 / scaleFactor2 / 2 >= 200 && photoH2 / scaleFactor2 / 2 >= 200) {
                    scaleFactor2 *= 2;
                }

                // Decode the image file into a Bitmap sized to fill the view
                bmOptions2.inSampleSize = scaleFactor2;
                bmOptions2.inJustDecodeBounds = false;

                Bitmap bitmap2 = BitmapFactory.decodeFile(destination + "", bmOptions2);

                Bitmap bmp;
                try {
                    // The orientation tag comes from the original file, because the copy was
                    // written from decoded pixels by Bitmap.compress and has no EXIF data.
                    ExifInterface ei = new ExifInterface(selectedImagePath);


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
                    // Here the null check is only implicit: a failed decode of the copy throws in
                    // this try and returns early.
                    bmp = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true); // rotating bitmap
                } catch (Exception e) {
                    return;
                }

                Matrix matrix2 = new Matrix();


                // scale so the shorter side becomes resizeReq
                int resizeReq = 200;

                float scaleHeight;
                // Same shorter-side calculation as the camera branch, so 200 divided by the
                // shorter side.
                boolean widthIsGreater = bmp.getWidth() > bmp.getHeight() ? true : false;
                if (widthIsGreater) {
                    scaleHeight = (float) resizeReq / bmp.getHeight();
                } else {
                    scaleHeight = (float) resizeReq / bmp.getWidth();
                }
                matrix2.postScale(scaleHeight, scaleHeight);


                if (profileImage != null)
                {
                    if (!profileImage.isRecycled()) {
                        profileImage.recycle();
                    }
                    profileImage = null;
                }

                // The rotated bitmap from the copy replaces any earlier profileImage and is the
                // one sent by uploadImage.
                profileImage = bmp;


                uploadImage();


            }

        }
    }

    /**
     * Owned by this fragment: replaced and recycled in onResume, recycled in all three teardown
     * callbacks, and read when the upload body is built.
     */
    Bitmap profileImage;
    /**
     * Shared by uploadImage, getPoints and sendActivationRequest; each call overwrites it, so a
     * listener dismisses the HUD shown most recently.
     */
    private ProgressHUD mProgressHUD;
    /**
     * Sends profileImage as a multipart POST together with the auth fields; on success it marks
     * the one-time upload as used and shows the rounded photo.
     */
    private void uploadImage() {

        mProgressHUD = ProgressHUD.show(getActivity(), " Updating photo...", true, false);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                "https://www.vitashop.example/API-beta/upload_image_enc.php",
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The response bytes are decoded with the platform default charset.
                        String resultResponse = new String(response.data);
                        Log.e("RESPONSE", resultResponse);
                        mProgressHUD.dismiss();
                        // parse success output
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            String status = jsonObject.getString("status");
                            // Only an "ok" status counts as success; any other status is shown as
                            // the once-only message.
                            if (status.equals("ok")) {
                                // Setting hasPhoto here blocks another upload through the profile
                                // click straight away, without waiting for hasloadImage.
                                hasPhoto = true;

                                Map<String, String> eventParams = new HashMap<String, String>();   
                                eventParams.put( "Success", "YES" );
                                FlurryAgent.logEvent("Change Photo",eventParams,false);

                                // Shows the local bitmap at once; layoutData and
                                // setUserVisibleHint later load the server copy with Glide.
                                profilePhotoGold.setImageBitmap(f.getRoundedCroppedImage(profileImage, Color.WHITE, 100, 3, getActivity()));

                                // Clearing the selection stops the next onResume from uploading
                                // the same picture again.
                                Singleton singleton = Singleton.getInstance(getActivity());
                                singleton.selectedImagePath = "";
                                singleton.selectedImageSource = "";
                                singleton.selectedImageUri = null;
                                f.showSimpleAlert(getActivity(), "", "Photo is successfully uploaded");
                            } else {
                                f.showSimpleAlert(getActivity(), "", "You may only upload a photo once.\n\nPlease contact support@vitashop.example for assistance.");
                            }
                        } catch (JSONException e) {
                            // The HUD is already dismissed above, so a reply that is not JSON ends
                            // with only a log entry.
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERRORR: ", error.toString());
                        // A network or HTTP failure only dismisses the HUD; the selection stays in
                        // the Singleton, so the next onResume will try the upload again.
                        mProgressHUD.dismiss();
                    }
                }) {

            // form fields sent along with the image
            @Override
            protected Map<String, String> getParams() {
                // The same auth fields are sent with every request in this class, with the action
                // field naming the operation.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "upload");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                // The hash is the md5 of the lower-cased username followed by a fixed suffix
                // string.
                params.put("hash", f.md5(authUsername.toLowerCase()+"HASH_SALT_PLACEHOLDER"));
                return params;
            }

            /*
             *pass files using below method
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                // The single file part is named after the member id with a .jpg extension.
                Map<String, DataPart> params = new HashMap<>();
                // getByte compresses profileImage again each time the body is built.
                params.put("file", new DataPart(userMemberID+".jpg", getByte(profileImage), "image/jpeg"));

                return params;
            }
        };


        //adding the request to volley
        requestQueue.add(multipartRequest);
    }
    // convert from bitmap to byte array
    public static byte[] getByte(Bitmap bitmap) {
        // Compresses at JPEG quality 80 into memory; the caller owns the bitmap, and it is neither
        // changed nor recycled.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Asks the server for the member's current record and vouchers, saves them, and redraws the
     * card from the saved copy.
     */
    public void getPoints() {
        // Each call gets a random r value in the query, from 0 to under 1000 formatted with %f, so
        // the URL never repeats and no cached reply is reused.
        String cacheBuster = String.format("https://www.vitashop.example/API-beta/authenticate.php?r=%f", Math.random() * 1000);

        // The HUD opens before the request is queued and is dismissed on every reply, error or
        // parse-failure path.
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                cacheBuster,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("BowWow res", response);

                        try {
                            if (mProgressHUD != null)
                                mProgressHUD.dismiss();

                            JSONObject objResponse = new JSONObject(response);

                            String strError = objResponse.getString("Error");
                            // The length test is the success rule: an empty or one-character Error
                            // field counts as success, and anything longer is shown to the user as
                            // is.
                            if (strError.length() > 1) {
                                f.showSimpleAlert(getActivity(), "", objResponse.getString("Error"));
                            } else {
                                // Results is read with getString and parsed again, which accepts
                                // both a nested object and a JSON string value.
                                JSONObject objResults = new JSONObject(objResponse.getString("Results"));

                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE).edit();
                                JSONArray userData = objResults.getJSONArray("UserData");
                                JSONArray userVouchers = objResults.getJSONArray("Vouchers");


                                // apply writes to disk in the background but updates the in-memory
                                // preferences at once, so the getData call below already sees the
                                // new UserData.
                                editor.putString("UserData", userData.toString());
                                editor.apply();

                                // Vouchers go to the local database, not to preferences.
                                mDbHelper.updateVouchers(userVouchers);

                                // Update view
                                getData();
                                // getData must run before layoutData, because layoutData formats
                                // the fields that getData has just reloaded.
                                layoutData();
                            }

                        } catch (JSONException e) {
                            // Missing Error, Results, UserData or Vouchers keys, or a reply that
                            // is not JSON, all end here with a generic server-error alert.
                            if (mProgressHUD != null)
                                mProgressHUD.dismiss();

                            Log.e("WelteLin", e.toString());
                            f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR: ", error.toString());
                        if (mProgressHUD != null)
                            mProgressHUD.dismiss();

                        // Connection failures, timeouts and HTTP errors all show the same message.
                        f.showSimpleAlert(getActivity(), "", "Unable to connect to the server.");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "get_points");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase()+"HASH_SALT_PLACEHOLDER"));

                Log.i("WelteLin", "GET_POINTS: PARAMS = " + params.keySet());

                return params;
            }
        };

        // 30-second timeout per attempt; the negative retry count leaves no attempts beyond the
        // first.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is set to this fragment, but onDestroy cancels requests with a predicate that
        // matches all of them.
        jsObjRequest.setTag(this);
        requestQueue.add(jsObjRequest);

    }

    /**
     * Fills the points bar and labels, the profile photo, the birthday badge and the activation
     * overlay from the string fields.
     */
    public void layoutData() {

        String myFormat = "MMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        sdf.format(myCalendar.getTime());

        // Each value is rounded before adding: with 1250.6 accumulated and 749.4 needed the
        // maximum is 1251 + 749 = 2000.
        long totalPointObtainable = Math.round(Double.parseDouble(pointsAccumulated))
                + Math.round(Double.parseDouble(pointsNeeded));

        progressBar.setMax((int) totalPointObtainable);
        // The progress value is truncated, not rounded, so 1250.6 becomes 1250 while the label
        // below shows 1251.
        progressBar.setProgress((int) Double.parseDouble(pointsAccumulated));
        // dateFormat falls back to its fixed string if the stored date does not match the expected
        // pattern.
        asofLabel.setText("as of " + dateFormat(lastDateOfTransaction));
        totalPoints.setText(Math.round(Double.parseDouble(pointsAccumulated))+"");
        pointsRemaining.setText(Math.round(Double.parseDouble(pointsNeeded))+"");
        expiryDateLabel.setText("needed by\n" + dateFormat(deadLineDate) + "\nto maintain Gold status");
        // The card type label is fixed text and does not use cardTypeString.
        cardType.setText("gold card member");

        // Memory and disk caches are both skipped, so a photo uploaded again under the same URL is
        // always fetched fresh; a failed load shows the gold placeholder.
        Glide.with(getActivity())
                .load("https://www.vitashop.example/API-beta/profilePics/"+userMemberID+".jpg")
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.gold_photo_placeholder)
                .into(new BitmapImageViewTarget(profilePhotoGold) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default bitmap display so the photo is drawn as a circle.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profilePhotoGold.setImageDrawable(circularBitmapDrawable);
                    }
                });



        // Integer.parseInt needs whole-number text, and a value of 0 or below hides the badge.
        if (Integer.parseInt(qualifiedBirthdayPrivelege) > 0)
            birthdayPrivilege.setVisibility(View.VISIBLE);
        else
            birthdayPrivilege.setVisibility(View.GONE);

        // Uses the same V rule as the QR setup: a number without a V shows the activation overlay
        // and the dimmed background.
        if (cardNumberString.contains("V"))
        {
            validationLayout.setVisibility(View.GONE);
            bg_dim.setVisibility(View.GONE);
        }
        else
        {
            validationLayout.setVisibility(View.VISIBLE);
            bg_dim.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Explains the once-only photo rule; tapping Okay moves on to the photo source menu, while
     * close only dismisses.
     */
    public void modal()
    {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_photo_notice);

        TextView bodyModal = (TextView)dialog.findViewById(R.id.bodyModal);
        TextView closeModal = (TextView)dialog.findViewById(R.id.closeModal);

        Button btnOkay = (Button)dialog.findViewById(R.id.btnOkay);

        bodyModal.setText("Your photo is a vital part of your membership as it serves to validate your identity. You may only upload ONCE for security reasons. Please do not upload images that are irrelavant or unrelated to your personal appearance.Your photograph or digital image must be: \n\n \u2022 Colored, taken recently\n \u2022 Taken in front of a plain white or light background");



        closeModal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Works because initializeObjects registered profilePhotoGold for a context menu.
                getActivity().openContextMenu(profilePhotoGold);
            }
        });

        // The window exists once the dialog is shown, and it is given a transparent background so
        // only the layout's own shape shows.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * When the fragment becomes visible inside a pager, it reloads the cached record, makes sure
     * the queue exists, checks again for a server photo and reloads it without the layout pass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The hint can arrive while the fragment is not attached, and then nothing is done.
            if (getActivity() != null)
            {
                getData();
                initializeNetworkQueue();
                hasloadImage();


                // Uses the same cache-free, circular Glide load as layoutData, so a photo changed
                // elsewhere shows up when the page comes back into view.
                Glide.with(getActivity())
                        .load("https://www.vitashop.example/API-beta/profilePics/"+userMemberID+".jpg")
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.gold_photo_placeholder)
                        .into(new BitmapImageViewTarget(profilePhotoGold) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                profilePhotoGold.setImageDrawable(circularBitmapDrawable);
                            }
                        });



            }
        }
    }

    /**
     * False until hasloadImage finds a server photo or an upload succeeds; it gates the profile
     * photo click.
     */
    boolean hasPhoto;

    /**
     * Asks the user to confirm activation, because the physical card stops working afterwards;
     * only activate sends the request.
     */
    public void modalForValidation()
    {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_verification);

        TextView headerModal = (TextView)dialog.findViewById(R.id.headerModal);
        TextView bodyModal = (TextView)dialog.findViewById(R.id.bodyModal);

        TextView closeModal = (TextView)dialog.findViewById(R.id.closeModal);

        Button btnVerified = (Button)dialog.findViewById(R.id.btnVerified);
        Button btnResend = (Button)dialog.findViewById(R.id.btnResend);

        headerModal.setText("card activation");
        bodyModal.setText(Html
                .fromHtml("<br><br>Once you activate your digital membership card, your physical membership card will be deactivated and may no longer be used.<br><br>"));

        btnVerified.setText("activate");
        btnResend.setText("cancel");

        btnVerified.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                sendActivationRequest();
            }
        });


        btnResend.setOnClickListener(new View.OnClickListener() {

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

        dialog.show();
        // Set after show; with cancelable false, back presses and outside taps are ignored, so one
        // of the three buttons has to close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);



    }

    /**
     * Asks the server to activate the digital card and hides the activation overlay when the reply
     * has no error.
     */
    public void sendActivationRequest() {

        String cacheBuster = String.format("https://www.vitashop.example/API-beta/authenticate.php?r=%f", Math.random() * 1000);
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                cacheBuster,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("BowWow res", response);

                        try {
                            if (mProgressHUD != null)
                                mProgressHUD.dismiss();

                            JSONObject objResponse = new JSONObject(response);

                            // Same error rule as getPoints: an Error field longer than one
                            // character is a failure, and its text is shown to the user.
                            if (objResponse.getString("Error").length() > 1) {

                                String strError = objResponse.getString("Error");

                                // The Flurry event records the outcome as NO on failure and YES on
                                // success.
                                Map<String, String> eventParams = new HashMap<String, String>();   
                                eventParams.put( "Success", "NO" );
                                FlurryAgent.logEvent("Activate VCard",eventParams,false);

                                f.showSimpleAlert(getActivity(), "", objResponse.getString("Error"));
                            } else {
                                f.showSimpleAlert(getActivity(), "", "card is successfully activated");

                                Map<String, String> eventParams = new HashMap<String, String>();   
                                eventParams.put( "Success", "YES" );
                                FlurryAgent.logEvent("Activate VCard",eventParams,false);

                                // Hides the overlay directly; the cached card number is not
                                // reloaded, so layoutData shows the overlay again until the stored
                                // number contains a V.
                                validationLayout.setVisibility(View.GONE);
                                bg_dim.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            if (mProgressHUD != null)
                                mProgressHUD.dismiss();

                            Log.e("WelteLin", e.toString());
                            f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR: ", error.toString());
                        if (mProgressHUD != null)
                            mProgressHUD.dismiss();

                        f.showSimpleAlert(getActivity(), "", "Unable to connect to the server.");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "activateCard");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase()+"HASH_SALT_PLACEHOLDER"));

                Log.i("WelteLin", "sendActivationRequest: PARAMS = " + params.keySet());

                return params;
            }
        };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setTag(this);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Checks whether the member already has a server photo by fetching the image, with a random
     * query value so no cached copy answers.
     */
    public void hasloadImage()
    {
        String cacheBuster = String.format("https://www.vitashop.example/API-beta/profilePics/" + userMemberID + ".jpg?r=%f", Math.random() * 1000);
        // A max width and height of 0 asks Volley for the full-size image; the result is used only
        // to set the flag and is then dropped.
        ImageRequest imageRequest = new ImageRequest(cacheBuster,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Any decodable image marks the one-time upload as used.
                        hasPhoto = true;
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure, including a missing photo, a network error or a timeout,
                        // clears the flag, which lets the user upload again.
                        hasPhoto = false;
                    }
                });
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        imageRequest.setTag(this);
        requestQueue.add(imageRequest);


    }

    public void initializeListeners() {}
}
