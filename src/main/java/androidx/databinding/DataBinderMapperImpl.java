package androidx.databinding;

import android.view.View;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.activity.databinding.ActivityBaseLineMeasurementsBinding;

/**
 * What the data-binding compiler would generate: DataBindingUtil looks this class up by name to
 * find the binding of each data-bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_base_line_measurements) {
            return new ActivityBaseLineMeasurementsBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return "layout/activity_base_line_measurements_0".equals(tag) ? R.layout.activity_base_line_measurements : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
