/*
 * Walks a first start through the real screens: StartActivity's consent dialog, then
 * LauncherActivity with its splash, then MainActivity with permissions granted and an empty
 * document list. Each stage is recorded with screen under the names 01 to 03. At the end, both
 * earlier activities must be finishing.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import java.util.Arrays;

import com.caltador.document.signature.activity.LauncherActivity;
import com.caltador.document.signature.activity.MainActivity;
import com.caltador.document.signature.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app from its launcher: the consent dialog, then the launch flow, then the document list.
 */
public class StartAppTest extends AppTestSupport {

    @Test
    public void agreeingLeadsToTheDocumentList() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = latestDialog();
        assertTrue(consent.isShowing());
        assertTrue(String.join("", screen("01-consent", consent)).contains("《用户协议》"));

        // Agreeing opens LauncherActivity. Its splash fills asynchronously, so the test waits
        // before recording it.
        consent.findViewById(R.id.positive).performClick();
        LauncherActivity launcher = opened(LauncherActivity.class);
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        waitUntil(() -> splash.getChildCount() > 0);
        screen("02-splash", launcher);
        MainActivity main = opened(MainActivity.class);
        // Permissions are granted so the empty list shows its title, empty-state text and add
        // button.
        answerPermissions(main, true);
        assertTrue(screen("03-documents", main).containsAll(Arrays.asList("文件列表", "暂无文件", "添加文件")));
        assertTrue(start.isFinishing() && launcher.isFinishing());
    }
}
