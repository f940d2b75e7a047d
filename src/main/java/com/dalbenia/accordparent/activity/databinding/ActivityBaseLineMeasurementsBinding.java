/*
 * Binds the two measurement models to the five text views of the layout. Each setter stores its
 * model, marks a dirty bit and requests a rebind. executeBindings then takes the dirty bits and
 * rewrites only the views whose model changed, or all of them after invalidateAll. A null model
 * leaves its views' earlier text in place.
 */
package com.dalbenia.accordparent.activity.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.model.SchoolStoreStudentShoeMeasurementsModel;
import com.dalbenia.accordparent.model.SchoolStoreStudentUniFormMeasurementsModel;

/**
 * What the data-binding compiler would generate for activity_base_line_measurements: its two
 * variables, uniformMeasurements and shoeMeasurements, written into the layout's text views.
 */
public class ActivityBaseLineMeasurementsBinding extends ViewDataBinding {
    private static final int BR_UNIFORM_MEASUREMENTS = 1;
    private static final int BR_SHOE_MEASUREMENTS = 2;

    @NonNull public final TextView txvHeight;
    @NonNull public final TextView txvChest;
    @NonNull public final TextView txvWaist;
    @NonNull public final TextView txvShoeSize;
    @NonNull public final TextView txvFootLength;

    @Nullable private SchoolStoreStudentUniFormMeasurementsModel mUniformMeasurements;
    @Nullable private SchoolStoreStudentShoeMeasurementsModel mShoeMeasurements;
    /**
     * Dirty bits: 0x1 is the uniform model, 0x2 the shoe model, 0x4 everything. It starts at -1
     * (all bits set), and the constructor's invalidateAll then narrows it to 0x4.
     */
    private long mDirtyFlags = -1;

    public ActivityBaseLineMeasurementsBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // The 0 says no observable fields are tracked, which is why onFieldChange always returns
        // false.
        super(component, root, 0);
        txvHeight = root.findViewById(R.id.txv_height);
        txvChest = root.findViewById(R.id.txv_chest);
        txvWaist = root.findViewById(R.id.txv_waist);
        txvShoeSize = root.findViewById(R.id.txv_shoe_size);
        txvFootLength = root.findViewById(R.id.txv_foot_length);
        setRootTag(root);
        invalidateAll();
    }

    public void setUniformMeasurements(@Nullable SchoolStoreStudentUniFormMeasurementsModel uniformMeasurements) {
        mUniformMeasurements = uniformMeasurements;
        // The flag is set under the same lock that executeBindings uses to take and clear it, so a
        // set that comes during a binding is not lost.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR_UNIFORM_MEASUREMENTS);
        super.requestRebind();
    }

    public void setShoeMeasurements(@Nullable SchoolStoreStudentShoeMeasurementsModel shoeMeasurements) {
        mShoeMeasurements = shoeMeasurements;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR_SHOE_MEASUREMENTS);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == BR_UNIFORM_MEASUREMENTS) {
            // A variable of the wrong type fails this cast with a ClassCastException. An unknown
            // id returns false.
            setUniformMeasurements((SchoolStoreStudentUniFormMeasurementsModel) variable);
            return true;
        }
        if (variableId == BR_SHOE_MEASUREMENTS) {
            setShoeMeasurements((SchoolStoreStudentShoeMeasurementsModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits with 0x4 alone, which both masks in executeBindings include, so
            // the next binding rewrites all five views.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        // Takes and clears the flags in one locked step, so any change made after this point marks
        // the binding dirty again.
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The mask 0x5 is the uniform bit or the all bit, and 0x6 is the shoe bit or the all bit.
        // Example: after only setShoeMeasurements, dirty is 0x2. Then 0x2 & 0x5 is 0, so the
        // uniform views are skipped, while 0x2 & 0x6 is 2, so the shoe views are rewritten.
        if ((dirty & 0x5L) != 0 && mUniformMeasurements != null) {
            txvHeight.setText("Height : " + mUniformMeasurements.getHeight());
            txvChest.setText("Chest : " + mUniformMeasurements.getChest());
            txvWaist.setText("Waist : " + mUniformMeasurements.getWaist());
        }
        if ((dirty & 0x6L) != 0 && mShoeMeasurements != null) {
            txvShoeSize.setText("Shoe Size : " + mShoeMeasurements.getShoeSize());
            txvFootLength.setText("Foot Length : " + mShoeMeasurements.getFootLength());
        }
    }
}
