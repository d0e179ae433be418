/*
 * Supplies a fixed row of six colour swatches from the COLORS table: red, yellow, green, blue,
 * black and white. Each swatch is a CircleView built in code, sized from 40dp converted to pixels
 * once in the constructor. Binding paints the swatch and sets a click handler that passes its
 * colour to the listener, if one is set.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.views.CircleView;

/**
 * The colour row of the image annotation screen: one round swatch a colour; a tap hands its
 * colour to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorHolder> {

    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE};

    private final int size;
    private ColorSelectListener colorSelectListener;

    public ColorPickerAdapter(Context context) {
        // 40dp converted to pixels and rounded. For example, at density 2.0 the size is 80 px, and
        // at 1.5 it is 60 px.
        size = Math.round(40 * context.getResources().getDisplayMetrics().density);
    }

    public void setColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CircleView swatch = new CircleView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // A margin of a quarter of the size on every side, for example 20 px around an 80 px
        // swatch. Neighbouring swatches therefore sit 40 px apart.
        params.setMargins(size / 4, size / 4, size / 4, size / 4);
        swatch.setLayoutParams(params);
        return new ColorHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull final ColorHolder holder, int position) {
        // The position indexes COLORS directly, which is valid because getItemCount returns that
        // table's length.
        final int color = COLORS[position];
        ((CircleView) holder.itemView).setCircleColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives the
                // colour.
                if (colorSelectListener != null) colorSelectListener.onColorSelected(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        ColorHolder(CircleView itemView) {
            super(itemView);
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }
}
