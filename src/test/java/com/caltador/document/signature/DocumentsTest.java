/*
 * Exercises the main document list: importing pictures through the picker and the naming dialog,
 * refusing storage, and each item's popup actions. pick() does not run the picker; it checks which
 * picker activity the app started and feeds a LocalMedia to the static
 * PictureSelectionConfig.listener, so the app continues as if the user chose the file. Results are
 * checked in three places: the LitePal records, the RecyclerView adapter count, and the texts the
 * screen shows. The item actions covered are sharing behind an ad, preview, rename and delete.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.caltador.document.signature.activity.MainActivity;
import com.caltador.document.signature.activity.PreviewActivity;
import com.caltador.document.signature.entity.DocumentModel;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The document list: loading it, importing, and the item actions.
 */
public class DocumentsTest extends AppTestSupport {

    /**
     * A RecyclerView binds rows only during layout. Measuring and laying out at 540×800 before
     * every read makes view holders and row texts reflect the adapter's latest data.
     */
    private static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_main);
        list.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 540, 800);
        return list;
    }

    /** The picker, started by the app, hands back the picture the user took or chose. */
    static void pick(Class<?> picker, File picture) {
        // The picker's intent is consumed and checked, but the picker activity is never built.
        Intent started = nextStarted();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getAbsolutePath());
        media.setRealPath(picture.getAbsolutePath());
        // The listener is set when the app starts the picker, so this only works after that start.
        // The 300 ms idle lets the app react, for example by showing the name dialog.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private static Dialog nameDialog(String name) {
        Dialog dialog = latestDialog();
        // The name dialog's first EditText in view order is its input field.
        EditText input = (EditText) findEditText(dialog.getWindow().getDecorView());
        input.setText(name);
        return dialog;
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void importFromCameraAndGalleryNeedsANameThenListsTheDocument() throws Exception {
        MainActivity main = launchToMain(true);
        clickText(main.findViewById(R.id.empty_view), "添加文件");
        Dialog sheet = latestDialog();
        screen("import-sheet", sheet);
        sheet.findViewById(R.id.btn_camera).performClick();
        pick(PictureSelectorCameraEmptyActivity.class, imageFile("photo.jpg", 600, 800));
        // An empty name is refused with a toast and the dialog stays open for another try.
        Dialog name = nameDialog("");
        clickText(name.getWindow().getDecorView(), "确定");
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        nameDialog("合同");
        screen("import-name", name);
        clickText(name.getWindow().getDecorView(), "确定");
        assertFalse(name.isShowing());

        // Advancing the clock and resetting the picker's click time keeps the second import tap
        // from being ignored as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        userWaits();
        main.findViewById(R.id.top_bar_right_image).performClick();
        latestDialog().findViewById(R.id.btn_gallery).performClick();
        pick(PictureSelectorActivity.class, imageFile("scan.jpg", 800, 600));
        // what the picker opens itself: its preview when a picture is tapped, its provider for a photo (Android 7 to 9)
        assertNotNull(new Intent(main, PicturePreviewActivity.class).resolveActivityInfo(main.getPackageManager(), 0));
        assertEquals(main.getPackageName() + ".luckProvider", PictureFileUtils.parUri(main, imageFile("shot.jpg", 1, 1)).getAuthority());
        nameDialog("发票");
        clickText(latestDialog().getWindow().getDecorView(), "确定");
        // a picture taken out of the gallery before the picker returned: nothing to import
        userWaits();
        main.findViewById(R.id.top_bar_right_image).performClick();
        Dialog addSheet = latestDialog();
        addSheet.findViewById(R.id.btn_gallery).performClick();
        nextStarted();
        LocalMedia gone = new LocalMedia();
        // The path is a content URI with no file behind it.
        gone.setPath("content://media/external/images/media/404");
        PictureSelectionConfig.listener.onResult(Collections.singletonList(gone));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // No name dialog appeared, so the add sheet is still the latest dialog.
        assertSame(addSheet, latestDialog());

        List<DocumentModel> saved = LitePal.findAll(DocumentModel.class);
        assertEquals(2, saved.size());
        assertEquals("合同", saved.get(0).getTitle());
        // The gallery import keeps the picked file's path.
        assertTrue(saved.get(1).getPath().endsWith("scan.jpg"));
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertTrue(screen("documents-imported", main).containsAll(java.util.Arrays.asList("合同", "发票")));
    }

    static DocumentModel saved(String title, String path) {
        DocumentModel model = new DocumentModel();
        model.setTitle(title);
        model.setPath(path);
        model.save();
        return model;
    }

    @Test
    public void storageDenialShowsTheWayToSettingsAndGoneFilesAreDropped() {
        // The second call exists only to get the directory; it rewrites kept.jpg at 1×1, and
        // gone.jpg is never created.
        saved("保留", imageFile("kept.jpg", 300, 400).getPath());
        saved("丢失", new File(imageFile("kept.jpg", 1, 1).getParent(), "gone.jpg").getPath());
        MainActivity main = launchToMain(false);
        View empty = main.findViewById(R.id.empty_view);
        // With storage refused, the list shows the denial text and a button leading to the app's
        // settings.
        assertTrue(screen("documents-denied", main).contains("未授予访问权限，无法访问本地存储！"));
        clickText(empty, "去开启权限");
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent opens this app's own details page in system settings.
        assertEquals(Uri.fromParts("package", main.getPackageName(), null), settings.getData());

        // Once permission is granted, pause and resume make the list reload. The record whose file
        // is missing is deleted from the database and left off the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(1, list(main).getAdapter().getItemCount());
        List<DocumentModel> left = LitePal.findAll(DocumentModel.class);
        assertEquals(1, left.size());
        assertEquals("保留", left.get(0).getTitle());
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Opens the item's action popup and picks an action. */
    static void itemAction(MainActivity main, String action) {
        // The popup belongs to the first row's iv_item2 button; the shadow's latest popup window
        // is that popup.
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item2).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(popup.getContentView().getRootView(), action);
    }

    @Test
    public void itemActionsShareAfterTheAdPreviewRenameAndDelete() {
        DocumentModel doc = saved("合同", imageFile("contract.jpg", 600, 800).getPath());
        MainActivity main = launchToMain(true);

        itemAction(main, "分享");
        Dialog ad = latestDialog();
        // Sharing is gated by an ad dialog offering close, membership or watching an ad.
        assertTrue(screen("share-watch-ad", ad).containsAll(java.util.Arrays.asList("关闭", "开通会员", "看广告")));
        clickText(ad.getWindow().getDecorView(), "看广告");
        // peek waits without consuming, so the chooser intent is still there for nextStarted.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file is shared as a content URI from the app's FileProvider authority, not as a file
        // path.
        assertEquals("com.caltador.document.signature.fileprovider",
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        itemAction(main, "预览");
        PreviewActivity preview = opened(PreviewActivity.class);
        // The preview image loads asynchronously, so the test waits for a drawable to appear.
        waitUntil(() -> ((android.widget.ImageView) preview.findViewById(R.id.photo_view)).getDrawable() != null);
        assertTrue(screen("preview", preview).contains("合同"));

        itemAction(main, "重命名");
        // Rename applies the same empty-name rule as import.
        Dialog rename = nameDialog("");
        clickText(rename.getWindow().getDecorView(), "确定");
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        nameDialog("新合同");
        clickText(rename.getWindow().getDecorView(), "确定");
        assertEquals("新合同", LitePal.findAll(DocumentModel.class).get(0).getTitle());
        // The rename reaches both the stored record and the bound row.
        assertTrue(texts(list(main)).contains("新合同"));

        itemAction(main, "删除");
        Dialog confirm = latestDialog();
        // The confirmation names the document by its current, renamed title.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除文件：新合同？"));
        clickText(confirm.getWindow().getDecorView(), "确定");
        assertTrue(LitePal.findAll(DocumentModel.class).isEmpty());
        assertEquals(0, list(main).getAdapter().getItemCount());
        // With no documents left, the empty view returns.
        assertTrue(texts(main.findViewById(R.id.empty_view)).contains("暂无文件"));

        // A PreviewActivity started with a bare intent, carrying no document, shows an error toast
        // and finishes at once.
        ActivityController<PreviewActivity> broken = Robolectric.buildActivity(PreviewActivity.class).setup();
        assertEquals("文件有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.get().isFinishing());
    }
}
