/*
 * Base for the Robolectric tests. Before each test it starts fresh local AppServer and
 * WechatPayServer instances and points AppConfig at them. It also resets static ad, user, EventBus
 * and picker state that would otherwise carry over between tests in the same JVM; after each test
 * both servers are stopped. The helpers play the user's part: opened waits for the app to start an
 * activity and builds it from that exact intent, and waitUntil pumps the main looper while network
 * answers arrive. answerPermissions and returnResult complete the system round trips, and texts
 * and screen read what a window shows. Tests seed data first, then call launchToMain.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltador.document.signature.account.Md5Util;
import com.caltador.document.signature.account.QqConfigLoader;
import com.caltador.document.signature.activity.LauncherActivity;
import com.caltador.document.signature.activity.MainActivity;
import com.caltador.document.signature.activity.StartActivity;
import com.caltador.document.signature.account.UserManager;
import com.caltador.document.signature.ads.AdConfig;
import com.caltador.document.signature.ads.AdManager;
import com.caltador.document.signature.ads.BaseAdActivity;
import com.caltador.document.signature.config.AppConfig;
import com.caltador.document.signature.loginAndVip.model.User;
import com.google.gson.Gson;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AppServer;
import standin.WechatPayServer;

/**
 * Runs the app under Robolectric against the server stand-ins on this machine, as a user would:
 * starting activities from the intents the app sends, waiting for answers, and showing screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public abstract class AppTestSupport {

    /**
     * Static so that static helpers such as account() can reach them; each field is replaced in
     * freshApp before every test.
     */
    protected static WechatPayServer payServer;
    protected static AppServer server;

    @After
    public void stopServers() {
        // Stopping both servers after each test means those built in freshApp never outlive their
        // test.
        server.stop();
        payServer.stop();
    }

    /** Each test starts like a fresh install, with fresh servers: nothing left from before. */
    @Before
    public void freshApp() throws Exception {
        // The pay server is built first because AppServer is given it.
        payServer = new WechatPayServer("YOUR_WECHAT_API_KEY");
        server = new AppServer(payServer);
        // These AppConfig URLs are static and reassigned per test, so the app talks to this test's
        // servers and not the previous ones.
        AppConfig.SERVER_URL = server.url();
        AppConfig.WECHAT_PAY_URL = payServer.url();
        AdConfig.isVip = false;
        AdConfig.adEnabled = true;
        // The ad limits and counters are static, so they are reset here. Counts from an earlier
        // test then cannot change how ads behave in this one.
        AdConfig.fullScreenLimit = 8;
        AdConfig.interstitialLimit = 8;
        AdConfig.fullScreenCount = 0;
        AdConfig.downloadType = 0;
        com.bytedance.sdk.openadsdk.TTAdNative.noFill = false;
        BaseAdActivity.pendingActivityName = null;
        QqConfigLoader.qqNumber = AppConfig.CUSTOMER_SERVICE_QQ;
        // Nulling these singletons makes the next getInstance or EventBus.getDefault build a new
        // one. Users and subscribers from earlier tests are dropped.
        setStatic(AdManager.class, "instance", null);
        setStatic(UserManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        userWaits();
    }

    /** The picker ignores a second tap within 0.8 s of the last; a user waits longer than that. */
    protected static void userWaits() throws Exception {
        // With lastClickTime at 0, the next picker tap counts as long after the previous one.
        // Tests call this again before a second tap in quick succession.
        setStatic(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", 0L);
    }

    /**
     * getDeclaredField with setAccessible reaches private static fields. Passing null resets a
     * singleton; a primitive field needs a matching boxed value, such as 0L for a long.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time. Each round advances the looper clock by 100 ms and
        // sleeps 10 ms so server threads can answer; 20 false rounds advance app time by 2 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start the given screen, then starts it from the app's intent. */
    protected static <T extends Activity> T opened(Class<T> type) {
        Intent[] intent = new Intent[1];
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals. Each intent taken is consumed, so an unexpected activity fails
        // the assertion rather than being skipped.
        waitUntil(() -> (intent[0] = nextStarted()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as the system
        // would.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Answers the system's permission prompt the app is waiting on, as the user would. */
    protected static void answerPermissions(FragmentActivity activity, boolean grant) {
        // The XXPermissions fragment appears once the request is under way, so its presence shows
        // there is a request to answer.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("XXPermissions") != null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED. The grant path therefore
        // only has to grant at the application level, so later permission checks agree with the
        // result.
        int[] results = new int[asked.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Consuming the prompt's intent keeps it from being taken as the next screen the app
        // opens.
        nextStarted(); // the system's permission prompt
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher icon to the document list: consent, splash, storage permission. */
    protected static MainActivity launchToMain(boolean grantStorage) {
        Robolectric.buildActivity(StartActivity.class).setup();
        // The consent dialog may be absent or already closed, so it is tapped only when showing.
        Dialog consent = latestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.positive).performClick();
        }
        // The launcher must be started from the app's intent so that it in turn starts
        // MainActivity.
        opened(LauncherActivity.class);
        MainActivity main = opened(MainActivity.class);
        answerPermissions(main, grantStorage);
        return main;
    }

    /** An account on the server (password "secret1"), logged in on this device when asked. */
    protected static User account(String name, String loginType, boolean loggedIn) {
        Map<String, Object> known = new HashMap<>();
        known.put("username", name);
        known.put("nickName", "微信用户");
        known.put("password", Md5Util.md5("secret1"));
        known.put("loginType", loginType);
        known.put("isVip", 0);
        server.users.put(name, known);
        // The JSON round trip builds a User from the same keys the server map uses, so device and
        // server describe one account.
        User user = new Gson().fromJson(new Gson().toJson(known), User.class);
        if (loggedIn) {
            UserManager.getInstance().saveUser(user);
        }
        return user;
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    protected static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // receiveResult delivers onActivityResult to the parent, using the child's launch intent
        // to match the request. idle then runs whatever the parent posts.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing this text (or the tappable view holding it). */
    protected static void clickText(View root, String text) {
        View found = findText(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // The matched view is often a plain TextView inside a button layout, so the tap goes to
        // the nearest clickable ancestor.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        // Depth-first in child order, so the first view showing exactly this text wins, even over
        // a later duplicate.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A document image of this size, as a camera or the gallery would give it. */
    protected static File imageFile(String name, int width, int height) {
        // One filled rectangle keeps the picture from being blank. For 600×800 it spans x 75–300
        // and y 100–200.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFF8E1);
        android.graphics.Paint ink = new android.graphics.Paint();
        ink.setColor(0xFF3949AB);
        new Canvas(bitmap).drawRect(width / 8f, height / 8f, width / 2f, height / 4f, ink);
        // Written to the app's external files directory. Calling again with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a screen shows, in view order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden or gone views contribute nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof QMUIQQFaceView) {
            texts.add(((QMUIQQFaceView) view).getText().toString());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint in brackets, as "[hint]". Empty TextViews are
            // left out.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Prints what the window shows and saves it as target/screens/name.png. */
    private static void forceLayout(View view) {
        // Marking every view in the tree makes the measure and layout in screen redo the whole
        // tree, not only dirty parts.
        view.forceLayout();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            forceLayout(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Lays the window out at 540×960 px, which at mdpi matches the configured w540dp-h960dp. It
     * saves a PNG under target/screens, prints the texts and returns them for assertions.
     */
    protected static List<String> screen(String name, View decor) {
        forceLayout(decor);
        decor.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 540, 960);
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use and does nothing if it already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        List<String> texts = texts(decor);
        System.out.println("[screen " + name + "] " + String.join(" | ", texts));
        return texts;
    }

    protected static List<String> screen(String name, Activity activity) {
        return screen(name, activity.getWindow().getDecorView());
    }

    protected static List<String> screen(String name, Dialog dialog) {
        return screen(name, dialog.getWindow().getDecorView());
    }
}
