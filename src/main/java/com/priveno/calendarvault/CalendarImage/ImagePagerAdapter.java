/*
 * Builds each viewer page as a new ImageView whose bitmap is decoded at about 1024 pixels. For a
 * non-zero rotation, the bitmap is redrawn turned by that many degrees. Since getItemPosition
 * always answers POSITION_NONE, every notifyDataSetChanged drops and rebuilds all pages, which is
 * how a changed rotation or a removed item shows.
 */
package com.priveno.calendarvault.CalendarImage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.priveno.calendarvault.R;

import java.util.ArrayList;

/**
 * The viewer's pages: each shows its file's bitmap turned by the item's rotation; a tap shows or
 * hides the viewer's bars.
 */
public class ImagePagerAdapter extends PagerAdapter {
    CalendarImageFullActivity activity;
    public ArrayList<CalendarImageItem> items = new ArrayList<>();

    public ImagePagerAdapter(CalendarImageFullActivity activity) {
        this.activity = activity;
    }

    // A copy: the viewer clears the list it passes.
    public void setItems(ArrayList<CalendarImageItem> images) {
        items = new ArrayList<>(images);
        notifyDataSetChanged();
    }

    // Rebuilds every page, after a rotation or a removed item.
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalendarImageItem item = items.get(position);
        ImageView imageView = new ImageView(activity);
        // Decodes again each time a page is built, which refresh causes for every page.
        Bitmap bitmap = FolderAdapter.decodeBitmap(item.getPath(), 1024);
        if (bitmap != null) {
            if (item.getRotation() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(item.getRotation());
                // A new bitmap with filtering on; a 90-degree turn of a 1024 x 768 image gives 768
                // x 1024.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.images_placeholder);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleControls();
            }
        });
        // The page must be added to the container here; destroyItem removes the same view.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so an identity compare is
        // enough.
        return view == object;
    }
}
