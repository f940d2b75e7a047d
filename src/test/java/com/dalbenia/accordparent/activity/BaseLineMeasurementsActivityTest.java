/*
 * Logs in against the stub school server and checks that the measurements screen fills its chest,
 * height and shoe size labels from the server's data.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalbenia.accordparent.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLineMeasurementsActivityTest {

    @Test
    public void showsTheLatestMeasurementsFromTheServer() throws Exception {
        TestUtil.login(RuntimeEnvironment.getApplication());
        BaseLineMeasurementsActivity activity = Robolectric.buildActivity(BaseLineMeasurementsActivity.class).setup().get();
        TextView chest = activity.findViewById(R.id.txv_chest);
        // The chest label starts empty and is filled when the answer arrives, so its length marks
        // the end of the load.
        TestUtil.idleUntil(() -> chest.getText().length() > 0);

        assertEquals("Chest : 66 cm", chest.getText().toString());
        assertEquals("Height : 131 cm", ((TextView) activity.findViewById(R.id.txv_height)).getText().toString());
        assertEquals("Shoe Size : UK 2", ((TextView) activity.findViewById(R.id.txv_shoe_size)).getText().toString());
    }
}
