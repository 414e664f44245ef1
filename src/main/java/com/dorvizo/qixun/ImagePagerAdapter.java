/*
 * Feeds a pager from a fixed list of ready-made ImageViews. instantiateItem attaches the view at a
 * position and returns that same view as the page key, destroyItem detaches it, and
 * isViewFromObject compares by identity.
 */
package com.dorvizo.qixun;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<ImageView> images;

    public ImagePagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(images.get(position));
        return images.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works only because instantiateItem returns the view itself as the
        // key.
        return view == object;
    }
}
