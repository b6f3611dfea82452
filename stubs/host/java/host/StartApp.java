/*
 * The start command's runner (stand-in for a phone's launcher): under Robolectric it launches the manifest's
 * launcher activity through the real Identify application, follows every activity the app starts (handing back the
 * results the app sets), and prints the screen it rests on: the activity's name and the texts on screen; with
 * native graphics it also writes target/screen.png. It does none of the app's work.
 * Option (system property): -Dstate=registered (the preferences of a device registered by QR, so the app opens at
 * unlock).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import app.util.AppUtils;
import server.IdentityServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        IdentityServer server = Host.server();
        Application app = Host.device(true);
        System.out.println("Server stand-in: " + server.baseUrl());
        System.out.println("  registration QR: " + server.registrationQr());
        System.out.println("  manual login URLs: " + server.igiUrl() + " , " + server.isimUrl());
        if ("registered".equals(System.getProperty("state"))) {
            AppUtils.putBoolPref(app, "IsAcceptedTermsConditions", true);
            AppUtils.putStringPref(app, "AccessToken", "registered-device");
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Takes only the first launcher activity found, whereas a phone's launcher shows each
        // launcher activity as its own icon.
        launch.setClassName(app, launchers.get(0).activityInfo.name);

        Deque<Activity> stack = new ArrayDeque<>();
        Activity current = open(launch);
        stack.push(current);
        // Stops after 20 activity switches, even if the app is still moving on, which a phone has
        // no limit for.
        for (int step = 0; step < 20; step++) {
            Host.settle(500);
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null) {
                Activity next = open(forResult.intent);
                stack.push(next);
                current = next;
                continue;
            }
            if (current.isFinishing() && stack.size() > 1) {
                Activity done = stack.pop();
                Activity caller = stack.peek();
                shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                current = caller;
                continue;
            }
            break;
        }
        Host.settle(500);
        System.out.println("Screen: " + current.getClass().getName());
        View root = current.getWindow().getDecorView();
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  | " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
