/*
 * The start: runs stubs/server, writes the session as the login would, launches the launcher
 * (Theme2HomeActivity) under Robolectric, waits until the home's requests are answered, then
 * prints the texts the home screen shows and writes a PNG of it to target/home.png.
 * Run: mvn -B test -Dtest=StartHome -Dsurefire.failIfNoSpecifiedTests=false [-Dport=8080]
 */
package stubstart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.activity.Theme2HomeActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

    @Test
    public void home() throws Exception {
        SchoolServer server = SchoolServer.start(Integer.getInteger("port", 0), Paths.get("stubs/server/data.json"));
        System.out.println("school server on " + server.url());
        // Android creates the manifest's providers at start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalbenia.accordparent.activity.com.squareup.picasso");
        Session.write(RuntimeEnvironment.getApplication(), server);

        Theme2HomeActivity home = Robolectric.buildActivity(Theme2HomeActivity.class).setup().get();
        ListView menus = home.findViewById(R.id.lst_menus);
        ViewPager favourites = home.findViewById(R.id.pager);
        ImageView picture = home.findViewById(R.id.icon);
        long end = System.currentTimeMillis() + 20_000;
        while ((menus.getAdapter() == null || favourites.getAdapter() == null || picture.getDrawable() == null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        View screen = home.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        System.out.println("== " + home.getSupportActionBar().getTitle());
        printTexts(screen);
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        File out = new File("target/home.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen written to " + out.getAbsolutePath());
        server.http.stop(0);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
