/*
 * Runs one screen in three modes, chosen by the "mode" intent extra. In the default mode the user
 * first submits a card number, last name and email to a pre-registration request, then completes a
 * full form that is posted as a registration. "invalid" fills both panels from stored user data,
 * and "edit" shows only the full form and sends a profile update. Form values flow from the views
 * into Volley POST parameters in pre_reg and register, and the JSON replies go back into the views
 * or into the "WelteLin" shared preferences under "UserData". Province, city and barangay options
 * come from DatabaseAdapter queries, the last two narrowed by the text of the field above, and are
 * picked in NumberPicker dialogs. initializeNetworkQueue must run before any request, and getData
 * must run before the edit or invalid form is filled.
 */
package com.weltelin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;
import com.weltelin.utilities.Singleton;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode-driven registration and profile screen. Most widgets are plain fields bound in
 * initializeObjects, and several ImageView tags hold checkbox and toggle state that later
 * validation and request building read back.
 */
public class RegistrationActivity extends Activity {

    TextView header;
    /**
     * Value of the "mode" extra. "edit" and "invalid" select those flows, and any other value is
     * handled as a new registration. Every branch calls equals on this value itself, so the extra
     * has to be present.
     */
    String mode;
    String isEdit;
    TextView close;

    /**
     * Two faces loaded from assets in onCreate: the bold one for the buttons, the medium one for
     * labels and inputs.
     */
    Typeface fontContent;
    Typeface fontDropdownContent;

    /**
     * PROGRESS HUD
     */
    private ProgressHUD mProgressHUD;
    double screenWidth;
    double screenHeight;
    /**
     * Opened in initializeObjects and queried by setData for the province, city and barangay
     * lists.
     */
    DatabaseAdapter mDbHelper;
    Functions functions;

    /**
     * PERMISSIONS
     */
    final int CONSTANT_PERMISSION = 1;

    /**
     * Result of the phone-state permission check in onCreate, which decides how uniqueID is
     * produced.
     */
    int permissionCheck;

    /**
     * Device identifier sent as "uniqueID" with both the pre-registration and the registration
     * requests, and written back to preferences on each start.
     */
    String uniqueID;
    /**
     * Value left in preferences by an earlier start, or the empty string when none was saved.
     */
    String storedUniqueID;

    Bitmap bm_logo;

    /**
     * Back arrow used by a new registration; edit and invalid modes hide it and show the close
     * control instead.
     */
    ImageView back;

    /**
     * OBJECTS
     */
    TextView membershipLabel;
    TextView captionHeader;
    TextView terms;
    TextView lastnameLabel;
    TextView emaillLabel;
    TextView emaillRetypeLabel;

    /**
     * Terms agreement box; its tag is checkbox or checkbox_checked, and registerClicked reads the
     * tag, not the image.
     */
    ImageView agree;

    EditText editMemberNumber;
    EditText editLastName;
    EditText editEmail;
    EditText editEmailRetype;

    Button btnValidate;
    Button btnRegister;

    /**
     * Full registration form, shown after a successful pre-registration or straight away in edit
     * mode.
     */
    ScrollView svRegForm;

    TextView firstNameRegLabel;
    TextView MiddleRegLabel;
    TextView LastRegLabel;
    TextView genderRegLabel;
    TextView StatusRegLabel;
    TextView professionRegLabel;
    TextView birthdayRegLabel;
    TextView emailRegLabel;
    TextView mobileRegLabel;
    TextView provinceRegLabel;
    TextView cityRegLabel;
    TextView barangayRegLabel;
    TextView PasswordLabel;
    TextView RetypePasswordLabel;
    TextView addressRegLabel;
    TextView headerPassword;

    EditText editFirstName;
    EditText editMiddleName;
    EditText editLastNameReg;
    EditText editGender;
    EditText editStatus;
    EditText editProfession;
    EditText editBirthday;
    EditText editEmailReg;
    EditText editMobile;
    EditText editProvince;
    EditText editCity;
    EditText editBarangay;
    EditText editPassword;
    EditText editRetypePassword;
    EditText editAddress;

    ImageView showPassword;
    ImageView showPasswordRetype;

    /**
     * pre_reg is the first panel with card number, last name and email; verificationLayout holds
     * the email and SMS choices that only the register request sends.
     */
    LinearLayout pre_reg;
    LinearLayout verificationLayout;

    /**
     * Fields that must be non-blank in the full form; registerClicked adds them by mode and
     * validateErrorReg walks them in order.
     */
    ArrayList<EditText> listOfEditTextsReg;

    /**
     * Holds the date last chosen in the birthday picker and seeds the picker's starting date; it
     * starts at the current moment.
     */
    Calendar myCalendar;
    Calendar currentCalendar;

    /**
     * Email and SMS verification choices; the listeners keep at most one of them checked, and
     * register sends the checked one.
     */
    ImageView checkboxEmail;
    ImageView checkboxSMS;

    String IMEI;
    String datee;

    /**
     * Profile values loaded by getData from the stored "UserData" JSON and copied into the form in
     * edit and invalid modes.
     */
    String firstNameString;
    String middleNameString;
    String lastNameString;
    String genderString;
    String statusString;
    String professionString;
    String birthdayString;
    String emailString;
    String mobileString;
    String provinceString;
    String cityString;
    String barangayString;
    String addressString;

    /**
     * Card number from stored user data; sent as CardNo only in the edit-mode update.
     */
    String cardNumberString;
    String cardTypeString;

    /**
     * Endpoint for both pre-registration and registration. The %f query value is Math.random() *
     * 1000 formatted with six decimals, e.g. 523.417000; it is computed once per activity
     * instance, so every request from this screen reuses the same value.
     */
    String url = String.format("https://www.store.example/API-beta/authenticate_enc.php?r=%f", Math.random() * 1000);

    /**
     * Credentials read by getData from their own preference keys and sent only with the edit-mode
     * update.
     */
    String authTicket;
    String authUsername;

    /** ---------- vars for the name-change lock ---------- */
    private Boolean nameHasBeenChangedByUser = false;
    /**
     * Names as they were when getData last ran; register compares the edited names with these to
     * decide whether to lock name editing.
     */
    private String origFirstName = "";
    private String origLastName = "";
    private String origMiddleName = "";
    /** --------------------------------- ~/ ---------------------------------- */

    /**
     * GENERATE QUEUE
     */
    private RequestQueue requestQueue;

    /**
     * Loads fonts, helpers and calendars, settles the device identifier, then builds the request
     * queue before wiring the views, so the queue exists before any listener can start a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        // Read once here; layout, validation and request parameters all branch on it later.
        mode = getIntent().getStringExtra("mode");

        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        functions = new Functions();
        mDbHelper = new DatabaseAdapter(this);

        myCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();

        // Only the phone-state permission is checked; the result feeds the identifier choice
        // below.
        permissionCheck = ContextCompat.checkSelfPermission(RegistrationActivity.this, Manifest.permission.READ_PHONE_STATE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Every preference this screen reads or writes lives in the private "WelteLin" file.
        SharedPreferences settings = getSharedPreferences("WelteLin", MODE_PRIVATE);
        storedUniqueID = settings.getString("uniqueID", "");

        SharedPreferences.Editor mEdit;

        // With phone-state permission a fresh random UUID replaces the stored one on every start.
        // Without it a saved ID is reused, or, on the first start, a random integer is hashed with
        // Functions.md5. (int)(Math.random() * 9999 + 1000) runs from 1000 to 10998, because the
        // random factor stays below 1.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(RegistrationActivity.TELEPHONY_SERVICE));
            uniqueID = UUID.randomUUID().toString();
        } else {
            if (storedUniqueID.equals(""))
                uniqueID = Functions.md5(Integer.toString((int) (Math.random() * 9999 + 1000)));
            else
                uniqueID = storedUniqueID;
        }

        // The chosen ID is written back on every start, so a later start without the permission
        // finds and reuses it.
        mEdit = settings.edit();

        mEdit.putString("uniqueID", uniqueID);
        mEdit.apply();

        // Queue first, then views, whose listeners add requests to it.
        initializeNetworkQueue();
        initializeObjects();
    }

    /**
     * Builds a private Volley queue from a 1 MiB disk cache (1024 * 1024 = 1,048,576 bytes) in the
     * app cache directory and a HurlStack network, and starts its dispatchers at once. pre_reg and
     * register add requests to it, updateSuccess stops it and onDestroy cancels its requests and
     * stops it.
     */
    private void initializeNetworkQueue() {
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
        Network network = new BasicNetwork(new HurlStack());

        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    /**
     * Binds views, applies fonts, seeds the tag-based state of the checkboxes and password
     * toggles, installs listeners, adapts the layout to the mode and finally calls clickListeners
     * for the picker fields.
     */
    public void initializeObjects() {
        Log.i("initialize", "objects");

        // Opened before any picker listener can call setData, since every location query goes
        // through it.
        mDbHelper.open();

        // Starts empty; registerClicked adds the required fields when the form is submitted.
        listOfEditTextsReg = new ArrayList<>();

        back = (ImageView) findViewById(R.id.back);
        close  = (TextView) findViewById(R.id.close);

        agree  = (ImageView) findViewById(R.id.agree);
        terms  = (TextView) findViewById(R.id.terms);

        editMemberNumber = (EditText) findViewById(R.id.editMemberNumber);
        editLastName = (EditText) findViewById(R.id.editLastName);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editEmailRetype = (EditText) findViewById(R.id.editEmailRetype);

        header = (TextView) findViewById(R.id.header);
        membershipLabel = (TextView) findViewById(R.id.membershipLabel);
        lastnameLabel = (TextView) findViewById(R.id.lastnameLabel);
        emaillLabel = (TextView) findViewById(R.id.emaillLabel);
        captionHeader = (TextView) findViewById(R.id.captionHeader);
        emaillRetypeLabel = (TextView) findViewById(R.id.emaillRetypeLabel);

        btnValidate = (Button) findViewById(R.id.btnValidate);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        pre_reg = (LinearLayout) findViewById(R.id.pre_reg);

        svRegForm = (ScrollView) findViewById(R.id.svRegForm);
        firstNameRegLabel = (TextView) findViewById(R.id.firstNameRegLabel);
        MiddleRegLabel = (TextView) findViewById(R.id.MiddleRegLabel);
        LastRegLabel = (TextView) findViewById(R.id.LastRegLabel);
        genderRegLabel = (TextView) findViewById(R.id.genderRegLabel);
        StatusRegLabel = (TextView) findViewById(R.id.StatusRegLabel);
        professionRegLabel = (TextView) findViewById(R.id.professionRegLabel);
        birthdayRegLabel = (TextView) findViewById(R.id.birthdayRegLabel);
        emailRegLabel = (TextView) findViewById(R.id.emailRegLabel);
        mobileRegLabel = (TextView) findViewById(R.id.mobileRegLabel);
        provinceRegLabel = (TextView) findViewById(R.id.provinceRegLabel);
        cityRegLabel = (TextView) findViewById(R.id.cityRegLabel);
        barangayRegLabel = (TextView) findViewById(R.id.barangayRegLabel);
        PasswordLabel = (TextView) findViewById(R.id.PasswordLabel);
        RetypePasswordLabel = (TextView) findViewById(R.id.RetypePasswordLabel);
        addressRegLabel = (TextView) findViewById(R.id.addressRegLabel);
        headerPassword = (TextView) findViewById(R.id.headerPassword);

        editFirstName = (EditText) findViewById(R.id.editFirstName);
        editMiddleName = (EditText) findViewById(R.id.editMiddleName);
        editLastNameReg = (EditText) findViewById(R.id.editLastNameReg);
        editGender = (EditText) findViewById(R.id.editGender);
        editStatus = (EditText) findViewById(R.id.editStatus);
        editProfession = (EditText) findViewById(R.id.editProfession);
        editBirthday = (EditText) findViewById(R.id.editBirthday);
        editEmailReg = (EditText) findViewById(R.id.editEmailReg);
        editMobile = (EditText) findViewById(R.id.editMobile);
        editProvince = (EditText) findViewById(R.id.editProvince);
        editCity = (EditText) findViewById(R.id.editCity);
        editBarangay = (EditText) findViewById(R.id.editBarangay);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editRetypePassword = (EditText) findViewById(R.id.editRetypePassword);
        editAddress = (EditText) findViewById(R.id.editAddress);

        showPassword = (ImageView) findViewById(R.id.showPassword);
        showPasswordRetype = (ImageView) findViewById(R.id.showPasswordRetype);

        verificationLayout = (LinearLayout) findViewById(R.id.verificationLayout);

        checkboxEmail = (ImageView) findViewById(R.id.checkboxEmail);
        checkboxSMS = (ImageView) findViewById(R.id.checkboxSMS);

        // Tags hold the drawable id now shown, and the toggle listeners compare against them to
        // know the state, so they have to be set before the first click can cast them to int.
        showPassword.setTag(R.drawable.pwd_show);
        showPasswordRetype.setTag(R.drawable.pwd_show);

        /**
         * SETTING OF FONTS
         */
        btnValidate.setTypeface(fontContent);
        btnRegister.setTypeface(fontContent);
        // Everything except the two buttons uses the medium face held in fontDropdownContent.
        header.setTypeface(fontDropdownContent);
        membershipLabel.setTypeface(fontDropdownContent);
        emaillLabel.setTypeface(fontDropdownContent);
        lastnameLabel.setTypeface(fontDropdownContent);
        captionHeader.setTypeface(fontDropdownContent);
        emaillRetypeLabel.setTypeface(fontDropdownContent);
        editEmail.setTypeface(fontDropdownContent);
        editLastName.setTypeface(fontDropdownContent);
        editMemberNumber.setTypeface(fontDropdownContent);
        editEmailRetype.setTypeface(fontDropdownContent);

        firstNameRegLabel.setTypeface(fontDropdownContent);
        MiddleRegLabel.setTypeface(fontDropdownContent);
        LastRegLabel.setTypeface(fontDropdownContent);
        genderRegLabel.setTypeface(fontDropdownContent);
        StatusRegLabel.setTypeface(fontDropdownContent);
        professionRegLabel.setTypeface(fontDropdownContent);
        birthdayRegLabel.setTypeface(fontDropdownContent);
        emailRegLabel.setTypeface(fontDropdownContent);
        mobileRegLabel.setTypeface(fontDropdownContent);
        provinceRegLabel.setTypeface(fontDropdownContent);
        cityRegLabel.setTypeface(fontDropdownContent);
        barangayRegLabel.setTypeface(fontDropdownContent);
        PasswordLabel.setTypeface(fontDropdownContent);
        RetypePasswordLabel.setTypeface(fontDropdownContent);
        addressRegLabel.setTypeface(fontDropdownContent);
        headerPassword.setTypeface(fontDropdownContent);

        editFirstName.setTypeface(fontDropdownContent);
        editMiddleName.setTypeface(fontDropdownContent);
        editLastNameReg.setTypeface(fontDropdownContent);
        editGender.setTypeface(fontDropdownContent);
        editStatus.setTypeface(fontDropdownContent);
        editProfession.setTypeface(fontDropdownContent);
        editBirthday.setTypeface(fontDropdownContent);
        editEmailReg.setTypeface(fontDropdownContent);
        editMobile.setTypeface(fontDropdownContent);
        editProvince.setTypeface(fontDropdownContent);
        editCity.setTypeface(fontDropdownContent);
        editBarangay.setTypeface(fontDropdownContent);
        editPassword.setTypeface(fontDropdownContent);
        editRetypePassword.setTypeface(fontDropdownContent);
        editAddress.setTypeface(fontDropdownContent);

        terms.setTypeface(fontDropdownContent);

        // All three boxes start unchecked; later code reads these tags to know what is checked.
        checkboxEmail.setTag(R.drawable.checkbox);
        checkboxSMS.setTag(R.drawable.checkbox);
        agree.setTag(R.drawable.checkbox);

        // Checking the agreement box also opens the terms screen, sliding up over this one;
        // unchecking only flips the box back. A new registration is refused until this tag is
        // checkbox_checked.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((int)agree.getTag() == R.drawable.checkbox){
                    agree.setImageResource(R.drawable.checkbox_checked);
                    agree.setTag(R.drawable.checkbox_checked);

                    Intent intent = new Intent(RegistrationActivity.this, MembershipTermsActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
                }
                else {
                    agree.setImageResource(R.drawable.checkbox);
                    agree.setTag(R.drawable.checkbox);
                }
            }
        });

        // Email and SMS act as a pair with at most one checked: a click first clears the other
        // box, then toggles this one, so clicking an already checked box leaves both unchecked.
        checkboxEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((int)checkboxSMS.getTag()) == R.drawable.checkbox_checked){
                    checkboxSMS.setImageResource(R.drawable.checkbox);
                    checkboxSMS.setTag(R.drawable.checkbox);
                }

                if ((int)checkboxEmail.getTag() == R.drawable.checkbox){
                    checkboxEmail.setImageResource(R.drawable.checkbox_checked);
                    checkboxEmail.setTag(R.drawable.checkbox_checked);
                }
                else {
                    checkboxEmail.setImageResource(R.drawable.checkbox);
                    checkboxEmail.setTag(R.drawable.checkbox);
                }
            }
        });

        // Mirror of the email listener with the two boxes swapped.
        checkboxSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((int)checkboxEmail.getTag()) == R.drawable.checkbox_checked){
                    checkboxEmail.setImageResource(R.drawable.checkbox);
                    checkboxEmail.setTag(R.drawable.checkbox);
                }

                if (((int)checkboxSMS.getTag()) == R.drawable.checkbox){
                    checkboxSMS.setImageResource(R.drawable.checkbox_checked);
                    checkboxSMS.setTag(R.drawable.checkbox_checked);
                }
                else {
                    checkboxSMS.setImageResource(R.drawable.checkbox);
                    checkboxSMS.setTag(R.drawable.checkbox);
                }
            }
        });

        // Copies the picked year, month and day into myCalendar and refreshes the birthday text
        // through updateLabel; the time of day in myCalendar is left unchanged.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.i("Calendar ", myCalendar.toString());
                updateLabel();
            }
        };

        // Opens a birthday picker seeded from myCalendar. On API 23 and later the range runs from
        // January 1 of the year 79 years back up to now, and Cancel is disabled, so the dialog
        // closes only by choosing a date. Older versions get a Holo-styled dialog with no range
        // limits that can still be cancelled.
        editBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // Today moved to January 1 and then back 79 years: with current year Y, the
                    // earliest allowed birthday is January 1 of Y − 79.
                    Calendar minAge = new GregorianCalendar();
                    minAge.setTime(new Date());
                    minAge.set(Calendar.MONTH, Calendar.JANUARY);
                    minAge.set(Calendar.DAY_OF_MONTH, 1);
                    minAge.add(Calendar.YEAR, -79);

                    // The current moment, used as the latest allowed birthday so no future date
                    // can be picked.
                    Calendar maxAge = new GregorianCalendar();
                    int dayEdittext = maxAge.get(Calendar.DAY_OF_MONTH);
                    int monthEdittext = maxAge.get(Calendar.MONTH);
                    int dayCurrent = maxAge.get(Calendar.DAY_OF_MONTH);
                    int yearCurrent = maxAge.get(Calendar.YEAR);


                    DatePickerDialog dpd = new DatePickerDialog(RegistrationActivity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                    DatePicker dp = dpd.getDatePicker();
                    // AlertDialog buttons exist only after show, so Cancel is disabled right after
                    // the dialog appears and the range is applied to the visible picker.
                    dpd.show();
                    dpd.setCancelable(false);
                    dpd.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                    dpd.getDatePicker().setMinDate(minAge.getTimeInMillis());
                    dpd.getDatePicker().setMaxDate(maxAge.getTimeInMillis());

                    Log.i("Calendar:", myCalendar.toString());
                }
                else {
                    // Before API 23 the dialog uses the Holo light theme, with its window
                    // background cleared to transparent.
                    DatePickerDialog dpd = new DatePickerDialog(RegistrationActivity.this, android.R.style.Theme_Holo_Light_Dialog, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    dpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dpd.show();
                }
            }
        });

        // Required fields get their label followed by an asterisk in a second colour, built
        // through Html.fromHtml.
        firstNameRegLabel.setText(Html.fromHtml("<font color='#006324'>first name</font>" + " " + "<font color='#999999'>*</font>"));
        LastRegLabel.setText(Html.fromHtml("<font color='#006324'>last name</font>" + " " + "<font color='#999999'>*</font>"));
        genderRegLabel.setText(Html.fromHtml("<font color='#006324'>gender</font>" + " " + "<font color='#999999'>*</font>"));
        birthdayRegLabel.setText(Html.fromHtml("<font color='#006324'>birthdate</font>" + " " + "<font color='#999999'>*</font>"));
        emailRegLabel.setText(Html.fromHtml("<font color='#006324'>email</font>" + " " + "<font color='#999999'>*</font>"));
        mobileRegLabel.setText(Html.fromHtml("<font color='#006324'>mobile</font>" + " " + "<font color='#999999'>*</font>"));
        provinceRegLabel.setText(Html.fromHtml("<font color='#006324'>province</font>" + " " + "<font color='#999999'>*</font>"));
        cityRegLabel.setText(Html.fromHtml("<font color='#006324'>city</font>" + " " + "<font color='#999999'>*</font>"));

        PasswordLabel.setText(Html.fromHtml("<font color='#006324'>password</font>" + " " + "<font color='#999999'>*</font>"));
        RetypePasswordLabel.setText(Html.fromHtml("<font color='#006324'>re-type password</font>" + " " + "<font color='#999999'>*</font>"));

        // Parameters for the View Section analytics event; only edit and invalid modes add a
        // Section entry, so a new registration logs an empty map.
        Map<String, String> articleParams = new HashMap();
        Log.i("mode", mode);

        // Edit mode skips pre-registration: it loads the stored profile, shows the form at once,
        // locks the email, locks the birthday once one is set, and relabels the password fields as
        // optional.
        if (mode.equals("edit")) {

            try {

                // getData has to run first: it fills the strings copied below and the original
                // names the name lock compares against.
                getData();

                isEdit = "numberEdit";

                header.setText("update profile");

                final SharedPreferences settings_user = getSharedPreferences("WelteLin", MODE_PRIVATE);
                final String userData = settings_user.getString("UserData", "0");

                // The full form is shown directly; the pre-registration panel and the verification
                // layout are hidden.
                pre_reg.setVisibility(View.GONE);
                svRegForm.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);

                editFirstName.setText(firstNameString);
                editMiddleName.setText(middleNameString);
                editLastNameReg.setText(lastNameString);
                editGender.setText(genderString);
                editStatus.setText(statusString);
                editProfession.setText(professionString);

                Log.i("birthday", birthdayString);

                // Stored birthdays use yyyy-MM-dd HH:mm:ss; dateFormat turns them into the long
                // month form shown to the user.
                editBirthday.setText(dateFormat(birthdayString));
                editEmailReg.setText(emailString);

                String birthday = editBirthday.getText().toString();
                birthday = dateFormat(birthdayString);

                // The formatted birthday is parsed back so it can be compared as a Date with the
                // sentinel. parse reads from the start of the text, so the trailing space
                // dateFormat appends is ignored. An unreadable stored birthday comes back as
                // dateFormat's fixed fallback, which differs from the sentinel, so it does not
                // open the picker.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMMM dd, yyyy", Locale.US);
                Date strDate = sdf.parse(birthday);
                Date strDate2 = sdf.parse("January 01, 1905");

                // January 01, 1905 stands for a birthday that was never set: ask for it right away
                if (strDate.equals(strDate2)) {
                    // On API 23 and later this uses the same range and disabled Cancel as the
                    // birthday click listener. Older versions only block dismissal by back press
                    // or outside touch.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Calendar minAge = new GregorianCalendar();
                        minAge.setTime(new Date());
                        minAge.set(Calendar.MONTH, Calendar.JANUARY);
                        minAge.set(Calendar.DAY_OF_MONTH, 1);
                        minAge.add(Calendar.YEAR, -79);

                        Calendar maxAge = new GregorianCalendar();
                        int dayEdittext = maxAge.get(Calendar.DAY_OF_MONTH);
                        int monthEdittext = maxAge.get(Calendar.MONTH);
                        int dayCurrent = maxAge.get(Calendar.DAY_OF_MONTH);
                        int yearCurrent = maxAge.get(Calendar.YEAR);

                        DatePickerDialog dpd = new DatePickerDialog(RegistrationActivity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                        DatePicker dp = dpd.getDatePicker();
                        dpd.show();
                        dpd.setCancelable(false);
                        dpd.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        dpd.getDatePicker().setMinDate(minAge.getTimeInMillis());
                        dpd.getDatePicker().setMaxDate(maxAge.getTimeInMillis());
                    }
                    else{
                        DatePickerDialog dpd = new DatePickerDialog(RegistrationActivity.this, android.R.style.Theme_Holo_Light_Dialog, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                        dpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dpd.show();
                        dpd.setCancelable(false);
                    }

                }

                editMobile.setText(mobileString);
                editProvince.setText(provinceString);
                editCity.setText(cityString);
                editBarangay.setText(barangayString);
                editAddress.setText(addressString);

                // Email and birthday stop taking focus, so a tap goes straight to the click
                // listeners set below instead of opening the keyboard.
                editEmailReg.setFocusable(false);
                editBirthday.setFocusable(false);

                btnRegister.setText("update");

                // In edit mode the password is optional, so the asterisks are dropped, and
                // registerClicked leaves both password fields out of the required list for this
                // mode.
                headerPassword.setText("change password");
                PasswordLabel.setText(Html.fromHtml("<font color='#006324'>password</font>"));
                RetypePasswordLabel.setText(Html.fromHtml("<font color='#006324'>re-type password</font>"));



                /** ------------------ NAME LOCK ------------------- */

                // set value from shared preferences
                nameHasBeenChangedByUser = settings_user.getBoolean("nameChanged", false);

                Log.e("DEVLOG", "nameHasBeenChangedByUser = " + nameHasBeenChangedByUser);

                // Once a name change has been saved, the three name fields stop taking focus and
                // any tap on them shows the name notice instead of allowing edits.
                if (nameHasBeenChangedByUser) {
                    Log.e("HO", "CLICK SET.");
                    editFirstName.setFocusable(false);
                    editLastNameReg.setFocusable(false);
                    editMiddleName.setFocusable(false);
                    editFirstName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("CLICKED", "CANT BE CLICKED");
                            modal("name");
                        }
                    });
                    editLastNameReg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("CLICKED", "CANT BE CLICKED");
                            modal("name");
                        }
                    });
                    editMiddleName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("CLICKED", "CANT BE CLICKED");
                            modal("name");
                        }
                    });
                } else {
                    // Otherwise the names stay editable; a later successful update that changes
                    // any of them sets the lock (see register).
                    editFirstName.setFocusable(true);
                    editLastNameReg.setFocusable(true);
                    editMiddleName.setFocusable(true);
                }

                // The email cannot be edited in this mode; a tap shows the notice whose default
                // text covers email.
                editEmailReg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("CLICKED", "CANT BE CLICKED");
                        modal("email");
                    }
                });

                /** ---------------------- NAME LOCK END ---------------------- */



                if (strDate.equals(strDate2)) {
                    // With the sentinel birthday the field keeps the picker listener from above,
                    // so the user can still set a birthday.
                    editBirthday.setFocusable(true);
                } else {
                    // A real birthday is locked. A view holds one click listener, so this replaces
                    // the picker listener and taps show the notice instead.
                    editBirthday.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("CLICKED", "CANT BE CLICKED");
                            modal("birthday");
                        }
                    });
                }

                // Matches what the picker does after a choice: the city field is enabled when a
                // province is stored, and the barangay field when a city is stored.
                if (!provinceString.equals(""))
                    editCity.setEnabled(true);

                if (!cityString.equals(""))
                    editBarangay.setEnabled(true);
                
                // Edit mode leaves through the close control instead of the back arrow, and the
                // terms agreement is hidden because registerClicked checks it only for new
                // registrations.
                back.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);

                terms.setVisibility(View.GONE);
                agree.setVisibility(View.GONE);

                articleParams.put("Section", "Edit Profile");

            } catch (java.text.ParseException e) {

            }
        }

        // Invalid mode refills both the pre-registration fields and the full form from stored
        // data. The stored email goes into both email boxes, so validateClick's match check passes
        // without retyping.
        if (mode.equals("invalid")){
            isEdit = "numberEdit";

            getData();

            back.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);

            editFirstName.setText(firstNameString);
            editMiddleName.setText(middleNameString);
            editLastNameReg.setText(lastNameString);
            editGender.setText(genderString);
            editStatus.setText(statusString);
            editProfession.setText(professionString);
            editBirthday.setText(dateFormat(birthdayString));
            editEmailReg.setText(emailString);
            editMobile.setText(mobileString);
            editProvince.setText(provinceString);
            editCity.setText(cityString);
            editBarangay.setText(barangayString);
            editAddress.setText(addressString);

            editEmail.setText(emailString);
            editMemberNumber.setText(cardNumberString);
            editLastName.setText(lastNameString);
            editEmailRetype.setText(emailString);

            articleParams.put("Section", "Registration");
        }

        if (mode.equals("invalid")){
            articleParams.put("Section", "Registration");
        }

        // keep the "63" country code in the mobile field
        editMobile.addTextChangedListener(new TextWatcher() {
            // Any edit that leaves no "63" anywhere in the text resets the field to "63" and moves
            // the cursor to the end; deleting down to "6" gives "63", while "0963..." is kept
            // because it still contains "63". The setText call fires this watcher again, but the
            // new text contains "63", so it stops after one round.
            public void afterTextChanged(Editable s) {
                if (!editMobile.getText().toString().contains("63")){
                    editMobile.setText("63");
                    Selection.setSelection(editMobile.getText(), editMobile.getText().length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Switches the password field between plain and masked text. The tag tells which icon is
        // showing: pwd_show means the text is currently masked.
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((int)showPassword.getTag() == R.drawable.pwd_show){
                    showPassword.setImageResource(R.drawable.pwd_hide);
                    showPassword.setTag(R.drawable.pwd_hide);
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPassword.setImageResource(R.drawable.pwd_show);
                    showPassword.setTag(R.drawable.pwd_show);
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Same toggle for the retype field, with its own tag.
        showPasswordRetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((int)showPasswordRetype.getTag() == R.drawable.pwd_show){
                    showPasswordRetype.setImageResource(R.drawable.pwd_hide);
                    showPasswordRetype.setTag(R.drawable.pwd_hide);
                    editRetypePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPasswordRetype.setImageResource(R.drawable.pwd_show);
                    showPasswordRetype.setTag(R.drawable.pwd_show);
                    editRetypePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Enter on the address field moves on to the province: focus leaves the address, the
        // keyboard hides and the province picker opens. Returning true consumes the key, while
        // other keys and key-up events pass through unchanged.
        editAddress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    editAddress.clearFocus();

                    RegistrationActivity.hideSoftKeyboard(RegistrationActivity.this);

                    editProvince.requestFocus();
                    pickerView(setData("Province"), editProvince);

                    return true;
                }
                return false;
            }
        });

        // Logged after the mode branches so the Section entry they add is included.
        FlurryAgent.logEvent("View Section", articleParams, false);

        clickListeners();
    }

    /**
     * Wires the back arrow and the six picker-backed fields. Each picker field asks setData for
     * its list at tap time, so the city and barangay lists depend on the province and city text at
     * that moment.
     */
    public void clickListeners(){

        // Darkens the back icon with a colour filter while pressed and clears it on release. Both
        // ACTION_UP and ACTION_CANCEL finish the screen, and returning true keeps the rest of the
        // gesture coming to this listener.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        finish();
                        break;
                    }
                }

                return true;
            }
        });

        editProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView(setData("Province"), editProvince);
            }
        });

        editCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView(setData("City"), editCity);
            }
        });

        editBarangay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView(setData("Barangay"), editBarangay);
            }
        });

        editGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView(setData("Gender"), editGender);
            }
        });

        editStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView(setData("Status"), editStatus);
            }
        });

        editProfession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView(setData("Professions"), editProfession);
            }
        });
    }

    /**
     * Gate for pre-registration. All four pre-registration fields must be non-blank, the trimmed
     * email must match the platform email pattern, and the two trimmed email entries must be
     * equal; only then does pre_reg send the request. Checks run in that order and the first
     * failure shows its single alert.
     */
    public void validateClick(View view){

        // validateError recolours blank fields' hints as it checks, so the highlighting happens
        // even when the alert is about something else.
        if (!validateError().contains("invalid")){
            if (Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString().trim()).matches()) {

                if (editEmail.getText().toString().trim().equals(editEmailRetype.getText().toString().trim())) {
                    pre_reg();
                }
                else{
                    functions.showSimpleAlert(RegistrationActivity.this,"", "Email address fields did not match");
                }
            }
            else
                functions.showSimpleAlert(RegistrationActivity.this,"", "Please enter a valid email address");
        }
        else
            functions.showSimpleAlert(RegistrationActivity.this,"", "Please fill-up the required fields in red to proceed");
    }

    /**
     * Builds the required-field list for the mode, then checks, in order: required fields
     * non-blank, email pattern, equal passwords, password length. A trimmed password of 1 to 4
     * characters is rejected while an empty one passes, so "abcd" fails and "abcde" or "" passes.
     * A new registration also needs the terms box and one verification choice before register
     * runs.
     */
    public void registerClicked(View view){

        if (mode.equals("edit")) {

            // Edit mode leaves both password fields, middle name, status, profession, barangay and
            // address out of the required list.
            listOfEditTextsReg.add(editFirstName);
            listOfEditTextsReg.add(editLastNameReg);
            listOfEditTextsReg.add(editGender);
            listOfEditTextsReg.add(editBirthday);
            listOfEditTextsReg.add(editEmailReg);
            listOfEditTextsReg.add(editMobile);
            listOfEditTextsReg.add(editProvince);
            listOfEditTextsReg.add(editCity);

            if (!validateErrorReg().contains("invalid")){
                if (Patterns.EMAIL_ADDRESS.matcher(editEmailReg.getText().toString().trim()).matches()) {
                    if (editPassword.getText().toString().trim().equals(editRetypePassword.getText().toString().trim())) {
                        if (editPassword.getText().toString().trim().length() < 5 && editPassword.getText().toString().trim().length() > 0)
                            functions.showSimpleAlert(RegistrationActivity.this, "", "Password must contain at least 5 characters");
                        else{
                            Log.e("STATUS", "Ready to Register!");
                            register();
                        }
                    }
                    else
                        functions.showSimpleAlert(RegistrationActivity.this,"", "Password fields did not match");
                }
                else
                    functions.showSimpleAlert(RegistrationActivity.this,"", "Please enter a valid email address");
            }
            else
                functions.showSimpleAlert(RegistrationActivity.this,"", "Please fill-up the required fields in red to proceed");

        }

        else {
            // New registrations also require both password fields, so the empty-password case of
            // the length check cannot reach register here.
            listOfEditTextsReg.add(editFirstName);
            listOfEditTextsReg.add(editLastNameReg);
            listOfEditTextsReg.add(editGender);
            listOfEditTextsReg.add(editBirthday);
            listOfEditTextsReg.add(editEmailReg);
            listOfEditTextsReg.add(editMobile);
            listOfEditTextsReg.add(editPassword);
            listOfEditTextsReg.add(editRetypePassword);
            listOfEditTextsReg.add(editProvince);
            listOfEditTextsReg.add(editCity);

            if (!validateErrorReg().contains("invalid")){
                if (Patterns.EMAIL_ADDRESS.matcher(editEmailReg.getText().toString().trim()).matches()) {
                    if (editPassword.getText().toString().trim().equals(editRetypePassword.getText().toString().trim())) {
                        if (editPassword.getText().toString().trim().length() < 5 && editPassword.getText().toString().trim().length() > 0)
                            functions.showSimpleAlert(RegistrationActivity.this, "", "Password must contain at least 5 characters");
                        else {
                            // Terms must be accepted before the verification choice is checked;
                            // each has its own alert.
                            if ((int)agree.getTag() == R.drawable.checkbox_checked)
                            {
                                if ((int)checkboxEmail.getTag() == R.drawable.checkbox && (int)checkboxSMS.getTag() == R.drawable.checkbox)
                                {
                                    functions.showSimpleAlert(RegistrationActivity.this, "", "please select how you would like to receive the verification link");
                                }
                                else
                                    register();
                            }
                            else
                                functions.showSimpleAlert(RegistrationActivity.this, "", "You must agree to the Terms and Conditions of this mobile app");
                        }
                    }
                    else
                        functions.showSimpleAlert(RegistrationActivity.this,"", "Password fields did not match");
                }
                else
                    functions.showSimpleAlert(RegistrationActivity.this,"", "Please enter a valid email address");
            }
            else
                functions.showSimpleAlert(RegistrationActivity.this,"", "Please fill-up the required fields in red to proceed");
        }
    }

    /**
     * Posts the preregister action with the card number, last name and email. On success it fills
     * the full form from the returned user data and fades from the pre-registration panel to the
     * form. The progress HUD shown first is dismissed on each outcome: unreadable JSON,
     * server-reported error, success or network failure.
     */
    public void pre_reg(){

        Log.e("WelteLin", Functions.md5(editEmail.getText().toString().toLowerCase()));

        Log.e("WelteLin", "pre_reg");

        mProgressHUD = ProgressHUD.show(RegistrationActivity.this," Please wait...", true, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("WelteLin res", response);
                        try {
                            mProgressHUD.dismiss();

                            JSONObject jsonResult = new JSONObject(response);

                            // An Error value longer than one character that is not the text "null"
                            // counts as a server error; an empty string, a single character or
                            // "null" falls through to the success path.
                            if (jsonResult.getString("Error").length() > 1 && !jsonResult.getString("Error").equals("null")) {
                                functions.showSimpleAlert(RegistrationActivity.this, "", jsonResult.getString("Error"));
                                Map<String, String> articleParams = new HashMap();
                                articleParams.put("Succeeded", "NO");
                                FlurryAgent.logEvent("Pre-register", articleParams, false);
                            } else {

                                Log.e("WelteLin res", response);

                                // Results is read as a string and parsed again, which works
                                // whether the server nests an object or sends its JSON text as a
                                // string, since getString turns a nested object into its text.
                                JSONObject resultsInside = new JSONObject(jsonResult.getString("Results"));
                                JSONArray jsonArray = resultsInside.getJSONArray("UserData");

                                // Every UserData entry writes the same fields, so with several
                                // entries the last one wins. Address4, Address3 and Address2 fill
                                // province, city and barangay in that order.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject user = jsonArray.getJSONObject(i);

                                    editFirstName.setText(user.getString("First_Name"));
                                    editGender.setText(user.getString("Gender"));
                                    editStatus.setText(user.getString("Marital_Status"));
                                    editProfession.setText(user.getString("Profession"));
                                    editBirthday.setText(dateFormat(user.getString("Birthday")));
                                    editMobile.setText(user.getString("Mobile_No"));
                                    editProvince.setText(user.getString("Address4"));
                                    editCity.setText(user.getString("Address3"));
                                    editBarangay.setText(user.getString("Address2"));
                                    editAddress.setText(user.getString("Address"));
                                }

                                // Last name and email come from what the user typed in the
                                // pre-registration panel, not from the server reply.
                                editLastNameReg.setText(editLastName.getText().toString().trim());
                                editEmailReg.setText(editEmail.getText().toString().trim());

                                Map<String, String> articleParams = new HashMap();
                                articleParams.put("Succeeded", "YES");
                                FlurryAgent.logEvent("Pre-register", articleParams, false);

                                // Visibility switches at once; the fade animations only play over
                                // the switch.
                                Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                                Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

                                pre_reg.startAnimation(fadeOut);
                                pre_reg.setVisibility(View.GONE);

                                svRegForm.startAnimation(fadeIn);
                                svRegForm.setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            // Any reply that is not the expected JSON shape, including a missing
                            // Error or Results key, ends up here.
                            mProgressHUD.dismiss();

                            Log.e("WelteLin", e.toString());
                            functions.showSimpleAlert(RegistrationActivity.this,"", "A server error has occurred. Please try again.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ERROR: ", error.toString());

                // Reached once Volley gives up after its retries; the HUD is dismissed before the
                // alert.
                mProgressHUD.dismiss();
                functions.showSimpleAlert(RegistrationActivity.this,"", "Unable to connect to the server.");
            }
        }) {

            // Volley calls this while building the request body, so the field values are read when
            // the request is sent rather than when pre_reg ran.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "preregister");
                // The email goes out under two keys, Email and EmailAddress, with identical
                // values.
                params.put("Email", editEmail.getText().toString());
                params.put("EmailAddress", editEmail.getText().toString());
                params.put("MembershipNo", editMemberNumber.getText().toString());
                params.put("LastName", editLastName.getText().toString());
                // hash is Functions.md5 over the lower-cased email text followed by a fixed suffix
                // string.
                params.put("hash", Functions.md5(editEmail.getText().toString().toLowerCase()+"HASH_SALT_PLACEHOLDER"));
                params.put("uniqueID", uniqueID);

                Log.e("WelteLin", "LOGIN: PARAMS = " + params.toString());

                return params;
            }
        };

        // A 30-second first timeout and up to five retries. With the default backoff multiplier of
        // 1 each retry doubles the timeout, giving 30, 60, 120, 240, 480 and 960 seconds across
        // the six attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the activity marks the request as belonging to this screen in the queue.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Sends either the update action (edit mode) or the register action with the full form, then
     * branches on mode. Edit saves the returned user data, may set the name lock and shows a
     * success dialog; invalid saves the data and closes; a new registration saves the data plus
     * member ID, ticket and username, marks the user logged in and opens the home screen.
     */
    public void register(){

        Log.e("WelteLin", "register");

        mProgressHUD = ProgressHUD.show(RegistrationActivity.this, " Please wait...", true, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("DevLog res", "response received");
                        try {
                            mProgressHUD.dismiss();

                            JSONObject jsonResult = new JSONObject(response);

                            // Same Error test as in pre_reg: only a value longer than one
                            // character that is not "null" is shown as a server error.
                            if (jsonResult.getString("Error").length() > 1 && !jsonResult.getString("Error").equals("null")) {
                                functions.showSimpleAlert(RegistrationActivity.this, "", jsonResult.getString("Error"));
                            }
                            else {

                                JSONObject jsonResults = new JSONObject(jsonResult.getString("Results"));

                                Log.e("Response", "results received");

                                //for edit
                                if (mode.equals("edit")) {

                                    // Fetching entry 0 sends an empty UserData array down the JSON
                                    // error path; the whole array is what gets stored.
                                    JSONArray jsonArray = jsonResults.getJSONArray("UserData");
                                    JSONObject c = jsonArray.getJSONObject(0);

                                    SharedPreferences.Editor editor;
                                    SharedPreferences settings_user = getSharedPreferences("WelteLin", MODE_PRIVATE);
                                    editor = settings_user.edit();
                                    // Overwrites the stored profile, so the next getData call
                                    // reads the updated values.
                                    editor.putString("UserData", jsonArray.toString());

                                    /** ---------------- SHARED PREFERENCE PART FOR THE NAME LOCK ----------------- */
                                    if (editFirstName.isEnabled()) {
                                        // Trimmed names are compared with the values getData
                                        // captured. Changing any of first, last or middle name
                                        // sets the persistent nameChanged flag and locks the three
                                        // fields now, the same way onCreate locks them on a later
                                        // visit. Whitespace-only differences at the ends do not
                                        // count.
                                        if (!origFirstName.trim().equals(editFirstName.getText().toString().trim())
                                                || !origLastName.trim().equals(editLastNameReg.getText().toString().trim())
                                                || !origMiddleName.trim().equals(editMiddleName.getText().toString().trim())) {

                                            editor.putBoolean("nameChanged", true);
                                            nameHasBeenChangedByUser = true;

                                            editFirstName.setFocusable(false);
                                            editLastNameReg.setFocusable(false);
                                            editMiddleName.setFocusable(false);

                                            editFirstName.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Log.e("CLICKED", "CANT BE CLICKED");
                                                    modal("name");
                                                }
                                            });
                                            editLastNameReg.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Log.e("CLICKED", "CANT BE CLICKED");
                                                    modal("name");
                                                }
                                            });
                                            editMiddleName.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Log.e("CLICKED", "CANT BE CLICKED");
                                                    modal("name");
                                                }
                                            });
                                        }
                                    }

                                    // One apply commits both the new UserData and, when set, the
                                    // nameChanged flag.
                                    editor.apply();
                                    /** ----------------------------------- ~/ ----------------------------------- */

                                    Map<String, String> articleParams = new HashMap();
                                    articleParams.put("Succeeded", "YES");
                                    FlurryAgent.logEvent("Edit Profile", articleParams, false);

                                    // The success dialog's OK button is what closes the screen in
                                    // edit mode.
                                    updateSuccess("", "Successfully updated");
                                }

                                //for invalidated register
                                else if (mode.equals("invalid")){
                                    // Invalid mode stores the returned array and slides the screen
                                    // away without a dialog.
                                    JSONArray jsonArray = jsonResults.getJSONArray("UserData");
                                    JSONObject c = jsonArray.getJSONObject(0);

                                    SharedPreferences.Editor editor;
                                    SharedPreferences settings_user = getSharedPreferences("WelteLin", MODE_PRIVATE);
                                    editor = settings_user.edit();
                                    editor.putString("UserData", jsonArray.toString());
                                    editor.apply();

                                    Map<String, String> articleParams = new HashMap();
                                    articleParams.put("Succeeded", "YES");
                                    FlurryAgent.logEvent("Register", articleParams, false);

                                    finish();
                                    overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
                                }

                                //for register
                                else{
                                    // A new registration stores the session: user data, member ID,
                                    // ticket and username, with login, hasLogin and justRegistered
                                    // all set true. A missing MemberID, Ticket or Username key
                                    // throws before apply, so nothing of the session is saved.
                                    SharedPreferences.Editor editor;
                                    SharedPreferences settings_user = getSharedPreferences("WelteLin", MODE_PRIVATE);
                                    editor = settings_user.edit();

                                    editor.putString("UserData", jsonResults.getJSONArray("UserData").toString());
                                    editor.putString("userMemberID", jsonResults.getString("MemberID"));
                                    editor.putString("userTicket", jsonResults.getString("Ticket"));
                                    editor.putString("userUsername", jsonResults.getString("Username"));
                                    editor.putBoolean("login", true);
                                    editor.putBoolean("hasLogin", true);
                                    editor.putBoolean("justRegistered", true);
                                    editor.apply();

                                    Map<String, String> articleParams = new HashMap();
                                    articleParams.put("Succeeded", "YES");
                                    FlurryAgent.logEvent("Register", articleParams, false);

                                    // The registration screen finishes and the home screen starts,
                                    // so back from the home screen does not return here.
                                    Intent main = new Intent(RegistrationActivity.this, HomeActivity.class);
                                    finish();
                                    startActivity(main);
                                }

                            }
                        } catch (JSONException e) {
                            // Same handling as pre_reg: HUD dismissed, error logged and a generic
                            // alert shown.
                            mProgressHUD.dismiss();

                            Log.e("DevLog", e.toString());
                            functions.showSimpleAlert(RegistrationActivity.this,"", "A server error has occurred. Please try again.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mProgressHUD.dismiss();
                functions.showSimpleAlert(RegistrationActivity.this,"", "Unable to connect to the server.");
            }
        }) {


            // Builds the register or update body. selected is "email" or "sms" from the
            // verification checkboxes, or empty when neither is checked; only the register branch
            // sends it.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String selected = "";
                if ((int)checkboxEmail.getTag() == R.drawable.checkbox_checked)
                    selected = "email";
                else if ((int)checkboxSMS.getTag() == R.drawable.checkbox_checked)
                    selected = "sms";

                // Updates send the password as NewPassword along with the stored auth username,
                // ticket and card number. Registrations send Password and the card number typed in
                // the pre-registration panel.
                if (mode.equals("edit")) {
                    params.put("action", "update");
                    params.put("NewPassword", editPassword.getText().toString());
                    params.put("RetypePassword", editRetypePassword.getText().toString());
                    params.put("authUsername", authUsername);
                    params.put("authTicket", authTicket);
                    params.put("CardNo", cardNumberString);
                }
                else {
                    params.put("action", "register");
                    params.put("Password", editPassword.getText().toString());
                    params.put("RetypePassword", editRetypePassword.getText().toString());

                    params.put("CardNo", editMemberNumber.getText().toString());
                    params.put("VerificationMethod", selected);

                }

                // Most values go out under two key spellings with identical content, e.g.
                // First_Name and FirstName, Surname and LastName, Address3 and City.
                params.put("First_Name", editFirstName.getText().toString());
                params.put("FirstName", editFirstName.getText().toString());
                params.put("Middle_Name", editMiddleName.getText().toString());
                params.put("MiddleName", editMiddleName.getText().toString());
                params.put("Surname", editLastNameReg.getText().toString());
                params.put("LastName", editLastNameReg.getText().toString());
                params.put("Gender", editGender.getText().toString());
                // The long-month birthday text is turned back into yyyy-MM-dd HH:mm:ss with zero
                // hours, minutes and seconds.
                params.put("Birthday", dateFormatinSending(editBirthday.getText().toString()));
                params.put("Email_Address", editEmailReg.getText().toString());
                params.put("Email", editEmailReg.getText().toString());
                params.put("Mobile_No", editMobile.getText().toString());
                params.put("Mobile", editMobile.getText().toString());
                params.put("Address", editAddress.getText().toString());
                params.put("Address2", editBarangay.getText().toString());
                params.put("Barangay", editBarangay.getText().toString());
                params.put("Address3", editCity.getText().toString());
                params.put("Province", editProvince.getText().toString());
                params.put("Address4", editProvince.getText().toString());
                // Phone_No repeats the mobile number, and Country is fixed to PH.
                params.put("Phone_No", editMobile.getText().toString());
                params.put("Country", "PH");
                params.put("City", editCity.getText().toString());
                params.put("Marital_Status", editStatus.getText().toString());
                params.put("MaritalStatus", editStatus.getText().toString());
                params.put("Profession", editProfession.getText().toString());
                params.put("uniqueID", uniqueID);
                params.put("isKioskMode", "N");
                // Email is put a second time with the same value, so the map still holds a single
                // Email entry.
                params.put("Email", editEmailReg.getText().toString());
                // Same hash scheme as pre_reg, applied here to the form's email field.
                params.put("hash", Functions.md5(editEmailReg.getText().toString().toLowerCase()+"HASH_SALT_PLACEHOLDER"));

                // Only the key names are logged, not the values.
                Log.i("WelteLin", "UPDATE: PARAMS = " + params.keySet());

                return params;
            }
        };

        // Same retry schedule as pre_reg.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the options for a picker by name. Province, City and Barangay come from the
     * database, the last two narrowed by the current province or city text. Professions is a fixed
     * list sorted with Arrays.sort; Status is a fixed list kept in its written order; any other
     * name, including "Gender", yields Male and Female.
     */
    public String[] setData(String select) {
        String temp[] = null;
        ArrayList<String> listFiltered = new ArrayList<String>();

        if (select.equals("Province")){
            ArrayList<String> listOfProvinces = mDbHelper.getPhilProvince2();

            // METRO MANILA, when present, is moved to the top; the rest keep the order
            // getPhilProvince2 returned.
            if (listOfProvinces.contains("METRO MANILA")){
                listOfProvinces.remove("METRO MANILA");
                listOfProvinces.add(0, "METRO MANILA");
            }

            temp = new String[listOfProvinces.size()];

            for(int i = 0; i < listOfProvinces.size(); i++) {
                temp[i] = listOfProvinces.get(i);
            }
        }
        else if (select.equals("City")){
            // Cities are looked up by the trimmed province text; if the query yields no rows the
            // array is empty and pickerView opens no dialog.
            Cursor cursor = mDbHelper.getPhilCities(editProvince.getText().toString().trim());

            temp = new String[cursor.getCount()];

            // Rows are copied by position into an array sized to the cursor's count, and the
            // cursor is closed once copied.
            for(int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                temp[i] = cursor.getString(cursor.getColumnIndex("City"));
            }
            cursor.close();
        }
        else if (select.equals("Barangay")){
            // Barangays are looked up by the trimmed city text, with the same copying and closing
            // as the city list.
            Cursor cursor = mDbHelper.getPhilBarangay(editCity.getText().toString().trim());

            temp = new String[cursor.getCount()];

            for(int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                temp[i] = cursor.getString(cursor.getColumnIndex("Brgy"));
            }
            cursor.close();
        }
        else if (select.equals("Professions")){
            temp = new String[]{"ADMINISTRATION","AGRICULTURE","ARCHITECTURE","BUSINESS OWNER","COMPUTER SCIENCE/IT","CONSULTANT","CORPORATE EXECUTIVE","CUSTOMER SERVICE","EDUCATION / RESEARCH","ENGINEERING","ENTERTAINMENT","EXPATRIATE","FASHION & BEAUTY","FINANCE","FOOD SERVICES","GOVERNMENT","LEGAL PROFESSION","COMMUNICATIONS","HEALTHCARE","MILITARY / SECURITY","OPERATIONS/LOGISTICS","POLITICIAN","PROFESSIONAL ATHLETE","REAL ESTATE","RELIGIOUS VOCATION","RESELLER","RETIRED INDIVIDUAL","SALES / MARKETING","SCIENCES","STUDENT","TOURISM","NOT EMPLOYED","OTHERS"};
            // Natural String order, so entries such as OTHERS and NOT EMPLOYED are placed
            // alphabetically rather than staying at the end.
            Arrays.sort(temp);
        }
        else if (select.equals("Status")){
            temp = new String[]{"SINGLE","MARRIED","DIVORCED","WIDOWED"};
        }
        else{
            temp = new String[]{"Male", "Female"};
        }
        return temp;

    }

    /**
     * Writes myCalendar as a full US month name, two-digit day and four-digit year, the same
     * pattern dateFormatinSending parses back.
     */
    private void updateLabel() {
        String myFormat = "MMMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        editBirthday.setText(sdf.format(myCalendar.getTime()));

        Log.i("Calendar ", myCalendar.toString());
    }

    /**
     * Shows a modal NumberPicker dialog over the given options and writes the chosen one,
     * upper-cased, into tv; an empty list shows nothing. The title depends on which field tv is,
     * compared by reference, and any field not listed gets the gender title.
     */
    public void pickerView(String[] list, TextView tv){

        if (list.length != 0) {
            LayoutInflater factory = LayoutInflater.from(getApplicationContext());
            final View alertDialogView = factory.inflate(R.layout.layout_string_picker, null);

            final NumberPicker np = (NumberPicker) alertDialogView.findViewById(R.id.numberPicker);

            np.setMinValue(0);
            // Values run from 0 to length − 1, with the option labels shown in place of the
            // numbers; three options give values 0, 1 and 2.
            np.setMaxValue(list.length-1);
            np.setDisplayedValues(list);
            // Blocking descendant focus keeps the picker's inner text box from taking focus, so
            // the keyboard does not open and the value changes only by scrolling.
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


            setNumberPickerTextColor(np, Color.BLACK);

            final TextView textView = tv;

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            if (textView == editProvince)
                dialog.setTitle("Select a province");
            else if (textView == editCity)
                dialog.setTitle("Select a city");
            else if (textView == editBarangay)
                dialog.setTitle("Select a barangay");
            else if (textView == editProfession)
                dialog.setTitle("Select a profession");
            else if (textView == editStatus)
                dialog.setTitle("Select a marital status");
            else
                dialog.setTitle("Select a gender");

            dialog.setView(alertDialogView);

            dialog.setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.e("WelteLin", "New Quantity Value : " + np.getValue());
                            // Upper-casing means, for example, a gender choice is stored as MALE
                            // or FEMALE.
                            textView.setText(list[np.getValue()].toUpperCase());

                            // A new province enables the city field and clears city and barangay,
                            // so no lower-level value from the old province stays. A choice in any
                            // other field enables the barangay field.
                            if (textView == editProvince){
                                editCity.setEnabled(true);
                                editCity.setText("");
                                editBarangay.setText("");
                            }
                            else
                                editBarangay.setEnabled(true);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * Recolours both the selector wheel, drawn with NumberPicker's private mSelectorWheelPaint
     * field reached by reflection, and the picker's inner EditText. It returns true as soon as one
     * EditText child has been recoloured. Reflection failures are logged and the loop goes on, and
     * false comes back when no child succeeded. getDeclaredField looks only at the runtime class
     * itself, so a subclass of NumberPicker would not expose the field.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // Forces a redraw so the wheel picks up the new paint colour.
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    Log.w("setNumberPickerTextColor", e);
                }
                catch(IllegalAccessException e){
                    Log.w("setNumberPickerTextColor", e);
                }
                catch(IllegalArgumentException e){
                    Log.w("setNumberPickerTextColor", e);
                }
            }
        }
        return false;
    }

    /**
     * Converts stored yyyy-MM-dd HH:mm:ss text into a full US month name, two-digit day, year and
     * a trailing space. The input format uses the device's default locale. Text that does not
     * parse yields the fixed date in the catch block instead of throwing, and onCreate then shows
     * that date.
     */
    public String dateFormat(String date){
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "MMMM dd, yyyy ";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);

        Date parsed = null;
        String formattedDate = "";

        try {
            parsed = inputFormat.parse(date);

            formattedDate = outputFormat.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "January 01, 1980";
        }

        return formattedDate;
    }

    /**
     * Reverse of dateFormat: parses the full-month form with US month names and writes yyyy-MM-dd
     * HH:mm:ss, so the time of day comes out as zeros. Parsing reads from the start of the text,
     * so the trailing space dateFormat adds makes no difference.
     */
    public String dateFormatinSending(String date){
        String inputPattern = "MMMM dd, yyyy";
        String outputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date parsed = null;
        String formattedDate = "";

        try {
            parsed = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        formattedDate = outputFormat.format(parsed);

        return formattedDate;
    }

    /**
     * Checks the four pre-registration fields for text that is blank after trimming. It gives each
     * blank field one hint colour and the others another, and returns one "valid" or "invalid" per
     * field in the order email, last name, card number, retyped email. Callers only test whether
     * "invalid" appears. The hint colour is visible only while a field is empty.
     */
    public ArrayList<String> validateError() {
        ArrayList<String> temp = new ArrayList<String>();

        if (editEmail.getText().toString().trim().equals("")) {

            editEmail.setHintTextColor(Color.parseColor("#f53333"));

            temp.add("invalid");
        } else {
            editEmail.setHintTextColor(Color.parseColor("#dbdbdb"));

            temp.add("valid");
        }
        if (editLastName.getText().toString().trim().equals("")) {

            editLastName.setHintTextColor(Color.parseColor("#f53333"));

            temp.add("invalid");
        } else {

            editLastName.setHintTextColor(Color.parseColor("#dbdbdb"));

            temp.add("valid");
        }
        if (editMemberNumber.getText().toString().trim().equals("")) {

            editMemberNumber.setHintTextColor(Color.parseColor("#f53333"));

            temp.add("invalid");
        } else {

            editMemberNumber.setHintTextColor(Color.parseColor("#dbdbdb"));

            temp.add("valid");
        }
        if (editEmailRetype.getText().toString().trim().equals("")) {

            editEmailRetype.setHintTextColor(Color.parseColor("#f53333"));

            temp.add("invalid");
        } else {

            editEmailRetype.setHintTextColor(Color.parseColor("#dbdbdb"));

            temp.add("valid");
        }
        return temp;
    }

    /**
     * Same scheme over whatever listOfEditTextsReg holds, with red hints for blank fields and
     * black otherwise. An empty list gives an empty result, which callers treat as valid.
     */
    public ArrayList<String> validateErrorReg(){
        ArrayList<String> temp = new ArrayList<String>();

        for (int i = 0; i < listOfEditTextsReg.size(); i++){

            if (listOfEditTextsReg.get(i).getText().toString().trim().equals("")) {

                listOfEditTextsReg.get(i).setHintTextColor(Color.RED);
                temp.add("invalid");
            } else {

                listOfEditTextsReg.get(i).setHintTextColor(Color.BLACK);
                temp.add("valid");
            }
        }
        return temp;
    }

    /**
     * Loads the stored profile: auth username and ticket from their own keys, then the first
     * object of the UserData JSON array for names, personal details, address levels and card data.
     * optString returns an empty string for a missing key. If UserData is absent, the default "0"
     * is not a JSON array, parsing throws, and the profile strings and original names keep their
     * previous values.
     */
    public void getData() {

        final SharedPreferences settings_user = getSharedPreferences("WelteLin", MODE_PRIVATE);
        final String userData = settings_user.getString("UserData", "0");
        authTicket = settings_user.getString("userTicket", "");
        authUsername = settings_user.getString("userUsername", "");

        try {
            JSONArray jsonArray = new JSONArray(userData);

            JSONObject user = jsonArray.getJSONObject(0);

            firstNameString = user.optString("First_Name");
            middleNameString = user.optString("Middle_Name");
            lastNameString = user.optString("Surname");

            /**
             * ------------ MARKING ORIG NAMES -------------
             */
            origFirstName = firstNameString;
            origLastName = lastNameString;
            origMiddleName = middleNameString;
            /** ------------------------- ~/ -------------------------- */

            genderString = user.optString("Gender");
            statusString = user.optString("Marital_Status");
            professionString = user.optString("Profession");
            birthdayString = user.optString("Birthday");
            emailString = user.optString("Email_Address");
            mobileString = user.optString("Mobile_No");
            provinceString = user.optString("Address4");
            cityString = user.optString("Address3");
            barangayString = user.optString("Address2");
            addressString = user.optString("Address");

            // Card number and type are read from Card_No and Card_Type; only the card number is
            // sent later, in the update request.
            cardNumberString = user.optString("Card_No");
            cardTypeString = user.optString("Card_Type");
        } catch (JSONException e) {
            Log.e("WelteLin", e.toString());
        }
    }

    /**
     * Closes with the slide-down transition also used by onBackPressed in edit and invalid modes.
     */
    public void closeClicked(View view){
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
    }

    /**
     * Edit and invalid modes leave with a slide-down transition; a new registration just finishes
     * with the default transition.
     */
    @Override
    public void onBackPressed() {

        if (mode.equals("edit") || mode.equals("invalid")) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
        }
        else
            finish();
    }

    /**
     * Shows a centred, untitled notice dialog from popup_notice_name. The text starts as the email
     * notice and is replaced only for "name"; any other caution, including "email" and "birthday",
     * keeps the email text. The OK button cancels the dialog.
     */
    public void modal(String caution){

        final Dialog dialog = new Dialog(RegistrationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_notice_name);

        TextView tv = (TextView) dialog.findViewById(R.id.noticeText);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        String notice = "For account security, requests to change email information must be emailed to " +
                "<font color='#006324'>ask@store.example</font> <br> <br> " +
                "Please include a copy of any valid IDs (driver's license, passport, etc.) to validate the request.";

        if (caution.equals("name")) {
            notice = "For account security, requests to change name information must be emailed to " +
                    "<font color='#006324'>ask@store.example</font> <br> <br> " +
                    "Please include a copy of any valid IDs (driver's license, passport, etc.) to validate the request.";
        }
        else if (caution.equals("email")) {
        }

        tv.setText(Html.fromHtml(notice));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();

        // The window background is cleared to transparent and the dialog centred after show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Opens the terms screen sliding up, without changing the agreement checkbox.
     */
    public void termsClicked(View view){
        Log.i("HO", "RegistrationActivity: Terms Clicked");
        Intent intent = new Intent(RegistrationActivity.this, MembershipTermsActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }

    /**
     * Non-cancellable dialog whose single OK button stops the request queue, finishes the screen
     * and sets Singleton's hardReload flag. The title is used as given, and the message is padded
     * with a line break and two spaces on each side.
     */
    public void updateSuccess(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage("\n" + "  " + message + "  " + "\n");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Stopping the queue here means no queued request is dispatched after the
                        // screen closes.
                        requestQueue.stop();
                        finish();
                        Singleton.getInstance(RegistrationActivity.this).hardReload = true;

                    }
                });
        alertDialog.show();

        // The platform message view is looked up by resource name after show, once the dialog's
        // views exist, and its text is centred.
        int id1 = getResources().getIdentifier("android:id/message", null, null);
        TextView tv1 = (TextView) alertDialog.findViewById(id1);
        tv1.setGravity(Gravity.CENTER);
    }

    /**
     * Hides the soft keyboard using the window token of the activity's decor view, so it works
     * whichever field had focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Analytics sessions open in onStart and close in onStop, bracketing the time the screen is
     * visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Cancels every queued request with a match-all filter, then stops the queue, so Volley
     * delivers no further responses to this screen's listeners. The null check covers the case
     * where the queue was never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }
}
