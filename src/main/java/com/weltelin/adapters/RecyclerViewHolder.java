/*
 * Holds the child views of one article row in a RecyclerView: a Fresco image view, title, content
 * and read-more texts, and the row's container layout. Each view is looked up once when the holder
 * is created, so binding code can set them without searching the layout again.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltelin.R;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView articleImage;
    public TextView articleTitle,content,readmoreText;
    public LinearLayout cell1;

    public RecyclerViewHolder(View itemView, Context context, int type) {
        super(itemView);

        articleImage = (SimpleDraweeView)itemView.findViewById(R.id.articleImage);
        articleTitle = (TextView)itemView.findViewById(R.id.articleTitle);
        content = (TextView)itemView.findViewById(R.id.content);
        readmoreText = (TextView)itemView.findViewById(R.id.readmoreText);
        cell1 = (LinearLayout)itemView.findViewById(R.id.cell1);
    }
}
