/*
 * Full-screen pager for browsing a list of image strings that Picasso can load. A caller builds
 * the launch extras with getIntentExtras. onCreate reads the list back, installs an adapter that
 * creates one zoomable PhotoView per page, and jumps to the requested first page on a fresh start.
 * The toolbar is left untitled and transparent so the photos fill the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.views.HackyViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerActivity extends BaseActivity {

    private static final String EXTRAS_PHOTOS = "photos";
    private static final String EXTRAS_FIRST_ITEM = "first_item";
    private List<String> mPhotos;

    @InjectView(R.id.pager)
    HackyViewPager mPager;

    public static Bundle getIntentExtras(List<String> photos,int firstItem){
        Assert.assertNotNull(photos);
        Assert.assertFalse(photos.isEmpty());
        Bundle b = new Bundle();
        // Bundle stores only ArrayList, so the list is copied into one; later changes to the
        // caller's list do not reach the extras.
        b.putStringArrayList(EXTRAS_PHOTOS, new ArrayList<>(photos));
        b.putInt(EXTRAS_FIRST_ITEM, firstItem);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_photo_pager, NavigationFragment.NavigationItem.NONE,false);
        mPhotos = getIntent()==null?new ArrayList<>(0):getIntent().getStringArrayListExtra(EXTRAS_PHOTOS);
        mPager.setAdapter(new PhotoPagerAdapter());
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.photo_pager_spacing));
        // This runs only on a fresh start; after recreation the ViewPager's own saved state keeps
        // the page the user was on.
        if (savedInstanceState==null)
            mPager.setCurrentItem(getIntent()==null?-2:getIntent().getExtras().getInt(EXTRAS_FIRST_ITEM));

        setTitle("");
        // A color of 0 is fully transparent in ARGB.
        getToolbar().setBackgroundColor(0);
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    class PhotoPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            Picasso.with(PhotoPagerActivity.this)
                    .load(mPhotos.get(position))
                    .into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The returned view serves as the page key that isViewFromObject and destroyItem
            // receive, so they can compare it by identity and remove it directly.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }
}
