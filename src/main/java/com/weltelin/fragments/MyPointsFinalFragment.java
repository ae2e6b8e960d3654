/*
 * Shows a member's digital card: name, card-type styling, a points progress bar, a round profile
 * photo and two QR codes of the card number that cross-fade every three seconds. getData parses a
 * JSON array kept in shared preferences into string fields, and layoutData draws them; getPoints
 * replaces that stored array from the server, on tap or every four hours, then runs both again.
 * The photo is tracked by a three-state hasPhoto flag and cached in memory and in a file. A new
 * photo is uploaded once, from an image path that CameraActivity leaves in the Singleton and
 * onResume picks up.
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
import android.provider.MediaStore;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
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

public class MyPointsFinalFragment extends Fragment {
    /**
     * Private Volley queue created lazily by initializeNetworkQueue. layoutData, getPoints,
     * sendActivationRequest, uploadImage and each profile-picture fetch add to it, so it must
     * exist before any of them runs. onDestroy cancels all pending requests and stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Holds whichever progress overlay was shown last. getPoints, uploadImage and
     * sendActivationRequest each replace it, and their callbacks dismiss whatever it points to
     * when they run.
     */
    private ProgressHUD mProgressHUD;
    Functions f;
    DatabaseAdapter mDbHelper;

    Typeface fontDropdownContent,  fontContent;
    /**
     * Drives updateTimerThread, first posted 3000 ms after initializeObjects. Without an explicit
     * looper it binds to the looper of the thread that constructs the fragment.
     */
    private Handler customHandler = new Handler();
    /**
     * Drives forceRefresh, first posted 14400000 ms (4 hours) after initializeObjects. It is kept
     * apart from customHandler so each timer can be removed with its own runnable.
     */
    private Handler handlerRefresh = new Handler();

    /**
     * In-memory copy of the last profile picture fetched from the server.
     * saveImageInAppFilesDirectoryWithBitmap sets it and deleteImageInAppFilesDirectory clears it;
     * when it is set, setLocalCacheForProfilePic skips decoding the file.
     */
    Bitmap bmProfilePicCache = null;

    TextView     totalPoints, pointsRemaining, memberName, cardType,
            cardNumber, termsCondition,
            totalpointsLabel, asofLabel, pointsRemainingLabel, expiryDateLabel;

    ImageView    qrCodeContainer, qrCodeContainer2, profilePicture, birthdayPrivilege, refresh;
    LinearLayout    validationLayout;
    ImageView bg_dim;
    View         separator;
    Button       btnValidate, btnEdit;
    SeekBar      progressBar;
    FrameLayout  pointsLayout;

    /**
     * Observer taken from progressBar once in initializeObjects. layoutData adds a one-shot
     * pre-draw listener to it, and that listener removes itself through a fresh
     * getViewTreeObserver() call rather than through this field.
     */
    ViewTreeObserver vto;

    Calendar myCalendar;

    int h;
    int w;

    /**
     * Filled by getData from the stored JSON. If parsing stops early, each field keeps its
     * previous value, which is null on the first run. layoutData parses pointsAccumulated and
     * pointsNeeded and calls methods on cardNumberString without null checks.
     */
    String cardNumberString, cardTypeString,
            firstNameString, middleNameString, lastNameString, genderString,
            statusString, professionString, birthdayString, emailString,
            mobileString, provinceString, cityString, barangayString,
            addressString, pointsNeeded, pointsAccumulated, qualifiedBirthdayPrivelege,
            userMemberID, authTicket, authUsername, deadLineDate,
            lastDateOfTransaction;

    /**
     * Endpoint shared by getPoints and sendActivationRequest. The r query value is drawn once,
     * when the fragment instance is built, so all requests from this instance use the same value.
     * %f prints six decimals in the default locale, for example r=512.345678.
     */
    String url = String.format("https://www.member-portal.example/API-beta/authenticate_enc.php?r=%f",
            Math.random()*1000);

    /**
     * Built by layoutData for the current card type: a black QR code and a tinted one, each for
     * the card number with and without the V prefix. The QR click listener swaps between these
     * pairs without encoding anything again.
     */
    Bitmap bitmapWithoutV, bitmapWithV, bitmapSpecialWithV, bitmapSpecialWithoutV;

    /* Open Camera Variables */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Rotated photo waiting for upload. onResume recycles any older one before replacing it,
     * getByteData compresses it when the request is sent, and the teardown callbacks recycle it
     * and set it to null.
     */
    Bitmap profileImage;

    TextView validationHeader;
    /**
     * Three states. null means a fetch or upload is in progress, and taps on the photo are
     * ignored. true means the server has a picture, which blocks a second upload. false means the
     * fetch failed, and a tap opens the upload notice.
     */
    Boolean hasPhoto = null;
    /**
     * Becomes true once the first pre-draw thumb listener is registered. Later layoutData calls,
     * for example after getPoints, then set the thumb directly instead of adding another listener.
     */
    boolean progressBardLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_final_points, container, false);

        Log.i("HO", "MyPointsFinalFragment");

        // Both typefaces are loaded from assets each time a view is created; initializeObjects
        // applies them.
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        f = new Functions();
        mDbHelper = new DatabaseAdapter(getActivity());

        // getData must run before initializeObjects, because initializeObjects ends in layoutData,
        // which reads the parsed fields. The queue must exist before layoutData adds its image
        // request.
        getData();
        initializeNetworkQueue();

        /* INITIALIZE OBJECTS */
        initializeObjects(view);

        // Records one analytics event each time the view is created. The final false marks it as
        // an untimed event.
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("Subsection", "my points");
        FlurryAgent.logEvent("View Membership", flurryParams, false);

        return view;
    }

    /**
     * The null guard makes repeated calls harmless; setUserVisibleHint calls this again. The disk
     * cache gets 1048576 bytes (1 MiB) in the app cache directory, and start() launches Volley's
     * cache and network dispatcher threads.
     */
    private void initializeNetworkQueue(){
        if (requestQueue == null) {
            Cache cache              = new DiskBasedCache(getActivity().getCacheDir(), 1048576);
            Network   network        = new BasicNetwork(new HurlStack());
            requestQueue             = new RequestQueue(cache, network);
            requestQueue.start();
        }
    }

    public void initializeObjects(View view) {
        // Opened here because getPoints later writes vouchers through mDbHelper.
        mDbHelper.open();

        termsCondition    = (TextView) view.findViewById(R.id.termsCondition);
        cardNumber        = (TextView) view.findViewById(R.id.cardNumber);
        cardType          = (TextView) view.findViewById(R.id.cardType);
        memberName        = (TextView) view.findViewById(R.id.memberName);
        validationHeader  = (TextView) view.findViewById(R.id.validationHeader);

        totalPoints        = (TextView) view.findViewById(R.id.totalPoints);
        totalpointsLabel   = (TextView) view.findViewById(R.id.totalpointsLabel);
        asofLabel          = (TextView) view.findViewById(R.id.asofLabel);
        pointsRemaining    = (TextView) view.findViewById(R.id.pointsRemaining);
        pointsRemainingLabel = (TextView) view.findViewById(R.id.pointsRemainingLabel);
        expiryDateLabel    = (TextView) view.findViewById(R.id.expiryDateLabel);

        qrCodeContainer    = (ImageView) view.findViewById(R.id.qrCodeContainer);
        qrCodeContainer2   = (ImageView) view.findViewById(R.id.qrCodeContainer2);
        // Both containers share one listener, so tapping whichever one is currently visible
        // toggles the V prefix.
        qrCodeContainer.setOnClickListener(qrCodeContainerClicked);
        qrCodeContainer2.setOnClickListener(qrCodeContainerClicked);

        profilePicture     = (ImageView) view.findViewById(R.id.profilePicture);
        birthdayPrivilege  = (ImageView) view.findViewById(R.id.birthdayPrivilege);
        validationLayout   = (LinearLayout) view.findViewById(R.id.validationLayout);
        bg_dim             = (ImageView) view.findViewById(R.id.bg_dim);
        btnValidate        = (Button) view.findViewById(R.id.btnValidate);
        pointsLayout       = (FrameLayout) view.findViewById(R.id.pointsLayout);
        separator          = view.findViewById(R.id.separator);

        progressBar        = (SeekBar) view.findViewById(R.id.progressBar);
        // Returning true consumes every touch event, so the SeekBar only displays progress and
        // cannot be dragged.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disable touch on Seekbar
                return true;
            }
        });
        vto = progressBar.getViewTreeObserver();

        refresh            = (ImageView) view.findViewById(R.id.refresh);

        // Registration lets modal() open the photo-source menu with openContextMenu;
        // onCreateContextMenu fills it.
        registerForContextMenu(profilePicture);

        /* Set Font */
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

        // The name fields are still null when getData found nothing to parse. Empty strings keep
        // toLowerCase below from throwing.
        if(firstNameString == null) firstNameString = "";
        if(lastNameString == null) lastNameString = "";

        memberName.setText(firstNameString.toLowerCase()+" "+lastNameString.toLowerCase());

        /* TIMER FOR CARD SWITCH */
        customHandler.postDelayed(updateTimerThread, 3000);
        /* TIMER TO REFRESH POINTS */
        handlerRefresh.postDelayed(forceRefresh, 14400000);

        /* SET UNDERLINED TEXT */
        termsCondition.setText(Html.fromHtml("this digital card must be presented during purchase to enjoy membership benefits. <b><u>membership terms and conditions</u></b> apply."));
        // Opens the terms screen; the "type" extra is fixed at "privacy". The override replaces
        // the default transition with a bottom-to-top slide.
        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("HO", "MyPointsFinalFragment: termsCondition onClick");
                Intent termsIntent = new Intent(getActivity(), MembershipTermsActivity.class);
                termsIntent.putExtra("type", "privacy");
                startActivity(termsIntent);

                getActivity().overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
            }
        });

        initializeListeners();

        // Manual refresh. It sends the same request as the four-hour timer.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPoints();
            }
        });

        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null means a fetch or upload has not answered yet, so the tap is ignored rather
                // than guessing whether a photo exists.
                if(hasPhoto == null) return;

                if(hasPhoto) {
                    f.showSimpleAlert(getActivity(), "", "You may only upload a photo once.\n\nPlease contact help@member-portal.example for assistance.");
                } else {
                    modal();
                }
            }
        });

        // Activation needs confirmation first; modalForValidation sends the request only after the
        // user confirms.
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modalForValidation();
            }
        });

        /* fill in with stored data */
        layoutData();
    }

    /**
     * Reads the credentials and the UserData array from preferences. The default "0" is not a JSON
     * array, so when nothing is stored the constructor throws, the catch logs it, and all fields
     * keep their old values. Each array element overwrites the same fields, so the last element
     * wins. A missing key throws at that getString and leaves the later fields unchanged.
     */
    public void getData() {
        Log.i("HO", "getData()");

        myCalendar = Calendar.getInstance();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        String userData = sharedPreferences.getString("UserData", "0");

        // Empty defaults keep authUsername non-null, which the getParams methods need when they
        // lowercase it for the hash.
        authTicket = sharedPreferences.getString("userTicket", "");
        userMemberID = sharedPreferences.getString("userMemberID", "");
        authUsername = sharedPreferences.getString("userUsername", "");

        Log.i("HO", "MyPointsFinalFragment: getData: Prefs UserData = "+sharedPreferences.getString("UserData", ""));

        Log.i("HO", "userData");
        Log.i("HO", userData);

        try{
            Log.i("HO", "trying");
            JSONArray resultArrayUserData = new JSONArray(userData);
            Log.i("HO", "resultArrayUserData.length() = "+resultArrayUserData.length());

            for (int i = 0; i < resultArrayUserData.length(); i++) {
                JSONObject resultObjectUserData = resultArrayUserData.getJSONObject(i);

                firstNameString  = resultObjectUserData.getString("First_Name");
                middleNameString = resultObjectUserData.getString("Middle_Name");
                lastNameString   = resultObjectUserData.getString("Surname");
                Log.i("HO", "firstNameString = "+firstNameString);
                Log.i("HO", "middleNameString = "+middleNameString);
                Log.i("HO", "lastNameString = "+lastNameString);
                genderString     = resultObjectUserData.getString("Gender");
                statusString     = resultObjectUserData.getString("Marital_Status");
                professionString = resultObjectUserData.getString("Profession");
                birthdayString   = resultObjectUserData.getString("Birthday");
                emailString      = resultObjectUserData.getString("Email_Address");
                mobileString     = resultObjectUserData.getString("Mobile_No");
                provinceString   = resultObjectUserData.getString("Address4");
                cityString       = resultObjectUserData.getString("Address3");
                barangayString   = resultObjectUserData.getString("Address2");
                addressString    = resultObjectUserData.getString("Address");
                cardNumberString = resultObjectUserData.getString("Card_No");
                cardTypeString   = resultObjectUserData.getString("Card_Type");
                qualifiedBirthdayPrivelege = resultObjectUserData.getString("Qualified");
                pointsAccumulated = resultObjectUserData.getString("Accumulated_Points");
                pointsNeeded      = resultObjectUserData.getString("Points_Needed_for_Renewal_Upgrade");
                deadLineDate      = resultObjectUserData.getString("Validity_Date_to_qualify_for_Renewal_Upgrade");
                lastDateOfTransaction = resultObjectUserData.getString("Last_Date_of_Transaction");
            }
        } catch (JSONException e) {
            Log.e("MemberApp", e.toString());
        }
    }

    /* SWITCH QR CODE BACK AND FORTH */
    private View.OnClickListener qrCodeContainerClicked = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Log.i("HO", "qrCodeContainerClicked: cardNumberString = "+ cardNumberString);

            // Any V in the number triggers removal of the first character: V12345 becomes 12345,
            // and the containers get the pair without V. Otherwise V is prepended and the pair
            // with V is shown. The bitmaps must already have been built by layoutData.
            if(cardNumberString.contains("V")) {
                cardNumberString = cardNumberString.substring(1); // removes the prefix V
                qrCodeContainer.setImageBitmap(bitmapWithoutV);
                qrCodeContainer2.setImageBitmap(bitmapSpecialWithoutV);
            }
            else{
                cardNumberString = "V" + cardNumberString;
                qrCodeContainer.setImageBitmap(bitmapWithV);
                qrCodeContainer2.setImageBitmap(bitmapSpecialWithV);
            }

            // normalize the size of a QR Code
            qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches each bitmap to the view bounds, so the black and tinted codes
            // appear at the same size.
            qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);
            cardNumber.setText(cardNumberString);
            Log.i("HO", "NEW CARD NUMBER: "+ cardNumberString);
        }
    };

    /**
     * Converts server timestamps from year-month-day hour:minute:second to full month name,
     * two-digit day and four-digit year; month names follow the default locale. On a
     * ParseException the fixed fallback string is returned.
     */
    public String dateFormat(String input_date){
        String output_date = "January 01, 1980";

        SimpleDateFormat dt;
        SimpleDateFormat dt2;

        dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dt2 = new SimpleDateFormat("MMMM dd, yyyy");

        try {
            Date tempDate = dt.parse(input_date);
            output_date = dt2.format(tempDate);
        }catch (ParseException e){
            e.printStackTrace();
        }

        return output_date;
    }

    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            /* switch displayed QR code after 3000 milliseconds */
            if(qrCodeContainer.getVisibility() == View.VISIBLE) {
                // Whichever container is visible fades out and becomes GONE while the other fades
                // in. Both animations are loaded from the activity on each run.
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out),
                        animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

                qrCodeContainer.startAnimation(animFadeOut);
                qrCodeContainer.setVisibility(View.GONE);

                qrCodeContainer2.startAnimation(animFadeIn);
                qrCodeContainer2.setVisibility(View.VISIBLE);
            }
            else{
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out),
                        animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

                qrCodeContainer2.startAnimation(animFadeOut);
                qrCodeContainer2.setVisibility(View.GONE);

                qrCodeContainer.startAnimation(animFadeIn);
                qrCodeContainer.setVisibility(View.VISIBLE);
            }
            // The runnable posts itself again, so the swap repeats every 3000 ms until a teardown
            // method calls removeCallbacks.
            customHandler.postDelayed(this, 3000);
        }
    }; // switch

    private Runnable forceRefresh = new Runnable() {
        public void run() {
            getPoints();
            // Posts itself again after 14400000 ms (4 hours). Each run shows the progress overlay,
            // because getPoints does.
            handlerRefresh.postDelayed(this, 14400000);
        }
    }; // forceRefresh

    /**
     * Encodes text as a size×size QR code with default hints, then writes each module as black or
     * white into an ARGB array, row by row at index y*width+x. ZXing rejects empty contents with
     * IllegalArgumentException, which becomes a null return here, so callers may get null.
     * WriterException propagates to the caller.
     */
    Bitmap generateQRCODE(String text, int size) throws WriterException{
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    text,
                    BarcodeFormat.QR_CODE,
                    size, size, null);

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
                        Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1000×1000 code takes 4,000,000 bytes. layoutData
        // builds four of them on each call.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Same steps as generateQRCODE, except set modules use the opaque colour 0xFFBBA053; the
     * leading FF byte is full alpha.
     */
    Bitmap generateQRCODEGold(String text, int size) throws WriterException{
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    text,
                    BarcodeFormat.QR_CODE,
                    size, size, null);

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
                        0xFFBBA053 : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Same steps as generateQRCODE, except set modules use the opaque colour 0xFFD0D0D0.
     */
    Bitmap generateQRCODETitan(String text, int size) throws WriterException{
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    text,
                    BarcodeFormat.QR_CODE,
                    size, size, null);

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
                        0xFFD0D0D0 : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Same steps as generateQRCODE, except set modules use the opaque colour 0xFF006324.
     */
    Bitmap generateQRCODEGreen(String text, int size) throws WriterException{
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    text,
                    BarcodeFormat.QR_CODE,
                    size, size, null);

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
                        0xFF006324 : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    public void onDestroyView() {
        super.onDestroyView();

        // Both runnables touch views that are being destroyed, so they are removed before anything
        // else is released.
        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        if(profileImage != null) {
            if(!profileImage.isRecycled()){
                profileImage.recycle();
            }
            profileImage = null;
        }

        // Clearing the selection stops a later onResume from processing and uploading the same
        // image path again.
        Singleton singleton = Singleton.getInstance(getActivity());
        singleton.selectedImagePath = "";
        singleton.selectedImageSource = "";
        singleton.selectedImageUri = null;
    }

    public void onDestroy() {
        super.onDestroy();

        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        if (requestQueue != null) {
            // The filter matches every request, so pending points, activation, upload and image
            // requests are all cancelled and their callbacks are not delivered. The queue then
            // stops its dispatchers.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }

        // Repeats the view teardown; because profileImage was set to null after recycling, running
        // this again recycles nothing twice.
        if(profileImage != null) {
            if(!profileImage.isRecycled()){
                profileImage.recycle();
            }
            profileImage = null;
        }
        Singleton singleton = Singleton.getInstance(getActivity());
        singleton.selectedImagePath = "";
        singleton.selectedImageSource = "";
        singleton.selectedImageUri = null;
    }

    public void onDetach() {
        super.onDetach();

        // Repeats the same release steps once more when the fragment leaves its activity; the
        // Singleton selection is reset here as well.
        customHandler.removeCallbacks(updateTimerThread);
        handlerRefresh.removeCallbacks(forceRefresh);

        if(profileImage != null) {
            if(!profileImage.isRecycled()){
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
     * Only profilePicture gets items. All three share the view's ID, so they are told apart by
     * position. Items 0 and 1 pass their own label to choose, and onResume compares against that
     * same label text. Cancel has no listener and just closes the menu.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        Log.e("BOWANDOW", "onCreateContextMenu");

        super.onCreateContextMenu(menu, v, menuInfo);

        if(v.equals(profilePicture)) {
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Take Photo");
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Select from Photos");
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Cancel");

            menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Log.e("HO POINTS", "Take Photo");

                    choose("Take Photo");

                    // Returning false leaves the item unconsumed, so normal menu handling still
                    // runs after choose.
                    return false;
                }
            });

            menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Log.e("HO POINTS", "Select from Photos");

                    choose("Select from Photos");

                    return false;
                }
            });
        }
    }

    public void choose(String camera) {
        Log.i("MyPointsFinalFragment", "choose");

        Intent intent = new Intent(getActivity(), CameraActivity.class);

        Singleton singleton = Singleton.getInstance(getActivity());
        // Stored before the activity starts, because onResume reads selectedImageSource and
        // selectedImagePath when the user comes back.
        singleton.selectedImageSource = camera;
        Log.i("MemberApp", "camera: method = " + singleton.selectedImageSource);

        intent.putExtra("camera", camera);
        intent.putExtra("from", "points");
        startActivity(intent);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Shows a permission alert when deniedAccessTo names CAMERA or PHOTO_LIBRARY. Then, if a
     * source label and a non-empty path were left in the Singleton, it downsamples, rotates and
     * stores the photo in profileImage and uploads it. The camera branch uses the stored path; the
     * library branch resolves selectedImageUri first.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("MyPointsFinalFragment", "onResume");

        Singleton singleton = Singleton.getInstance(getActivity());

        Log.i("MyPointsFinalFragment", "REGISTER: onResume: singleton.selectedImageSource = " + singleton.selectedImageSource);

        Log.i("access", "singleton.deniedAccessTo = " + singleton.deniedAccessTo);

        // deniedAccessTo must be non-null here, since equals is called on it directly.
        if(singleton.deniedAccessTo.equals("CAMERA")) {
            f.showSimpleAlert(getContext(), "", "Please allow camera access to take a photo.");
        }
        else if(singleton.deniedAccessTo.equals("PHOTO_LIBRARY")) {
            f.showSimpleAlert(getContext(), "", "Please allow photos and media access to select a photo.");
        }

        if (singleton.selectedImageSource != null) {
            if (singleton.selectedImageSource.equalsIgnoreCase("Take Photo") && singleton.selectedImagePath != null  && getActivity() != null) {
                // An empty path means nothing was captured, so the method stops without decoding
                // or uploading.
                if (singleton.selectedImagePath.equalsIgnoreCase("")) return;

                String selectedImagePath = singleton.selectedImagePath;
                Log.e("BowandWow", "selectedImagePath = "+singleton.selectedImagePath);

                // Downsample the image to avoid out of memory error
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
                // allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);

                // Doubles scale while halving once more would keep both sides at least 200. For a
                // 1600×1200 image: 800 and 600 pass, giving 2; 400 and 300 pass, giving 4; 200 and
                // 150 fail, so scale stays 4.
                int scale = 1;
                while(options.outWidth/scale/2 >= 200 && options.outHeight/scale/2 >= 200){
                    scale *= 2;
                }

                // The second decode reads pixels at 1/inSampleSize, so the 1600×1200 example
                // decodes to about 400×300.
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                Bitmap decodedImage = BitmapFactory.decodeFile(selectedImagePath, options);
                Bitmap rotatedImage;

                // Any exception in this block aborts without uploading, including a null
                // decodedImage from an unreadable file, which throws at getWidth.
                try {
                    // determine EXIF of the image
                    ExifInterface exif = new ExifInterface(selectedImagePath);
                    // Orientation defaults to normal when the tag is absent. Only 90, 180 and 270
                    // add a rotation; other values, such as mirrored ones, leave the identity
                    // matrix.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Log.d("EXIF", "Exif: " + orientation);

                    // rotate the bitmap depending on the EXIF of the image
                    Matrix matrix = new Matrix();

                    if (  orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    }
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    }
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    rotatedImage = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), matrix, true); // rotating bitmap
                }
                catch (Exception e) {
                    return;
                }

                /* scale factor for a 200px shorter side */
                boolean landscape = rotatedImage.getWidth() > rotatedImage.getHeight();
                float maxWidth = 200;
                float fixed = landscape ? rotatedImage.getHeight() : rotatedImage.getWidth();

                float scaled = maxWidth/fixed;

                Matrix matrix = new Matrix();
                matrix.postScale(scaled, scaled);

                /* recycle previous image to save memory */
                if(profileImage != null) {
                    // The old photo is recycled before the reference is replaced, so only one
                    // decoded photo is held at a time.
                    if (!profileImage.isRecycled()) {
                        profileImage.recycle();
                    }
                    profileImage = null;
                }

                profileImage = rotatedImage;

                // uploadImage reads profileImage later, inside getByteData, so the field must
                // still hold this bitmap when the request is sent.
                uploadImage();
            }
            else if(singleton.selectedImageSource.equalsIgnoreCase("Select from Photos") && singleton.selectedImagePath != null && getActivity() != null){
                if(singleton.selectedImagePath.equalsIgnoreCase("")) return;

                Uri selectedImageUri = singleton.selectedImageUri;
                Log.e("MyPointsFinalFragment", "onResume: CHOOSE PHOTO = "+selectedImageUri);

                // BitmapFactory.decodeFile and ExifInterface below take file paths, so the Uri is
                // turned into a path with Functions.getPath.
                String selectedImagePath = Functions.getPath(getActivity(), selectedImageUri);
                Log.e("MyPointsFinalFragment", "onResume: selectedImagePath = "+selectedImagePath);

                // Downsample the image to avoid out of memory error
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);

                // calculate scale of the image
                int scale = 1;
                // Same downsampling rule as the camera branch: the largest power of two that keeps
                // both halved sides at least 200.
                while(options.outWidth/scale/2 >= 200 && options.outHeight/scale/2 >= 200){
                    scale *= 2;
                }

                // decode the downsampled image
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                Bitmap decodedImage = BitmapFactory.decodeFile(selectedImagePath, options);
                Bitmap rotatedImage;

                try {
                    // determine EXIF of the image
                    ExifInterface exif = new ExifInterface(selectedImagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Log.i("EXIF", "Exif: " + orientation);

                    // rotate the bitmap depending on the EXIF of the image
                    Matrix matrix = new Matrix();

                    if (  orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    }
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    }
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    rotatedImage = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), matrix, true); // rotating bitmap
                }
                catch (Exception e) {
                    // Logs the failure, then returns without touching profileImage or uploading.
                    Log.e("MyPointsFinalFragment", "Error rotating: "+e.toString());
                    return;
                }

                /* scale factor for a 200px shorter side */
                boolean landscape = rotatedImage.getWidth() > rotatedImage.getHeight();
                float maxWidth = 200;
                float fixed = landscape ? rotatedImage.getHeight() : rotatedImage.getWidth();

                float scaled = maxWidth/fixed;

                Matrix matrix = new Matrix();
                matrix.postScale(scaled, scaled);

                /* recycle previous image to save memory */
                if(profileImage != null) {
                    if (!profileImage.isRecycled()) {
                        profileImage.recycle();
                    }
                    profileImage = null;
                }

                profileImage = rotatedImage;

                Log.i("MyPointsFinalFragment", "profileImage = " + profileImage.toString());

                uploadImage();
            }
        }
    }

    /**
     * Posts profileImage as a multipart JPEG together with the credentials. hasPhoto stays null
     * during the round trip, so taps are ignored. Status ok leads to a fresh download of the
     * stored picture, which is shown and cached. Any other status is treated as a photo already on
     * file. A network error sets hasPhoto to false so the user can retry.
     */
    private void uploadImage() {
        Log.i("MyPointsFinalFragment", "uploadImage()");

        hasPhoto = null;

        mProgressHUD = ProgressHUD.show(getActivity(), " Updating photo...", true, false);

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.member-portal.example/API-beta/upload_image_enc.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body bytes are decoded with the platform default charset before
                        // being parsed as JSON.
                        String resultResponse = new String(response.data);
                        Log.i("MyPointsFinalFragment", "uploadImage: response: "+resultResponse);

                        // Dismissed before parsing, so the overlay also closes when the JSON is
                        // malformed.
                        mProgressHUD.dismiss();

                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            String status     = result.getString("status");

                            Log.i("MyPointsFinalFragment", "status = " + status);

                            if(status.equals("ok")){

                                hasPhoto = true;

                                Map<String, String> flurryParams = new HashMap<String, String>();
                                flurryParams.put("Success", "YES");
                                FlurryAgent.logEvent("Change Photo", flurryParams, false);

                                Log.i("profileImage", profileImage.toString());
                                Log.i("gliding", "gliding");

                                // Reset to null so taps stay ignored until the download below
                                // answers with true or false.
                                hasPhoto = null;

                                // Shows any cached picture at once, while the network fetch is
                                // still pending.
                                setLocalCacheForProfilePic();

                                // A new random r value makes each URL different, so Volley's
                                // cache, which is keyed by URL, does not return an older picture.
                                String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                                        Math.random()*1000);

                                Drawable error = getResources().getDrawable(R.drawable.green_photo_placeholder);
                                // maxWidth and maxHeight of 0 mean the image is decoded at full
                                // size; centerCrop then makes it square for the circular drawable.
                                ImageRequest imageRequest = new ImageRequest(url,
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap bitmap) {
                                                Log.i("volley", "got the image from server.");

                                                Bitmap bm = centerCrop(bitmap);
                                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bm);
                                                dr.setCircular(true);
                                                profilePicture.setImageDrawable(dr);

                                                hasPhoto = true;

                                                // The uncropped server bitmap is cached in memory
                                                // and written to the files directory for the next
                                                // setLocalCacheForProfilePic.
                                                saveImageInAppFilesDirectoryWithBitmap(bitmap);

                                                f.showSimpleAlert(getActivity(), "", "Photo successfully uploaded");
                                            }
                                        }, 0, 0, null,
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                profilePicture.setImageDrawable(error);

                                                hasPhoto = false;

                                                Log.i("volley", "onLoadFailed");
                                                // Removes the local copy so
                                                // setLocalCacheForProfilePic does not show a picture
                                                // the server could not deliver.
                                                deleteImageInAppFilesDirectory();

                                                f.showSimpleAlert(getActivity(), "", "Photo not uploaded. Please try again.");
                                            }
                                        });
                                requestQueue.add(imageRequest);

                                // Clears the selection so onResume does not upload the same image
                                // again.
                                Singleton singleton = Singleton.getInstance(getActivity());
                                singleton.selectedImagePath = "";
                                singleton.selectedImageSource = "";
                                singleton.selectedImageUri = null;

                            }
                            else {
                                // Any status other than ok sets hasPhoto to true, so the next tap
                                // shows the once-only alert instead of the upload notice.
                                hasPhoto = true;
                                f.showSimpleAlert(getActivity(), "", "You may only upload a photo once.\n\nPlease contact help@member-portal.example for assistance.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("MyPointsFinalFragment: ", "error: "+error.toString());
                        mProgressHUD.dismiss();
                        // false reopens the upload path on the next tap; profileImage is kept
                        // until the next pick or teardown.
                        hasPhoto = false;
                    }
                })
        {
            /* form parameters sent along with the image */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "upload");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                // MD5 of the lowercased username followed by a fixed suffix, built the same way in
                // getPoints and sendActivationRequest.
                params.put("hash", Functions.md5((authUsername.toLowerCase()) + "YOUR_HASH_SALT"));
                return params;
            }

            /* image part, named after the member ID */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part is named file, with the filename built from the member ID. getByte runs
                // when Volley builds the body, so profileImage must not be recycled before then.
                params.put("file", new DataPart(userMemberID +".jpg", getByte(profileImage), "image/jpeg"));
                return params;
            }
        };

        // 50000 ms timeout, one retry. Volley grows the timeout by timeout×multiplier, so the
        // retry waits 50000 + 50000 = 100000 ms, and a retry sends the whole multipart body again.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1, 1.0f));

        //adding the request to volley
        requestQueue.add(volleyMultipartRequest);
    }

    public static byte[] getByte(Bitmap bitmap){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG quality 80; the whole compressed image is held in memory as one byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

        return outputStream.toByteArray();
    }

    /* get points from server */
    public void getPoints() {
        // Posts action get_points with the credentials. An Error value longer than one character
        // is shown as a message. Otherwise Results, itself a JSON string, is parsed again:
        // UserData replaces the stored preference, and Vouchers go to mDbHelper. Then getData and
        // layoutData redraw from the stored copy.
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() { //If the connection is successful
                    @Override
                    public void onResponse(String response) {
                        Log.i("MyPointsFinalFragment", response);

                        try {
                            if(mProgressHUD != null){
                                mProgressHUD.dismiss();
                            }

                            /* check if there's an error */
                            JSONObject object = new JSONObject(response);

                            // error
                            if (object.getString("Error").length() > 1) {
                                f.showSimpleAlert(getActivity(), "", object.getString("Error"));
                            }

                            // success
                            else {
                                JSONObject resultObject = new JSONObject(object.getString("Results"));

                                SharedPreferences preferences = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor preferencesEditor;
                                JSONArray userDataArray = null;
                                JSONArray vouchersArray = null;

                                preferencesEditor = preferences.edit();
                                userDataArray     = resultObject.getJSONArray("UserData");
                                vouchersArray     = resultObject.getJSONArray("Vouchers");

                                Log.i("HO", "MyPointsFinalFragment: getPoints: Prefs UserData = " + resultObject.getJSONArray("UserData"));

                                // apply writes to disk asynchronously but updates the in-memory
                                // preferences at once, so getData right after it reads the new
                                // array.
                                preferencesEditor.putString("UserData", userDataArray.toString());
                                preferencesEditor.apply();

                                // Needs mDbHelper opened by initializeObjects.
                                mDbHelper.updateVouchers(vouchersArray);
                                getData(); /* get data from prefs */
                                layoutData(); /* fill up content */
                            }
                        } catch(JSONException e) {
                            if(mProgressHUD != null){
                                mProgressHUD.dismiss();
                            }

                            Log.e("MemberApp", e.toString());
                            f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");
                        }
                    }
                }, new Response.ErrorListener() { //If there is no connection
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e("ERROR: ", e.toString());
                if(mProgressHUD != null){
                    mProgressHUD.dismiss();
                }

                f.showSimpleAlert(getActivity(), "", "Unable to connect to the server.");
            }
        }) {
            protected Map<String, String> getParams() { // pass credentials as parameters

                Map<String, String> params = new HashMap<>();
                params.put("action", "get_points");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", Functions.md5((authUsername.toLowerCase()) + "YOUR_HASH_SALT"));

                Log.i("MemberApp", "GET_POINTS: PARAMS = " + params.keySet());

                return params;
            }
        };

        // 30000 ms timeout. A negative retry count leaves no attempts beyond the first, so a
        // timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the fragment lets requestQueue.cancelAll(this) target its requests;
        // onDestroy uses a match-all filter instead.
        request.setTag(this);

        requestQueue.add(request);
    }

    /**
     * Applies card-type styling, starts a profile-picture fetch and builds the QR codes, then
     * fills the points bar and the activation overlay. The branches are GOLD_CARD, TITAN_CARD, and
     * everything else, where GREEN_CARD and COMPLIMENT get their own labels and any other type is
     * labelled staff. The code after the branches runs even when cardTypeString is null.
     */
    public void layoutData() {

        Log.i("MyPointsFinalFragment", "layoutData()");

        String myFormat = "MMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        /* format current date */
        String todaysDate = sdf.format(myCalendar.getTime());

        if(cardTypeString != null) {
            if(cardTypeString.equals("GOLD_CARD")){
                profilePicture.setImageResource(R.drawable.gold_photo_placeholder);
                progressBar.setProgressDrawable(getContext().getDrawable(R.drawable.custom_gold_progress));

                // On the first layout the bar may not be measured yet, so the thumb is set from a
                // pre-draw listener; later layouts set it directly.
                if(progressBardLoaded) {
                    Resources resources;
                    Bitmap bitmap;
                    Drawable drawable;

                    resources = getResources();

                    // The thumb bitmap is scaled to a fixed 40×40 pixels; the drawable's bounds
                    // come from the scaled bitmap's intrinsic size.
                    bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) resources.getDrawable(R.drawable.gold_apple)).getBitmap(), 40, 40, true);
                    drawable = new BitmapDrawable(resources, bitmap);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    progressBar.setThumb(drawable);
                } else {
                    // Set before the listener is registered, so a second layoutData call before
                    // the first draw sets the thumb directly.
                    progressBardLoaded = true;

                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            Resources resources;
                            Drawable drawable;
                            Bitmap bitmap;

                            resources = getResources();
                            drawable = resources.getDrawable(R.drawable.gold_apple);

                            h = progressBar.getMeasuredHeight() * 1;
                            w = h;

                            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 40, 40, true);
                            drawable = new BitmapDrawable(resources, bitmap);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            progressBar.setThumb(drawable);

                            // The listener removes itself, so it runs only once. Returning true
                            // lets that frame be drawn.
                            progressBar.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                }

                cardType.setText("gold card member");
                cardType.setTextColor(Color.parseColor("#fadf16"));

                Log.i("gold", "Glide");

                // null makes taps on the photo wait until the fetch below sets true or false.
                hasPhoto = null;

                setLocalCacheForProfilePic();

                String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                        Math.random()*1000);

                Drawable error = getResources().getDrawable(R.drawable.gold_photo_placeholder);
                ImageRequest imageRequest = new ImageRequest(url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                Log.i("volley", "got the image from server.");

                                Bitmap bm = centerCrop(bitmap);
                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bm);
                                dr.setCircular(true);
                                profilePicture.setImageDrawable(dr);

                                hasPhoto = true;

                                saveImageInAppFilesDirectoryWithBitmap(bitmap);
                            }
                        }, 0, 0, null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                profilePicture.setImageDrawable(error);

                                hasPhoto = false;

                                Log.i("volley", "onLoadFailed");
                                deleteImageInAppFilesDirectory();
                            }
                        });
                requestQueue.add(imageRequest);

                // The birthday image is hidden in all three branches.
                birthdayPrivilege.setVisibility(View.GONE);

                try {
                    String withV, withoutV;

                    // Any V marks the stored number as already prefixed, and the first character
                    // is dropped for the other form. From 12345 it derives withoutV 12345 and
                    // withV V12345.
                    if(cardNumberString.contains("V")){
                        withV = cardNumberString;
                        withoutV = cardNumberString.substring(1);
                    } else {
                        withoutV = cardNumberString;
                        withV = "V" + cardNumberString;
                    }

                    // Four 1000-pixel codes are built; the plain and tinted codes with the V
                    // prefix are shown first.
                    bitmapWithV = generateQRCODE(withV, 1000);
                    bitmapSpecialWithV = generateQRCODEGold(withV, 1000);

                    bitmapWithoutV = generateQRCODE(withoutV, 1000);
                    bitmapSpecialWithoutV = generateQRCODEGold(withoutV, 1000);

                    qrCodeContainer.setImageBitmap(bitmapWithV);
                    qrCodeContainer2.setImageBitmap(bitmapSpecialWithV);

                    // normalize the size of a QR Code
                    qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);
                    qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);

                    // After layout the label shows the form with V, whatever form cardNumberString
                    // holds.
                    cardNumber.setText(withV);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                memberName.setTextColor(Color.parseColor("#bba053"));
                totalpointsLabel.setTextColor(Color.parseColor("#bba053"));
                pointsRemainingLabel.setTextColor(Color.parseColor("#bba053"));
                validationHeader.setTextColor(Color.parseColor("#bba053"));
                btnValidate.setBackgroundColor(Color.parseColor("#fadf16"));

                // dateFormat turns the deadline timestamp into the month-name form, or returns its
                // fallback string when parsing fails.
                expiryDateLabel.setText("needed by\n"+dateFormat(deadLineDate)+"\nto maintain Gold status");

            } else if(cardTypeString.equals("TITAN_CARD")) {
                birthdayPrivilege.setVisibility(View.GONE);

                /* for profile pic */
                profilePicture.setImageResource(R.drawable.gray_photo_placeholder);

                cardType.setText("titan card member");
                cardType.setTextColor(Color.parseColor("#d0d0d0"));

                Log.i("MyPointsFinalFragment", "layoutData titan glide");

                hasPhoto = null;

                setLocalCacheForProfilePic();
                /* load image */
                String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                        Math.random()*1000);
                Drawable error = getResources().getDrawable(R.drawable.gray_photo_placeholder);
                ImageRequest imageRequest = new ImageRequest(url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                Log.i("volley", "got the image from server.");

                                Bitmap bm = centerCrop(bitmap);
                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bm);
                                dr.setCircular(true);
                                profilePicture.setImageDrawable(dr);

                                hasPhoto = true;

                                saveImageInAppFilesDirectoryWithBitmap(bitmap);
                            }
                        }, 0, 0, null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                profilePicture.setImageDrawable(error);

                                hasPhoto = false;

                                Log.i("volley", "onLoadFailed");
                                deleteImageInAppFilesDirectory();
                            }
                        });
                requestQueue.add(imageRequest);

                // QR Code
                try {
                    String withV, withoutV;

                    if(cardNumberString.contains("V")){
                        withV = cardNumberString;
                        withoutV = cardNumberString.substring(1);
                    } else {
                        withoutV = cardNumberString;
                        withV = "V" + cardNumberString;
                    }

                    bitmapWithV = generateQRCODE(withV, 1000);
                    bitmapSpecialWithV = generateQRCODETitan(withV, 1000);

                    bitmapWithoutV = generateQRCODE(withoutV, 1000);
                    bitmapSpecialWithoutV = generateQRCODETitan(withoutV,1000);

                    qrCodeContainer.setImageBitmap(bitmapWithV);
                    qrCodeContainer2.setImageBitmap(bitmapSpecialWithV);

                    // normalize the size of a QR Code
                    qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);
                    qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);

                    cardNumber.setText(withV);
                } catch(WriterException e) {
                    e.printStackTrace();
                }

                pointsLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);

                memberName.setTextColor(Color.parseColor("#464646"));
                totalpointsLabel.setTextColor(Color.parseColor("#464646"));
                validationHeader.setTextColor(Color.parseColor("#464646"));
                btnValidate.setBackgroundColor(Color.parseColor("#d0d0d0"));
            } else { // other card types
                /* for profile pic */
                profilePicture.setImageResource(R.drawable.green_photo_placeholder);

                // This progress drawable is shared by GREEN_CARD, COMPLIMENT and any other type,
                // though the last two hide pointsLayout below.
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar));

                birthdayPrivilege.setVisibility(View.GONE);
                cardType.setTextColor(Color.parseColor("#90c840"));

                // Only GREEN_CARD sets a thumb, with the same one-shot pre-draw rule as GOLD_CARD.
                if(cardTypeString.equals("GREEN_CARD")) {
                    cardType.setText("green card member");

                    if (progressBardLoaded) {
                        Resources resources;
                        Bitmap bitmap;
                        Drawable drawable;

                        resources = getResources();

                        bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) resources.getDrawable(R.drawable.green_apple)).getBitmap(), 40, 40, true);
                        drawable = new BitmapDrawable(resources, bitmap);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        progressBar.setThumb(drawable);
                    } else {

                        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                Resources resources;
                                Drawable drawable;
                                Bitmap bitmap;

                                resources = getResources();
                                drawable = resources.getDrawable(R.drawable.green_apple);

                                h = progressBar.getMeasuredHeight() * 1;
                                w = h;

                                if (h == 0 && w == 0) {
                                    w = h = 99;
                                }

                                bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 40, 40, true);
                                drawable = new BitmapDrawable(resources, bitmap);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                progressBar.setThumb(drawable);

                                progressBar.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });

                        // Here the flag is set after the listener is added; with this
                        // single-threaded flow the effect matches the GOLD_CARD branch.
                        progressBardLoaded = true;
                    }
                } else if(cardTypeString.equals("COMPLIMENT")){
                    // Complimentary and staff cards hide the points area and its separator; the
                    // fetch and QR codes below still run for them.
                    cardType.setText("complimentary card member");
                    pointsLayout.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                } else {
                    cardType.setText("staff card member");
                    pointsLayout.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                }

                Log.i("MyPointsFinalFragment", "a glide");

                hasPhoto = null;

                setLocalCacheForProfilePic();
                /* load image */
                String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                        Math.random()*1000);
                Drawable error = getResources().getDrawable(R.drawable.green_photo_placeholder);
                ImageRequest imageRequest = new ImageRequest(url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                Log.i("volley", "got the image from server.");

                                Bitmap bm = centerCrop(bitmap);
                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bm);
                                dr.setCircular(true);
                                profilePicture.setImageDrawable(dr);

                                hasPhoto = true;

                                saveImageInAppFilesDirectoryWithBitmap(bitmap);
                            }
                        }, 0, 0, null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                profilePicture.setImageDrawable(error);

                                hasPhoto = false;

                                Log.i("volley", "onLoadFailed");
                                deleteImageInAppFilesDirectory();
                            }
                        });
                requestQueue.add(imageRequest);

                // QR Code
                try {
                    String withV, withoutV;

                    if(cardNumberString.contains("V")){
                        withV = cardNumberString;
                        withoutV = cardNumberString.substring(1);
                    } else {
                        withoutV = cardNumberString;
                        withV = "V" + cardNumberString;
                    }

                    bitmapWithV = generateQRCODE(withV, 1000);
                    bitmapSpecialWithV = generateQRCODEGreen(withV,1000);

                    bitmapWithoutV = generateQRCODE(withoutV, 1000);
                    bitmapSpecialWithoutV = generateQRCODEGreen(withoutV, 1000);

                    qrCodeContainer.setImageBitmap(bitmapWithV);
                    qrCodeContainer2.setImageBitmap(bitmapSpecialWithV);

                    // normalize the size of a QR Code
                    qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);
                    qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);

                    cardNumber.setText(withV);

                    // These colours and the expiry label are set inside the try block, so they are
                    // skipped when a WriterException ends QR generation early.
                    memberName.setTextColor(Color.parseColor("#006324"));
                    totalpointsLabel.setTextColor(Color.parseColor("#006324"));
                    pointsRemainingLabel.setTextColor(Color.parseColor("#006324"));
                    validationHeader.setTextColor(Color.parseColor("#006324"));
                    btnValidate.setBackgroundColor(Color.parseColor("#90c840"));

                    expiryDateLabel.setText("needed by\n"+dateFormat(deadLineDate)+"\nto upgrade to Gold status");
                } catch(WriterException e) {
                    e.printStackTrace();
                }
            }
        }

        // Bar maximum is rounded accumulated plus rounded needed points. For accumulated 1234.6
        // and needed 765.4: 1235 + 765 = 2000. Both strings must be numeric, or parseDouble
        // throws.
        long tempPoints = Math.round(Double.parseDouble(pointsAccumulated)) + Math.round(Double.parseDouble(pointsNeeded));

        progressBar.setMax((int) tempPoints);
        // Progress truncates instead of rounding, so 1234.6 gives 1234 while the label below shows
        // 1235.
        progressBar.setProgress((int) Double.parseDouble(pointsAccumulated));

        // Uses the last transaction timestamp; a parse failure shows dateFormat's fallback text.
        asofLabel.setText("as of " +dateFormat(lastDateOfTransaction));
        totalPoints.setText("" + Math.round(Double.parseDouble(pointsAccumulated)));
        pointsRemaining.setText("" + Math.round(Double.parseDouble(pointsNeeded)));

        // The activation overlay and dim layer are shown only while the stored card number has no
        // V.
        if(cardNumberString.contains("V")){
            validationLayout.setVisibility(View.GONE);
            bg_dim.setVisibility(View.GONE);
        } else {
            validationLayout.setVisibility(View.VISIBLE);
            bg_dim.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Crops the largest centred square. Landscape 400×300 gives x = 200 − 150 = 50 and a 300×300
     * square; portrait 300×400 gives y = 50. Square input starts at 0.
     */
    private Bitmap centerCrop(Bitmap src) {

        int width  = src.getWidth();
        int height = src.getHeight();

        if(width>=height){
            src = Bitmap.createBitmap(
                    src,
                    (width/2)-(height/2),
                    0,
                    height,
                    height);

        }else {
            src = Bitmap.createBitmap(
                    src,
                    0,
                    (height/2)-(width/2),
                    width,
                    width);
        }

        return src;
    }

    /**
     * Shows a circular picture from cache while the network fetch is pending: the memory copy
     * first, otherwise the member's JPEG in the files directory, which is decoded into the memory
     * cache. When neither exists, the current drawable is left as set.
     */
    private void setLocalCacheForProfilePic(){
        Log.i("photo", "setLocalCacheForProfilePic");

        RoundedBitmapDrawable dr = null;
        if(bmProfilePicCache!=null){
            Log.i("photo", "bmProfilePicCache not null, setting profilePicture to that.");

            Bitmap bitmap = centerCrop(bmProfilePicCache);
            dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
            dr.setCircular(true);
        }
        else if(getContext() != null) {
            Log.i("photo", "bmProfilePicCache IS null, getting jpeg from local storage.");

            File directory = getContext().getFilesDir();
            File filePath = new File(directory, userMemberID + ".jpg");
            // file exists
            if (filePath.exists()) {
                // The decoded file becomes the memory cache, so later calls skip reading the file
                // again.
                bmProfilePicCache = BitmapFactory.decodeFile(filePath.getAbsolutePath());

                Bitmap bitmap = centerCrop(bmProfilePicCache);
                dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
                dr.setCircular(true);
            }
        }

        if(dr!=null) {
            profilePicture.setImageDrawable(dr);
        }
    }

    /**
     * The memory cache is set before the context check, so it is kept even when the fragment is
     * detached and the file write is skipped.
     */
    private void saveImageInAppFilesDirectoryWithBitmap(Bitmap bitmap){
        Log.i("PointsFinal", "saveImageInAppFilesDirectoryWithBitmap");

        // record bitmap in cache
        bmProfilePicCache = bitmap;

        if(getContext()==null){
            return;
        }

        // save bitmap in local storage
        File directory = getContext().getFilesDir();
        File filePath = new File(directory, userMemberID+".jpg");

        // Quality 100 overwrites any earlier file for this member; try-with-resources closes the
        // stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            Log.i("photo", "Photo saved.");
        } catch (IOException e) {
            e.printStackTrace();

            Log.i("photo", "Photo not saved. Error = "+e.toString());
        }
    }

    private void deleteImageInAppFilesDirectory(){
        Log.i("PointsFinal", "deleteImageInAppFilesDirectory");

        // Returns before clearing the memory cache, so a detached fragment keeps its in-memory
        // picture.
        if(getContext()==null){
            return;
        }

        // clear cache
        bmProfilePicCache = null;

        File directory = getContext().getFilesDir();
        File filePath = new File(directory, userMemberID+".jpg");

        Log.i("photo", filePath.getAbsolutePath());

        // file exists
        if (filePath.exists()) {
            Log.i("photo", "Profile Pic exists in Docs Directory.. Will try to delete.");

            // Deletion failure is only logged; setLocalCacheForProfilePic would then find the
            // stale file again once the memory cache is empty.
            boolean deleteResult = filePath.delete();
            if(deleteResult){
                Log.i("photo", "Photo deleted");
            }
            else {
                Log.i("photo", "Photo not deleted");
            }
        }
        else{
            Log.i("photo", "Photo does not exist");
        }
    }

    /**
     * Shows the photo notice before any upload. Okay closes it and opens the photo-source context
     * menu; the close label only dismisses it.
     */
    public void modal() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_photo_notice);

        String photoNotice = "Your photo is a vital part of your membership as it serves to validate your identity. You may only upload ONCE for security reasons. Please do not upload images that are irrelavant or unrelated to your personal appearance.Your photograph or digital image must be: \n\n" +
                " \u2022 Colored, taken recently\n" +
                " \u2022 Taken in front of a plain white or light background";

        TextView bodyModal = (TextView) dialog.findViewById(R.id.bodyModal);
        TextView closeModal = (TextView) dialog.findViewById(R.id.closeModal);
        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);

        bodyModal.setText(photoNotice);

        closeModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Opens the menu built by onCreateContextMenu, which works because
                // initializeObjects registered profilePicture.
                getActivity().openContextMenu(profilePicture);
            }
        });

        // The transparent background and centring are applied after show(), once the dialog window
        // exists.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * On becoming visible with an attached activity, it re-reads preferences, makes sure the queue
     * exists, starts hasloadImage and fetches the picture for the card type. It does not call
     * layoutData, so points and QR codes are not redrawn here. hasloadImage and the fetch both
     * write hasPhoto, and the later answer wins.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.i("MyPointsFinalFragment", "setUserVisibleHint");

        if(isVisibleToUser && getActivity()!=null) {
            getData();
            initializeNetworkQueue();

            // does have a photo
            hasloadImage();

            /* load image */
            if(cardTypeString != null) {
                // Same fetch as in layoutData; only the error placeholder depends on the card
                // type.
                if(cardTypeString.equals("GOLD_CARD")){

                    Log.i("MyPointsFinalFragment", "setUserVisibleHint glide");

                    hasPhoto = null;

                    setLocalCacheForProfilePic();

                    String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                            Math.random()*1000);

                    Drawable error = getResources().getDrawable(R.drawable.gold_photo_placeholder);
                    ImageRequest imageRequest = new ImageRequest(url,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    Log.i("volley", "got the image from server.");

                                    Bitmap bm = centerCrop(bitmap);
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bm);
                                    dr.setCircular(true);
                                    profilePicture.setImageDrawable(dr);

                                    hasPhoto = true;

                                    saveImageInAppFilesDirectoryWithBitmap(bitmap);
                                }
                            }, 0, 0, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    profilePicture.setImageDrawable(error);

                                    hasPhoto = false;

                                    Log.i("volley", "onLoadFailed");
                                    deleteImageInAppFilesDirectory();
                                }
                            });
                    requestQueue.add(imageRequest);
                } else if(cardTypeString.equals("TITAN_CARD")) {
                    Log.i("MyPointsFinalFragment", "titan glide");

                    hasPhoto = null;

                    setLocalCacheForProfilePic();
                    /* load image */
                    String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                            Math.random()*1000);
                    Drawable error = getResources().getDrawable(R.drawable.gray_photo_placeholder);
                    ImageRequest imageRequest = new ImageRequest(url,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    Log.i("volley", "got the image from server.");

                                    Bitmap bm = centerCrop(bitmap);
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bm);
                                    dr.setCircular(true);
                                    profilePicture.setImageDrawable(dr);

                                    hasPhoto = true;

                                    saveImageInAppFilesDirectoryWithBitmap(bitmap);
                                }
                            }, 0, 0, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    profilePicture.setImageDrawable(error);

                                    hasPhoto = false;

                                    Log.i("volley", "onLoadFailed");
                                    deleteImageInAppFilesDirectory();
                                }
                            });
                    requestQueue.add(imageRequest);
                } else {

                    Log.i("MyPointsFinalFragment", "titan else glide");

                    hasPhoto = null;

                    setLocalCacheForProfilePic();
                    /* load image */
                    String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                            Math.random()*1000);
                    Drawable error = getResources().getDrawable(R.drawable.green_photo_placeholder);
                    ImageRequest imageRequest = new ImageRequest(url,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    Log.i("volley", "got the image from server.");

                                    Bitmap bm = centerCrop(bitmap);
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bm);
                                    dr.setCircular(true);
                                    profilePicture.setImageDrawable(dr);

                                    hasPhoto = true;

                                    saveImageInAppFilesDirectoryWithBitmap(bitmap);
                                }
                            }, 0, 0, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    profilePicture.setImageDrawable(error);

                                    hasPhoto = false;

                                    Log.i("volley", "onLoadFailed");
                                    deleteImageInAppFilesDirectory();
                                }
                            });
                    requestQueue.add(imageRequest);
                }
            }
        }
    }

    /* Confirm activation of the digital card */
    public void modalForValidation() {
        // Confirms activation. Activate closes the dialog and calls sendActivationRequest; the
        // cancel button and the close label only dismiss it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_verification);

        TextView header     = (TextView) dialog.findViewById(R.id.headerModal);
        TextView body       = (TextView) dialog.findViewById(R.id.bodyModal);
        TextView close      = (TextView) dialog.findViewById(R.id.closeModal);
        Button   verified   = (Button) dialog.findViewById(R.id.btnVerified);
        Button   resend     = (Button) dialog.findViewById(R.id.btnResend);

        header.setText("card activation");

        String sentBody = "<br><br>Once you activate your digital membership card, your physical membership card will be deactivated and may no longer be used.<br><br>";
        body.setText(Html.fromHtml(sentBody));

        verified.setText("activate");
        resend.setText("cancel");

        verified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

                // send to server that card has been activated
                sendActivationRequest();
            }
        });

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //close the dialog
                dialog.cancel();
            }
        });

        dialog.show();
        // Non-cancelable, so back presses and outside touches do not close it; only the three
        // controls do.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Posts action activateCard to the same endpoint and credentials as getPoints. An Error value
     * longer than one character shows the message and logs a failed analytics event. Otherwise the
     * overlay and dim layer are hidden and a success event is logged. The stored card number is
     * not changed here.
     */
    public void sendActivationRequest()
    {
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() { //If the connection is successful
                    @Override
                    public void onResponse(String response) {
                        Log.i("BowWow res", response);

                        try {
                            if(mProgressHUD != null) mProgressHUD.dismiss();

                            /* check if there's an error */
                            JSONObject object = new JSONObject(response);

                            if (object.getString("Error").length() > 1){
                                String errorMessage = object.getString("Error");

                                Map<String, String> flurryParams = new HashMap<String, String>();
                                flurryParams.put("Success", "NO");
                                FlurryAgent.logEvent("Activate VCard", flurryParams, false);

                                f.showSimpleAlert(getActivity(), "", object.getString("Error"));
                            }
                            else {
                                f.showSimpleAlert(getActivity(), "", "card is successfully activated");

                                Map<String, String> flurryParams = new HashMap<String, String>();
                                flurryParams.put("Success", "YES");
                                FlurryAgent.logEvent("Activate VCard", flurryParams, false);

                                // hide validation layer
                                validationLayout.setVisibility(View.GONE);
                                // Only the views are hidden; a later layoutData decides again from
                                // cardNumberString whether the overlay shows.
                                bg_dim.setVisibility(View.GONE);
                            }
                        } catch(JSONException e) {
                            if(mProgressHUD != null){
                                mProgressHUD.dismiss();
                            }

                            Log.e("MemberApp", e.toString());
                            f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");
                        }
                    }
                }, new Response.ErrorListener() { //If there is no connection
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e("ERROR: ", e.toString());
                if(mProgressHUD != null){
                    mProgressHUD.dismiss();
                }

                f.showSimpleAlert(getActivity(), "", "Unable to connect to the server.");
            }
        }) {
            protected Map<String, String> getParams() { // pass credentials as parameters

                Map<String, String> params = new HashMap<>();
                params.put("action", "activateCard");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", Functions.md5((authUsername.toLowerCase()) + "YOUR_HASH_SALT"));

                Log.i("MemberApp", "sendActivationRequest: PARAMS = " + params.keySet());

                return params;
            }
        };

        // 30000 ms timeout with no retries, as in getPoints.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(this);

        requestQueue.add(request);
    }

    public void initializeListeners() {

    }

    /**
     * Checks whether the member already has an uploaded photo and sets hasPhoto.
     */
    public void hasloadImage()
    {
        Log.i("MyPointsFinalFragment", "hasLoadImage");

        // The random r value keeps the URL distinct from earlier fetches, so a cached response is
        // not reused.
        String url = String.format("https://www.member-portal.example/API-beta/profilePics/"+ userMemberID +".jpg?r=%f",
                Math.random()*1000);

        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Any decodable image counts as an existing photo; its pixels are
                        // discarded.
                        hasPhoto = true;
                    }
                },
                0,
                0,
                null,
                new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError e)
                    {
                        Log.i("onErrorResponse","hasPhoto = false");
                        // Any failure, including a missing file or a timeout, sets false, which
                        // lets the next tap offer an upload.
                        hasPhoto = false;
                    }
                }
        );

        // 30000 ms timeout with no retries; the tag ties the request to this fragment like the
        // other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(this);
        requestQueue.add(request);
    }
}
