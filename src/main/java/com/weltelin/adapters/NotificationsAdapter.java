/*
 * Binds a list of MessageItem objects to notification rows, reading them by position from the same
 * list that is passed to the ArrayAdapter superclass. Each getView call reuses the row's
 * ViewHolder when the list recycles a view. It then sets the texts, a bold or default face based
 * on read state, the delete-mode checkbox and a category icon. In delete mode, taps on the
 * checkbox and on the row both flip the item's isChecked flag and call notifyDataSetChanged to
 * redraw. Outside delete mode, a row tap opens the detail screen with the message fields as
 * extras, which needs the Context to be an Activity.
 */
package com.weltelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltelin.R;
import com.weltelin.ViewNotificationDetailsActivity;
import com.weltelin.items.MessageItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationsAdapter extends ArrayAdapter<MessageItem> {
    /**
     * Static, so it is shared by every instance and overwritten by each new adapter's constructor;
     * getView inflates through whichever inflater was set last.
     */
    private static LayoutInflater inflater = null;
    /**
     * After construction this refers to the caller's own list, so changes the caller makes to it
     * appear on the next getCount or getView once notifyDataSetChanged runs.
     */
    private ArrayList<MessageItem> messageItems = new ArrayList<>();
    private Context context;

    public NotificationsAdapter(@NonNull Context context, int resource, @NonNull ArrayList<MessageItem> objects) {
        super(context,resource,objects);
        try{
            this.context = context;
            this.messageItems = objects;
            inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }catch(Exception e){

        }
    }

    /**
     * This overload takes an item rather than a position and returns that same item; it does not
     * replace ArrayAdapter.getItem(int).
     */
    public MessageItem getItem(MessageItem position){
        return position;
    }

    @Override
    public long getItemId(int position){
        // The id is the position itself, so a row's id shifts when items are inserted or removed
        // above it.
        return position;
    }

    @Override
    public int getCount(){
        // Counts the held list directly; it is the same object the superclass was given.
        return this.messageItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        try{
            final ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so the layout is inflated and
            // its child views are looked up once and kept in a ViewHolder stored as the view's
            // tag; a recycled view returns its holder through getTag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_notification,null);
                viewHolder = new ViewHolder();
                viewHolder.messageTitle = (TextView)convertView.findViewById(R.id.messageTitle);
                viewHolder.categoryName = (TextView)convertView.findViewById(R.id.categoryName);
                viewHolder.hiddenView = convertView.findViewById(R.id.hiddenView);
                viewHolder.deleteCheckBox = (ImageView)convertView.findViewById(R.id.deleteCheckBox);
                viewHolder.iconNamme = (ImageView)convertView.findViewById(R.id.iconNamme);
                viewHolder.timeNotified = (TextView)convertView.findViewById(R.id.timeNotified);
                viewHolder.cellNotification = (FrameLayout)convertView.findViewById(R.id.cellNotification);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // The bold face is loaded from assets on every row bind; read rows get the default face.
            Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
            Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

            viewHolder.messageTitle.setText(messageItems.get(position).Intro);
            // The category is lowercased only for display; the icon choice below compares the
            // original, case-sensitive name.
            viewHolder.categoryName.setText(messageItems.get(position).CategoryName.toLowerCase());

            // This placeholder date marks a message as unread, and only unread rows get the bold
            // face. Read rows are set back to the default face, since a recycled row may have
            // shown an unread one.
            if(messageItems.get(position).DateRead.equals("0000-00-00 00:00:00")){
                viewHolder.categoryName.setTypeface(boldTypeface);
                viewHolder.messageTitle.setTypeface(boldTypeface);
                viewHolder.timeNotified.setTypeface(boldTypeface);
            }else{
                viewHolder.categoryName.setTypeface(Typeface.DEFAULT);
                viewHolder.messageTitle.setTypeface(Typeface.DEFAULT);
                viewHolder.timeNotified.setTypeface(Typeface.DEFAULT);
            }

            // In delete mode the checkbox takes the place of the hidden view and shows this
            // message's check; otherwise the checkbox is hidden.
            if(messageItems.get(position).deleteMode){
                viewHolder.hiddenView.setVisibility(View.GONE);
                viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
                viewHolder.deleteCheckBox.setImageResource(messageItems.get(position).isChecked ? R.drawable.checked_shopping : R.drawable.checkbox_shopping);
            }else{
                viewHolder.hiddenView.setVisibility(View.VISIBLE);
                viewHolder.deleteCheckBox.setVisibility(View.GONE);
            }

            // Only these five category names have an icon; any other name shows none.
            if(messageItems.get(position).CategoryName.equals("App Update")){
                viewHolder.iconNamme.setImageResource(R.drawable.notif_icon_app_update);
            }
            else if(messageItems.get(position).CategoryName.equals("Announcement")){
                viewHolder.iconNamme.setImageResource(R.drawable.notif_icon_announcement);
            }
            else if(messageItems.get(position).CategoryName.equals("Event")){
                viewHolder.iconNamme.setImageResource(R.drawable.notif_icon_events);
            }
            else if(messageItems.get(position).CategoryName.equals("Membership")){
                viewHolder.iconNamme.setImageResource(R.drawable.notif_icon_mem);
            }
            else if(messageItems.get(position).CategoryName.equals("Content")){
                viewHolder.iconNamme.setImageResource(R.drawable.notif_icon_content);
            }
            else{
                // Clearing the drawable is needed because a recycled row could still show the icon
                // of the item it last displayed.
                viewHolder.iconNamme.setImageDrawable(null);
            }

            // Shows the start date in the "MMM dd, yyyy" style, as formatted by formatDate.
            viewHolder.timeNotified.setText(formatDate(messageItems.get(position).StartDate.trim()));

            // A new listener is attached on every bind and replaces the one from the row's
            // previous position, so the captured position always matches the item now shown.
            viewHolder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("checkBox", "Checkbox ticked..");

                    // Flips isChecked: a checked item becomes unchecked with the empty box, and an
                    // unchecked one becomes checked with the ticked box. The image is set at once,
                    // then notifyDataSetChanged rebinds the visible rows from the model, which in
                    // delete mode sets the same image again.
                    if (messageItems.get(position).isChecked) {
                        viewHolder.deleteCheckBox.setImageResource(R.drawable.checkbox_shopping);
                        messageItems.get(position).setCheck(false);

                        notifyDataSetChanged();
                    } else {
                        viewHolder.deleteCheckBox.setImageResource(R.drawable.checked_shopping);
                        messageItems.get(position).setCheck(true);

                        notifyDataSetChanged();
                    }
                }
            });

            // In delete mode a row tap does the same toggle as the checkbox, so either target
            // selects the message; outside delete mode the tap opens the detail screen.
            viewHolder.cellNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!messageItems.get(position).deleteMode){
                        // Each message field travels as its own extra, and Section carries the
                        // lowercased category name.
                        Intent intent = new Intent(context,ViewNotificationDetailsActivity.class);
                        intent.putExtra("MessageID",messageItems.get(position).MessageID);
                        intent.putExtra("CategoryName",messageItems.get(position).CategoryName);
                        intent.putExtra("Intro",messageItems.get(position).Intro);
                        intent.putExtra("Body",messageItems.get(position).Body);
                        intent.putExtra("StartDate",messageItems.get(position).StartDate);
                        intent.putExtra("EndDate",messageItems.get(position).EndDate);
                        intent.putExtra("DateRead",messageItems.get(position).DateRead);
                        intent.putExtra("Section",messageItems.get(position).CategoryName.toLowerCase());
                        ((Activity) context).startActivityForResult(intent,2);
                    }else{
                        if(messageItems.get(position).isChecked){
                            viewHolder.deleteCheckBox.setImageResource(R.drawable.checkbox_shopping);
                            messageItems.get(position).setCheck(false);

                            notifyDataSetChanged();
                        }else{
                            viewHolder.deleteCheckBox.setImageResource(R.drawable.checked_shopping);
                            messageItems.get(position).setCheck(true);

                            notifyDataSetChanged();
                        }
                    }
                }
            });

        }catch(Exception e){

        }

        // If any binding step above throws, the view is returned with only the fields set before
        // the failure.
        return convertView;
    }

    /**
     * Parses only the leading yyyy-MM-dd part, because SimpleDateFormat.parse stops where the
     * pattern ends and ignores a trailing time. It then rewrites the date in the default locale,
     * so month field 3 becomes "Mar" in English. Parsing is lenient by default, so a month field
     * of 13 rolls into January of the next year. On ParseException, for example with an empty
     * string, the input is returned unchanged.
     */
    public String formatDate(String str_date){
        try{
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(str_date);
            DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");

            str_date = formatter.format(date);
            Log.e("toyBornTime", "" + str_date);

        }catch(ParseException e){
            e.printStackTrace();
        }

        return str_date;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder{
        public TextView messageTitle,categoryName,timeNotified;
        public View hiddenView;
        public ImageView deleteCheckBox,iconNamme;
        public FrameLayout cellNotification;
    }
}
