/* Stand-in for the Zoom common library's base activity (not on Maven Central): an AppCompat activity. */
package us.zoom.androidlib.app;

import androidx.appcompat.app.AppCompatActivity;

public class ZMActivity extends AppCompatActivity {
}
