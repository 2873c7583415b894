/*
 * Starts the app the way Android does, under Robolectric: the launcher activity named in the
 * manifest, then the main looper for a while. Prints what the screen shows and writes
 * target/screen.png. Run with: mvn -B test -Dtest=StartApp
 */
package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvalio.itelmobiledialer.switchstandin.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Switch operatorSwitch = Switch.start();
        Switch.Operator operator = operatorSwitch.addOperator("10", "Demo Telecom");
        operator.website = "www.example.com";
        operator.info = "Demo Telecom: calls and chat over your data connection";
        operatorSwitch.rates.put("1", new BigDecimal("0.02"));
        operatorSwitch.rates.put("44", new BigDecimal("0.05"));
        operatorSwitch.addAccount("1001", "1234", "25.00");
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("op_code", "10").putString("username", "1001").putString("password", "1234").commit();
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        Robolectric.setupContentProvider(CallLogProviderStandIn.class, "call_log");
        ContactsProviderStandIn.add(RuntimeEnvironment.getApplication().getContentResolver(), "Alice Brown", null, "+1 555 0101");
        ContactsProviderStandIn.add(RuntimeEnvironment.getApplication().getContentResolver(), "Bob Green", null, "555 0102", "555 0103");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        Host.runStartedServices();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        for (int i = 0; i < 50; i++) { // the switch answers in real time
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Host.texts(screen, texts);
        System.out.println("Screen of " + type.getSimpleName() + ": " + texts);

        // The decor view is measured and laid out at a fixed 480 by 800 pixels, whatever display
        // Robolectric reports, whereas on a phone the window takes the size of the screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
