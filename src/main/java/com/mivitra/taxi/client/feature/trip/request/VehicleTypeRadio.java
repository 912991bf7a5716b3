/*
 * A radio button shows a vehicle image as its top compound drawable and carries a vehicle id. The
 * image is loaded with Picasso from a URL and scaled to a density-dependent cap. setUrl ignores
 * empty or repeated URLs and starts a load into an anonymous Target. That Target is kept in the
 * targets set from onPrepareLoad until it succeeds or fails, and a successful load goes through
 * loadVehicle, which scales the bitmap and installs it. An unchecked button is dimmed to 35% alpha
 * and a checked one is fully opaque, both through the setChecked override and through the listener
 * that init registers.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class VehicleTypeRadio extends RadioButton implements CompoundButton.OnCheckedChangeListener{

    /**
     * The 80 dp cap is turned into pixels by convertDpToFixed on each load.
     */
    final int MAX_SIZE_DP = 80;

    /**
     * Picasso holds a Target only weakly, so this set keeps each pending Target reachable until
     * its load ends.
     */
    Set<Target> targets = new HashSet<>();
    private String mUrl;
    private String mVehicleId;

    public VehicleTypeRadio(Context context) {
        super(context);
        init();
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public String getVehicleId() {
        return mVehicleId;
    }

    public void setVehicleId(String vehicleId) {
        mVehicleId = vehicleId;
    }

    public void setUrl(Picasso picasso, String url, final int width) {
        if (!TextUtils.isEmpty(url)) {
            // mUrl is updated before the load completes, so a later call with the same URL is
            // ignored even if that earlier load failed.
            if (!url.equals(mUrl)) {
                mUrl = url;
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        targets.remove(this);
                        loadVehicle(bitmap, width);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        targets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        targets.add(this);
                    }
                };
                picasso.load(url).noFade().into(target);
            }
        }
    }

    private void loadVehicle(Bitmap bitmap, int width) {
        float tempWidth = bitmap.getWidth();
        float tempHeight = bitmap.getHeight();
        final int maxFixedSize = convertDpToFixed(MAX_SIZE_DP);
        Bitmap bmVehicle;
        // In the wide case, the width is the requested width capped at maxFixedSize, while the
        // height is scaled from the cap rather than from that width; a 200x100 bitmap with a 160
        // px cap and width 120 becomes 120x80.
        if (tempWidth > tempHeight){
            bmVehicle = Bitmap.createScaledBitmap(bitmap, width > maxFixedSize ? maxFixedSize : width, (int) (maxFixedSize * tempHeight/ tempWidth), true);
        }else{
            // The height is capped at maxFixedSize, and the width is scaled against it, so a
            // 100x200 bitmap at the 160 px cap becomes 80x160.
            bmVehicle = Bitmap.createScaledBitmap(bitmap, (int) (maxFixedSize * tempWidth/ tempHeight), maxFixedSize, true);
        }
        final Drawable drawable = new BitmapDrawable(getResources(),bmVehicle);
        // Using the top slot places the image above the button's text.
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

    }
    int convertDpToFixed(int dpSize){
        // densityDpi / 160 is the dp-to-pixel factor of the system display, so 80 dp at 320 dpi
        // gives 160 px.
        float fixedSize = dpSize * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        return (int)fixedSize;
    }

    @Override
    public boolean onCheckIsTextEditor () {
        return super.onCheckIsTextEditor();
    }

    private void init(){
        // The button listens to its own check changes so that the alpha follows them.
        setOnCheckedChangeListener(this);
    }
    @Override
    public void setChecked(boolean checked) {
        // Setting the alpha here also covers calls that leave the state unchanged, because the
        // listener is only notified on an actual change.
        super.setChecked(checked);
        if(checked){
            setAlpha(1f);
        }else{
            setAlpha(0.35f);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            setAlpha(1f);
        }else{
            setAlpha(0.35f);
        }
    }
}
