/*
 * Shows vouchers as cards in two styles chosen by the sign of Points. Negative values get a rebate
 * card with the peso amount, document number and one icon. Other values show the freebie, the
 * subtitle and a terms link. The redeem label depends on DateRedeemed. Tapping the terms link
 * opens a dialog with the voucher's Details and its validity range, formatted by dateFormat2.
 */
package com.weltelin.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelin.R;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.items.VouchersItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VoucherAdapter extends ArrayAdapter<VouchersItem> {


    /**
     * This is the same list object passed to the superclass and held by the caller.
     */
    private ArrayList<VouchersItem> Vouchers;
    private static LayoutInflater inflater;
    private Context context;
    /**
     * Field initializers run after the super call, so getContext() already returns the
     * constructor's context here.
     */
    DatabaseAdapter mDbHelper = new DatabaseAdapter(getContext());

    public VoucherAdapter(Context context, int textViewResourceId, ArrayList<VouchersItem> vouchers) {
        super(context, textViewResourceId, vouchers);
        try {
            this.context = context;
            Vouchers = vouchers;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
    }


    @Override
    public int getCount() {


        return Vouchers.size();

    }

    /**
     * This overload doesn't override getItem(int) and returns its argument unchanged.
     */
    public VouchersItem getItem(VouchersItem position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_redeem,
                        null);
                holder = new ViewHolder();

                holder.points = (TextView) convertView
                        .findViewById(R.id.points);
                holder.vouch = (TextView) convertView
                        .findViewById(R.id.voucher);
                holder.expire = (TextView) convertView
                        .findViewById(R.id.expiredDate);
                holder.codes = (TextView) convertView
                        .findViewById(R.id.code);
                holder.expire2 = (TextView) convertView
                        .findViewById(R.id.expiredDate2);
                holder.icon = (ImageView) convertView.findViewById(R.id.qrCode2);
                holder.icon2 = (ImageView) convertView.findViewById(R.id.qrCode3);
                holder.tc = (TextView) convertView.findViewById(R.id.termsCondition);
                holder.none = (TextView) convertView.findViewById(R.id.none);
                holder.btnRedeem = (TextView) convertView.findViewById(R.id.btnRedeem);
                convertView.setTag(holder);

                // Copied to a final local so the anonymous listener can capture it. The listener
                // is attached only when the row is first inflated, so it reads the voucher's
                // position from the link's tag, which every bind sets.
                final ViewHolder finalHolder = holder;
                holder.tc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read at click time, so a recycled row opens the terms of the
                        // voucher it currently shows.
                        int position = (int) v.getTag();
                        // The link stays recolored while the dialog is open. The OK button
                        // restores it.
                        finalHolder.tc.setTextColor(Color.parseColor("#56ed34"));
                        final Dialog dialogg = new Dialog(getContext());
                        dialogg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogg.setContentView(R.layout.popup_notice_terms);
                        final TextView noticeText = (TextView) dialogg.findViewById(R.id.noticeText);
                        Button dialogButton = (Button) dialogg.findViewById(R.id.btnOk);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy",Locale.getDefault());
                        String todayDate = simpleDateFormat.format(new Date());
                        String terms = Vouchers.get(position).Details;
                        // Html.fromHtml lets Details carry markup, and the <br> tags break lines.
                        // Dates in yyyy-MM-dd form come out as full month name, day and year.
                        noticeText.setText(Html.fromHtml(terms+"<br> <br>  This voucher is only valid from "+dateFormat2(Vouchers.get(position).DateAdded)+" until "+ dateFormat2(Vouchers.get(position).ExpirationDate)+" for one-time use only."));
                        // if button is clicked, close the custom dialog
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogg.cancel();
                                finalHolder.tc.setTextColor(Color.parseColor("#b4b4b4"));

                            }
                        });

                        dialogg.show();
                        dialogg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialogg.getWindow().setGravity(Gravity.CENTER);
                        // The dialog can't be cancelled, so back or an outside touch won't dismiss
                        // it. Only OK closes it and resets the link color.
                        dialogg.setCancelable(false);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tc.setTag(position);

            final Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTStd-Bd_0.otf");

            final Typeface typeface2 = Typeface.createFromAsset(context.getAssets(),
                    "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");


            // Points must parse as an int. For example, "-50" shows "₱ -50" as a rebate card,
            // while "0" or "100" shows the freebie card. Non-numeric text throws, and the catch
            // below leaves the row partly bound.
            if (Integer.parseInt(Vouchers.get(position).Points) < 0) {
                holder.points.setText("₱ " + Vouchers.get(position).Points);
                holder.vouch.setVisibility(View.VISIBLE);
                holder.vouch.setText("rebate voucher");
                holder.codes.setVisibility(View.VISIBLE);
                holder.codes.setText(Vouchers.get(position).DocumentNo);
                // Each branch sets every toggled view's visibility both ways, because a recycled
                // row may still carry the other style's state.
                holder.expire2.setVisibility(View.GONE);
                holder.expire.setText("Valid until " + dateFormat(Vouchers.get(position).ExpirationDate));
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon2.setVisibility(View.GONE);
                holder.tc.setVisibility(View.GONE);

            } else {
                holder.points.setText(Vouchers.get(position).Freebie);
                holder.vouch.setVisibility(View.GONE);
                holder.codes.setVisibility(View.GONE);
                holder.expire2.setVisibility(View.VISIBLE);
                holder.expire2.setText("Valid until " + dateFormat(Vouchers.get(position).ExpirationDate));
                holder.expire.setText(Vouchers.get(position).Subtitle);
                holder.icon2.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.tc.setVisibility(View.VISIBLE);
            }
            // Only the exact string "0000-00-00" counts as not redeemed, and any other value shows
            // "redeemed". A null DateRedeemed throws, and the catch below swallows it.
            switch (Vouchers.get(position).DateRedeemed){
                case "0000-00-00":
                    holder.btnRedeem.setText("redeem");
                    holder.btnRedeem.setTextColor(Color.parseColor("#90c840"));
                    break;
                default:
                    holder.btnRedeem.setText("redeemed");
                    holder.btnRedeem.setTextColor(Color.parseColor("#b4b4b4"));
                    break;
            }

            // Every text view except btnRedeem and none gets the medium typeface.
            holder.points.setTypeface(typeface2);
            holder.vouch.setTypeface(typeface2);
            holder.expire.setTypeface(typeface2);
            holder.codes.setTypeface(typeface2);
            holder.expire2.setTypeface(typeface2);
            holder.tc.setTypeface(typeface2);

        } catch (Exception e) {
        }
        // After a swallowed exception, the row is returned as far as it got bound.
        return convertView;
    }

    /**
     * Turns yyyy-MM-dd text into day, short month name and year in the default locale. Unparseable
     * text prints a stack trace and returns a fixed fallback string. SimpleDateFormat is lenient
     * by default, so out-of-range fields roll over instead of failing; for example, month 13
     * becomes January of the next year.
     */
    public String dateFormat(String dateString) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = fmt.parse(dateString);

        } catch (ParseException e) {

            e.printStackTrace();
            return "January 01, 1980";
        }

        SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");
        return fmtOut.format(date);
    }
    /**
     * Same input as dateFormat, but the output uses the full month name, "MMMM dd, yyyy". Text that
     * can't be parsed returns the same fixed fallback string as dateFormat.
     */
    public String dateFormat2(String dateString) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = fmt.parse(dateString);
        } catch (ParseException e) {

            e.printStackTrace();
            return "January 01, 1980";
        }

        SimpleDateFormat fmtOut = new SimpleDateFormat("MMMM dd, yyyy");
        return fmtOut.format(date);
    }

    /**
     * One holder is made per inflated item_redeem row and stored in its tag, so each view is
     * looked up only once.
     */
    public static class ViewHolder {
        public TextView points, vouch, expire, codes, expire2,tc,none,btnRedeem;
        public ImageView icon,icon2;
    }
}
