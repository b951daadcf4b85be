/*
 * Drives a scripted launch of the app under Robolectric. start() first prepares the device with
 * deviceStart, resolves the launcher activity, then builds one activity after another, taking each
 * next intent from nextStarted, for at most ten screens. printTexts walks each screen's view tree
 * for output. When a QuickRefActivity starts nothing by itself, the test accepts its dialogs and
 * taps its button to move on. Finally the last activity that came up is drawn into a PNG.
 */
package com.sap.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sap.mobi.ui.QuickRefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, as a home screen would do it: launches the manifest's MAIN/LAUNCHER
 * activity under Robolectric, follows each activity that the app starts in turn, prints each screen's
 * name and texts, and saves a picture of the last one to target/start.png.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        deviceStart();
        // Setting the package keeps the query to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // Takes the first launcher match; a manifest with no launcher makes get(0) throw before
        // any screen is built.
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity shown = null;
        // The loop ends when no intent follows, or after ten screens when activities keep starting
        // one another.
        for (int screen = 0; intent != null && screen < 10; screen++) {
            String name = intent.getComponent().getClassName();
            Activity activity;
            try {
                // setup() brings the activity through create, start and resume; a class name that
                // is not an Activity throws in asSubclass and is caught below.
                activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                        .setup().get();
            } catch (Throwable e) {
                System.out.println("stops at " + name + ": " + e);
                break;
            }
            System.out.println("== " + name);
            printTexts(activity.getWindow().getDecorView());
            // Kept so the picture shows the last activity that was built, not one that failed.
            shown = activity;
            intent = nextStarted(10);
            // Only a QuickRefActivity that started nothing within ten seconds gets this help.
            if (intent == null && activity instanceof QuickRefActivity) {
                // Every fragment here is taken to be a DialogFragment whose dialog has the legal
                // title and accept button.
                for (Fragment shownDialog : ((QuickRefActivity) activity).getSupportFragmentManager().getFragments()) {
                    Dialog dialog = ((DialogFragment) shownDialog).getDialog();
                    System.out.println("   (the user accepts: " + ((TextView) dialog.findViewById(R.id.mobi_legal_title))
                            .getText() + ")");
                    dialog.findViewById(R.id.mobi_legal_pos).performClick();
                }
                System.out.println("   (the help waits for the user: tapping its button)");
                // After the dialogs, the help's own button is tapped, and the next activity is
                // awaited for five seconds.
                activity.findViewById(R.id.button1).performClick();
                intent = nextStarted(5);
            }
        }
        if (shown != null) {
            View root = shown.getWindow().getDecorView();
            // createBitmap rejects a width or height of 0, which a view that was never laid out
            // reports, hence the minimum of 1.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The stream is closed by try-with-resources even if compress fails; the target
            // directory must already exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("last screen saved to target/start.png");
        }
    }

    /** What a device gives before the first screen: its id, and the manifest's content providers, created with the process. */
    private static void deviceStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives code that reads the device id a fixed value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // Acquiring a client creates the provider; closing only releases the client.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Waits up to the given seconds, running the main looper, for the next activity that the app starts. */
    private static Intent nextStarted(int seconds) throws InterruptedException {
        // With 10 seconds this is 100 rounds, each advancing the main looper clock by 100 ms and
        // sleeping 100 ms of real time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped, as start() needs a class name to build the
            // activity.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            // The real sleep lets background threads post their work to the main looper before the
            // next idle.
            Thread.sleep(100);
        }
        return null;
    }

    private static void printTexts(View view) {
        // Views that are gone or invisible are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
