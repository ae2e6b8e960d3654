/*
 * Supplies ViewPager tutorial pages, one for each drawable resource id in images. instantiateItem
 * inflates pager_tutorial, shows images[position] and adds the view to the container. The view
 * itself serves as the page key, which isViewFromObject compares and destroyItem removes.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.weltelin.R;

public class TutorialPageAdapter extends PagerAdapter {
    private Context mContext;

    /**
     * These are drawable resource ids, one per page. The array's length is the page count.
     */
    int[] images;
    int screenWidth, screenHeight;

    public TutorialPageAdapter(Context context, int[] images) {
        mContext = context;
        this.images=images;

    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the view itself, so identity picks the page. The cast throws if the layout's
        // root isn't a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is inflated with attachToRoot false, so the explicit addView below is what puts
        // the page in the pager.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.pager_tutorial, container, false);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imagesTutorial);
        imageView.setImageResource(images[position]);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // This undoes the addView from instantiateItem for pages the pager no longer keeps.
        container.removeView((RelativeLayout) object);
    }
}
