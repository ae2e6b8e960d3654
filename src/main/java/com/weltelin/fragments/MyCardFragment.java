/*
 * Shows the user's membership card: name and number from stored JSON user data, a card frame sized
 * from the screen width, and two QR codes of the card number, one black and one green.
 * onCreateView loads fonts, calls getData and measures the display, then initializeObjects builds
 * the views and starts a Handler runnable that cross-fades the two QR images every 3 seconds. The
 * three teardown callbacks remove that runnable.
 */
package com.weltelin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.weltelin.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardFragment extends Fragment {

    /**
     * Stay empty when getData cannot parse the stored user data.
     */
    String firstNameString = "", lastNameString = "", cardNumberString = "", cardTypeString = "";
    TextView nameText, numberTxt;
    FrameLayout cardLayout;
    ImageView qrCodeContainer, qrCodeContainer2;
    Typeface fontContent;
    Typeface fontDropdownContent;

    /**
     * Display size in pixels, measured in onCreateView before initializeObjects reads screenWidth.
     */
    double screenHeight, screenWidth;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built the
     * fragment.
     */
    private Handler customHandler = new Handler();
    private View.OnClickListener qrCodeContainerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("HO","qrCodeContainerClicked");
        }
    };

    /**
     * Each run fades out whichever QR image is visible, fades in the other, and reposts itself
     * after 3000 ms, so it keeps running until removeCallbacks. It calls getActivity and uses the
     * view fields, so it must be removed before the view and activity go away.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            // The black code showing switches to green; any other state switches back to black, so
            // the first visible state comes from the layout.
            if(qrCodeContainer.getVisibility() == View.VISIBLE){
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                qrCodeContainer.startAnimation(fadeOutAnimation);
                qrCodeContainer.setVisibility(View.GONE);
                qrCodeContainer2.startAnimation(fadeInAnimation);
                qrCodeContainer2.setVisibility(View.VISIBLE);
            }
            else{
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                qrCodeContainer2.startAnimation(fadeOutAnimation);
                qrCodeContainer2.setVisibility(View.GONE);
                qrCodeContainer.startAnimation(fadeInAnimation);
                qrCodeContainer.setVisibility(View.VISIBLE);
            }
            customHandler.postDelayed(this, 3 * 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_card, container, false);

        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        getData();


        // Size of the application display area in pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        initializeObjects(rootView);

        return rootView;
    }

    public void initializeObjects(View rootView){

        cardLayout = (FrameLayout)rootView.findViewById(R.id.cardLayout);
        qrCodeContainer = (ImageView) rootView.findViewById(R.id.qrCodeContainer);
        qrCodeContainer.setOnClickListener(qrCodeContainerClicked);
        qrCodeContainer2 = (ImageView) rootView.findViewById(R.id.qrCodeContainer2);
        qrCodeContainer2.setOnClickListener(qrCodeContainerClicked);

        nameText = (TextView)rootView.findViewById(R.id.nameText);
        numberTxt = (TextView)rootView.findViewById(R.id.numberTxt);

        // The card width follows from the screen width and the height from the card width: for a
        // 1080 px screen, cardWidth ≈ 951.75 and cardHeight ≈ 1512.99, truncated to 951 × 1512.
        double cardWidth = (screenWidth/1.134751773049645);
        double cardHeight = (cardWidth/0.6290516206482593);
        // LinearLayout params, so gravity and margin take effect only if cardLayout's parent is a
        // LinearLayout.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)cardWidth, (int)cardHeight);
        lp2.gravity = Gravity.CENTER;
        // Raw pixels, not density-independent units.
        lp2.bottomMargin = 50;
        cardLayout.setLayoutParams(lp2);

        cardLayout.setBackgroundResource(R.drawable.green_card);

        try {
            // Both codes request a 500 px square; a null return, for example when the card number
            // is empty, leaves the ImageView with no image.
            Bitmap bitmap = generateQRCODE(cardNumberString, 500);
            qrCodeContainer.setImageBitmap(bitmap);
            qrCodeContainer.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap bitmap2 = generateQRCODEGreen(cardNumberString, 500);
            qrCodeContainer2.setImageBitmap(bitmap2);
            qrCodeContainer2.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The first swap comes 3 seconds after the view is built.
        customHandler.postDelayed(updateTimerThread, 3 * 1000);


        nameText.setTypeface(fontContent);
        numberTxt.setTypeface(fontContent);

        String nameStr = firstNameString +" "+ lastNameString;
        nameText.setText(nameStr);
        numberTxt.setText(cardNumberString);
    }

    /**
     * Encodes stringValue as a size×size QR matrix and paints each set module opaque black and
     * each clear one opaque white into an ARGB_8888 bitmap. Returns null when ZXing rejects the
     * input with IllegalArgumentException; WriterException goes to the caller.
     */
    Bitmap generateQRCODE(String stringValue, int size)throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    stringValue,
                    BarcodeFormat.QR_CODE,
                    size, size, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are row-major: with a width of 500, module (3, 2) lands at index 2*500+3 =
            // 1003.
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Same as generateQRCODE except that set modules take the colour 0xFF006324 instead of black.
     */
    Bitmap generateQRCODEGreen(String stringValue, int size)throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    stringValue,
                    BarcodeFormat.QR_CODE,
                    size, size, null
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

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Removed here because the runnable touches this view's widgets; it is also removed in
        // onDestroy and onDetach, and removeCallbacks has no effect when nothing is pending.
        customHandler.removeCallbacks(updateTimerThread);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        customHandler.removeCallbacks(updateTimerThread);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * UserData is expected to be a JSON array whose first object holds the name, surname, card
     * number and card type. The default "0" is not an array, so parsing throws and the fields stay
     * empty. A missing key stops the remaining assignments, but fields read before it keep their
     * values: a missing Card_No leaves both names set and the number and type empty.
     */
    public void getData(){
        final SharedPreferences sharedPrefs = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        final String UserData = sharedPrefs.getString("UserData", "0");


        try {
            JSONArray json = new JSONArray(UserData);
            JSONObject responseObjects = json.getJSONObject(0);
            firstNameString = responseObjects.getString("First_Name");
            lastNameString =  responseObjects.getString("Surname");
            cardNumberString =  responseObjects.getString("Card_No");
            cardTypeString =  responseObjects.getString("Card_Type");
        }
        catch (JSONException e) {
            Log.e("WelteLin", e.toString());
        }
    }
}
