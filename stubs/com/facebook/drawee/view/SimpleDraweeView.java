package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for Fresco's image view (served only as AARs with native parts): an ImageView whose
 * setImageURI loads the image through Glide.
 */
public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Glide loads the image here, while Fresco's view sets a drawee controller instead.
        Glide.with(getContext()).load(uri).into(this);
    }
}
