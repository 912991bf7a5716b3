/*
 * Draws a row of vehicle display names, spaced evenly across the padded content width and centred
 * vertically. setVehicleNears replaces the list, sets the left and right padding from the vehicle
 * count through PaddingUtils, and asks for a new layout and a redraw. onMeasure and onDraw then
 * read that padding back. The text metrics are measured once in the constructor and shared by
 * both: onMeasure uses them for the height, and onDraw uses them for the baseline.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtils;

import java.util.ArrayList;
import java.util.List;

public class VehicleTextView extends View {

    private List<VehicleNear> mVehicleNears = new ArrayList<>();

    private Drawable mNode;

    private Rect mTextBounds;
    private TextPaint mTextPaint;

    public VehicleTextView(Context context) {
        this(context, null);
    }

    public VehicleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this drawable's intrinsic width is read, in onDraw, to nudge edge labels inward.
        mNode = getResources().getDrawable(R.drawable.ic_seek_node);
        mTextBounds = new Rect();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = getResources().getDisplayMetrics().density;
        final float textSize = getResources().getDimensionPixelSize(R.dimen.size_12);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.text));
        // The height of a single "W" serves as the line height, both for the measured height and
        // for vertical centring.
        mTextPaint.getTextBounds("W", 0, 1, mTextBounds);
        mTextPaint.setTypeface(Typeface.DEFAULT);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        mVehicleNears = vehicleNears;
        // The padding depends on how many vehicles there are, so a null list throws here before
        // any state is changed except the list field.
        final int padding = PaddingUtils.paddingRadio(getContext(),vehicleNears.size());
        setPadding(padding,getPaddingTop(),padding,getPaddingBottom());
        // A layout pass is needed because the padding feeds the measured size, and the redraw
        // repositions every label.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float paddingLeft = getPaddingLeft();
        final float paddingStart = paddingLeft;
        final float contentWidth = getWidth() - paddingLeft - getPaddingRight();

        final int size = mVehicleNears.size();
        for (int i = 0; i < size; i++) {
            VehicleNear vehicleNear = mVehicleNears.get(i);
            int position;
            // A single vehicle sits at the centre of the content area. Otherwise the slots run
            // from the left padding edge to paddingStart + contentWidth; for example, padding 20,
            // width 300 and three vehicles give 20, 170 and 320.
            if (size == 1) {
                position = (int) (paddingStart + (contentWidth / 2));
            } else {
                position = (int) (paddingStart + i * (contentWidth / (size - 1)));
            }
            final String displayName = vehicleNear.getDisplayName();
            final float textWidth = mTextPaint.measureText(displayName);
            // Each label is centred on its slot, so the first and last labels extend past the
            // content edges; a 40 px label at slot 20 starts at x = 0.
            float x = position - textWidth / 2f;
            final float paddingTop = getPaddingTop();
            final float paddingBottom = getPaddingBottom();
            // The baseline is set at the middle of the padded area plus half the "W" height, which
            // centres a typical capital within that area.
            final int y = (int) (paddingTop
                    + (getHeight() - (paddingTop + paddingBottom)) / 2f
                    + mTextBounds.height() / 2f);
            // A label starting before the left padding is nudged right by half the node width. One
            // starting beyond contentWidth is nudged left by the same amount.
            if(x < paddingStart){
                x = x + (mNode.getIntrinsicWidth() / 2f);
            }else if(x > contentWidth){
                x = x - (mNode.getIntrinsicWidth() / 2f);
            }
            canvas.drawText(displayName, x, y, mTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The horizontal padding is added to the spec size. Under EXACTLY or AT_MOST, resolveSize
        // caps the result at the spec size, so the padding only enlarges the width when the spec
        // is UNSPECIFIED.
        final int width = MeasureSpec.getSize(widthMeasureSpec) + getPaddingLeft() + getPaddingRight();
        // The height is one text line plus the vertical padding.
        final int expectedHeight = mTextBounds.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(expectedHeight, heightMeasureSpec));
    }
}
