/*
 * Serves a two-app list over HTTPS from a temporary folder through AppListServer, after marking
 * one of the two packages as installed. A connectivity broadcast makes the receiver download the
 * list, post notification 83 for the app not installed, and store the list in
 * NotificationAppConstants. With the network down, nothing is stored. For the start dialog, the
 * test stores the list itself and starts the calendar screen. After the dialog is accepted, a
 * second start shows no new dialog.
 */
package welbero.captainbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratra.calendar.activity.CalendarActivity;
import com.elratra.calendar.activity.TestSupport;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppListServer;
import welbero.captainbd.constants.NotificationAppConstants;

/**
 * The app list served by the stand-in server: the connectivity receiver's notification and the
 * offer dialog on start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOfferTest {

    /**
     * Both apps use the same icon URL. Because setUp installs com.example.installed, every check
     * expects the Prayer app.
     */
    private static final String APPS = "{\"apps\": ["
            + "{\"name\": \"Installed\", \"header\": \"Have it\", \"description\": \"Installed already\", \"priority\": 5,"
            + " \"downloadUrl\": \"https://apps.example/details?id=com.example.installed\", \"iconUrl\": \"https://apps.example/islamic-apps/icon.png\"},"
            + "{\"name\": \"Prayer\", \"header\": \"Try Prayer\", \"description\": \"Prayer times\", \"priority\": 1,"
            + " \"downloadUrl\": \"https://apps.example/details?id=com.example.prayer\", \"iconUrl\": \"https://apps.example/islamic-apps/icon.png\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpsServer server;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // The folder name matches the first path segment of the URLs, so the server maps
        // /islamic-apps/apps.json and /islamic-apps/icon.png to these files.
        File apps = folder.newFolder("islamic-apps");
        Files.write(new File(apps, "apps.json").toPath(), APPS.getBytes("UTF-8"));
        // This is a blank 16 by 16 PNG; the dialog test waits for a bitmap of that width as the
        // sign the icon was fetched.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", new File(apps, "icon.png"));
        // The URLs give no port, so HTTPS uses 443 and the server has to listen there.
        server = AppListServer.start(folder.getRoot(), 443);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // From here on, the package manager reports com.example.installed as installed.
        shadowOf(context.getPackageManager()).installPackage(installed);
    }

    @After
    public void tearDown() {
        // A zero delay frees port 443 at once, so the next test's setUp can bind it again.
        server.stop(0);
    }

    @Test
    public void receiverDownloadsListAndNotifiesAnAppNotInstalled() throws Exception {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The download runs in the background, so waitFor idles the main looper until notification
        // 83 exists. It fails after 500 rounds of 20 ms.
        TestSupport.waitFor(() -> shadowOf(manager).getNotification(83) != null);

        Notification notification = shadowOf(manager).getNotification(83);
        assertEquals("Try Prayer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prayer times", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped by the pending intent. Its data is Prayer's
        // download address, which the notification opens when tapped.
        assertEquals("https://apps.example/details?id=com.example.prayer",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertTrue(NotificationAppConstants.getNewAppListStrings(context).contains("com.example.prayer"));
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(i -> "welbero.captainbd.NOTIFICATION_SHOWN".equals(i.getAction())));
    }

    @Test
    public void receiverDownloadsNothingWithTheNetworkDown() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the receiver must not download. The fixed 500 ms sleep gives any
        // background task time to run before the stored list is checked for null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertNull(NotificationAppConstants.getNewAppListStrings(context));
    }

    @Test
    public void startDialogOffersAnAppNotInstalledOnceIn12Hours() throws Exception {
        // The list is stored directly, so this path uses no network fetch from the test side and
        // both apps are known when the screen starts.
        NotificationAppConstants.setNewAppListStrings(context, APPS);
        CalendarActivity activity = TestSupport.start();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Prayer times", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // The icon loads after the dialog appears. Waiting for a width of 16 proves it was decoded
        // from the served PNG.
        TestSupport.waitFor(() -> ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth() == 16);

        dialog.findViewById(R.id.btn_yes).performClick();
        // Tapping yes starts a view of Prayer's download address. It also stores, under the record
        // key, the same value that getCurrentTimeValue returns.
        assertEquals("https://apps.example/details?id=com.example.prayer", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(NotificationAppConstants.getCurrentTimeValue(),
                NotificationAppConstants.getNewAppDialogValue(context, "new_app_dialog_record_key"));

        TestSupport.start();
        // The latest dialog is still the first one, so the second start created no dialog at all.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
