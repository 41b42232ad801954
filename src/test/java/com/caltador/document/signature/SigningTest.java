/*
 * Exercises document signing end to end under Robolectric. A saved 600x800 picture is opened from
 * the document list into DocumentActivity. There, signatures, text, images and dates are placed as
 * stickers and the merged picture is saved. Helpers lay views out at fixed sizes, because
 * RecyclerView holders and touch coordinates need a layout, and build drags as one down, two moves
 * and one up. The sticker list is read by reflection to count what each tab adds. Both save paths
 * are first made to fail by turning the target folder into a plain file, then retried after
 * deleting it.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltador.document.signature.activity.DocumentActivity;
import com.caltador.document.signature.activity.MainActivity;
import com.caltador.document.signature.activity.WrittenSignActivity;
import com.caltador.document.signature.entity.DocumentModel;
import com.caltador.document.signature.view.GraffitiView;
import com.caltador.document.signature.view.stickers.StickerView;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Signing a document: the handwritten signature and the document editor.
 */
public class SigningTest extends AppTestSupport {

    private static void layout(View view, int width, int height) {
        // Exact measure specs followed by a layout at the origin give the view the requested size
        // without a real window. RecyclerViews bind holders only after this.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All four events share one down time, with event times 10 ms apart. For example,
        // drag(pad, 50, 50, 200, 120) moves through (125, 85) before ending at (200, 120).
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** From the app's start to the editor of a saved 600x800 document. */
    private static DocumentActivity openEditor(MainActivity[] main) {
        DocumentModel model = new DocumentModel();
        model.setTitle("合同");
        model.setPath(imageFile("contract.jpg", 600, 800).getPath());
        // Saving through LitePal before launch puts this document at list position 0.
        model.save();
        main[0] = launchToMain(true);
        RecyclerView list = main[0].findViewById(R.id.recycler_main);
        // The list is laid out first, otherwise holder 0 would not exist when it is clicked.
        layout(list, 540, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DocumentActivity editor = opened(DocumentActivity.class);
        // Laying out the decor view and idling the main looper give the editor's views their sizes
        // and run posted work before the test places stickers.
        layout(editor.getWindow().getDecorView(), 540, 960);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static RecyclerView tab1(DocumentActivity editor) {
        RecyclerView signatures = editor.findViewById(R.id.recycler_tab1);
        // The layout is redone on every call so holders match the current adapter. For example,
        // the count drops from 2 to 1 after a deletion.
        layout(signatures, 540, 90);
        return signatures;
    }

    @Test
    public void handwrittenSignatureIsDrawnInColourSavedAndPlacedOnTheDocument() throws Exception {
        MainActivity[] main = new MainActivity[1];
        DocumentActivity editor = openEditor(main);
        // Position 0 of tab 1 is a fixed entry that opens the pad rather than a saved file. With
        // one saved file the list has 2 items, and with none it also reaches 2 once a new
        // signature is returned.
        editor.findViewById(R.id.ib_doc_tab1).performClick();
        tab1(editor).findViewHolderForAdapterPosition(0).itemView.performClick();
        WrittenSignActivity sign = opened(WrittenSignActivity.class);
        GraffitiView pad = sign.findViewById(R.id.graffiti_view);
        View hint = sign.findViewById(R.id.tv_written_hint);
        // the pad leaves the window and comes back, then draws again
        android.view.ViewGroup parent = (android.view.ViewGroup) pad.getParent();
        // Removing the pad and re-adding it at the same index detaches it from the window and
        // reattaches it. The layout and the draw into a 540x960 bitmap then check that it still
        // draws after that cycle.
        int index = parent.indexOfChild(pad);
        parent.removeView(pad);
        parent.addView(pad, index);
        layout(sign.getWindow().getDecorView(), 540, 960);
        pad.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(540, 960, android.graphics.Bitmap.Config.ARGB_8888)));

        // Saving an empty pad only shows the "not signed yet" toast and leaves the activity open.
        sign.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("您还未签名！", ShadowToast.getTextOfLatestToast());
        drag(pad, 50, 50, 200, 120);
        assertTrue(pad.isPaint());
        assertEquals(View.GONE, hint.getVisibility());
        // Picking black, the colour already in use, keeps the stroke. Switching to red resets the
        // pad to unpainted, brings the hint back and moves the check mark from black to red.
        sign.findViewById(R.id.round_color_black).performClick();
        assertTrue(pad.isPaint());
        sign.findViewById(R.id.round_color_red).performClick();
        assertFalse(pad.isPaint());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.iv_color_red).getVisibility());
        assertEquals(View.GONE, sign.findViewById(R.id.iv_color_black).getVisibility());
        drag(pad, 60, 200, 220, 260);
        screen("written-sign", sign);

        // no folder to write the picture in: saving fails and the signature stays on the pad
        File folder = new File(App.getContext().getWrittenSignPath());
        // An ordinary file where the signature folder should be makes the PNG write fail. Both
        // delete() and createNewFile() must succeed for the setup to hold.
        assertTrue(folder.delete() && folder.createNewFile());
        sign.findViewById(R.id.top_bar_right_text).performClick();
        waitUntil(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());
        // With neither file nor folder there, the next save succeeds, so the save path creates the
        // folder when it is missing.
        assertTrue(folder.delete());
        sign.findViewById(R.id.top_bar_right_text).performClick();
        waitUntil(sign::isFinishing);
        // The result extra "Path" names a PNG under the signature folder that is exactly as wide
        // as the pad.
        String path = shadowOf(sign).getResultIntent().getStringExtra("Path");
        assertTrue(path.startsWith(App.getContext().getWrittenSignPath()) && path.endsWith(".png"));
        assertEquals(pad.getWidth(), BitmapFactory.decodeFile(path).getWidth());

        // Handing the result back makes the editor place the signature as a sticker and list the
        // new file, giving tab 1 two items.
        returnResult(editor, sign);
        StickerView stickers = editor.findViewById(R.id.doc_sticker_view);
        assertFalse(stickers.isNoneSticker());
        assertEquals(2, tab1(editor).getAdapter().getItemCount());
        screen("document-signed", editor);
    }

    /** Taps an item of the text or date tab's page (font, colour, style, size, format). */
    private static void pickOnPage(DocumentActivity editor, int pager, int page, int item) {
        androidx.viewpager.widget.ViewPager tabs = editor.findViewById(pager);
        // The page is switched without animation and the looper idled so its fragment has a view.
        // That view is then cast to RecyclerView, which throws if the page root is anything else.
        tabs.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = (RecyclerView) ((androidx.fragment.app.FragmentPagerAdapter) tabs.getAdapter()).getItem(page).getView();
        layout(items, 540, 110);
        items.findViewHolderForAdapterPosition(item).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<com.caltador.document.signature.view.stickers.Sticker> stickers(StickerView view) throws Exception {
        // stickers is a private field of StickerView, so it is read by reflection. The unchecked
        // cast is safe only while the field holds a List of Sticker.
        java.lang.reflect.Field field = StickerView.class.getDeclaredField("stickers");
        field.setAccessible(true);
        return (java.util.List<com.caltador.document.signature.view.stickers.Sticker>) field.get(view);
    }

    @Test
    public void editorPlacesTextImageDateAndSavedSignaturesThenSavesTheMergedDocument() throws Exception {
        File saved = new File(App.getContext().getWrittenSignPath(), "saved.png");
        // A 200x80 picture copied in as saved.png gives tab 1 a saved signature at position 1.
        // Files.copy throws if the target already exists.
        java.nio.file.Files.copy(imageFile("sign.jpg", 200, 80).toPath(), saved.toPath());
        MainActivity[] main = new MainActivity[1];
        DocumentActivity editor = openEditor(main);
        StickerView stickerView = editor.findViewById(R.id.doc_sticker_view);
        View done = editor.findViewById(R.id.top_bar_right_text);
        // With nothing placed yet, done only toasts that there is nothing to save.
        done.performClick();
        assertEquals("没有更改，无需保存！", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.ib_doc_tab1).performClick();
        RecyclerView signatures = tab1(editor);
        assertEquals(2, signatures.getAdapter().getItemCount());
        signatures.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, stickers(stickerView).size());
        editor.findViewById(R.id.ib_doc_tab1).performClick();
        // The item's iv_item2 control, once confirmed, deletes the saved file and drops it from
        // the list. The sticker already placed from it stays.
        tab1(editor).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item2).performClick();
        clickText(latestDialog().getWindow().getDecorView(), "确定");
        assertFalse(saved.exists());
        assertEquals(1, tab1(editor).getAdapter().getItemCount());

        editor.findViewById(R.id.ib_doc_tab2).performClick();
        EditText text = editor.findViewById(R.id.et_text_sign);
        // Confirming an empty text shows the "enter text" toast and adds no sticker.
        editor.findViewById(R.id.ib_text_sign_ok).performClick();
        assertEquals("请输入文字签名！", ShadowToast.getTextOfLatestToast());
        // Pages 0 to 3 set font, colour, style and size. The results asserted are colour
        // 0xFFF90000, bold, and 16 pixels as getTextSize reports.
        pickOnPage(editor, R.id.vp_text_sign, 0, 1);
        pickOnPage(editor, R.id.vp_text_sign, 1, 1);
        pickOnPage(editor, R.id.vp_text_sign, 2, 1);
        pickOnPage(editor, R.id.vp_text_sign, 3, 0);
        assertEquals(0xFFF90000, text.getCurrentTextColor());
        assertTrue(text.getTypeface().isBold());
        assertEquals(16f, text.getTextSize(), 0.01);
        text.setText("张三");
        editor.findViewById(R.id.ib_text_sign_ok).performClick();
        // Confirming adds the second sticker, clears the input and hides the text panel.
        assertEquals(2, stickers(stickerView).size());
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_text_sign).getVisibility());

        editor.findViewById(R.id.ib_doc_tab3).performClick();
        // The image picker is answered with a 120x120 picture, which becomes the third sticker.
        DocumentsTest.pick(com.luck.picture.lib.PictureSelectorActivity.class, imageFile("stamp.jpg", 120, 120));
        assertEquals(3, stickers(stickerView).size());

        editor.findViewById(R.id.ib_doc_tab4).performClick();
        TextView date = editor.findViewById(R.id.tv_date);
        pickOnPage(editor, R.id.vp_date, 0, 1);
        date.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) latestDialog();
        // updateDate takes a zero-based month, so month 0 is January in the text asserted next.
        // The hyphenated form comes from format item 1 chosen above.
        picker.updateDate(2024, 0, 2);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-01-02", date.getText().toString());
        editor.findViewById(R.id.ib_date_ok).performClick();
        assertEquals(4, stickers(stickerView).size());

        android.graphics.PointF before = stickers(stickerView).get(3).getMappedCenterPoint();
        // The sticker's centre must move by exactly the drag delta, within half a pixel: +40 in x
        // and +130 in y.
        drag(stickerView, before.x, before.y, before.x + 40, before.y + 130);
        android.graphics.PointF after = stickers(stickerView).get(3).getMappedCenterPoint();
        assertEquals(before.x + 40, after.x, 0.5);
        assertEquals(before.y + 130, after.y, 0.5);
        drag(stickerView, before.x, before.y, before.x - 100, before.y - 150);
        screen("document-stickers", editor);

        // The path the editor was opened with, kept for comparing after each save attempt.
        String original = ((DocumentModel) editor.getIntent().getSerializableExtra("Model")).getPath();
        // no folder to write the merged picture in: saving fails and the document keeps its picture
        File pictures = new File(App.getContext().getPicturesPath());
        // Turning the pictures folder into a plain file makes the merged save fail. Each done
        // click goes through a dialog whose close button lets the save go on.
        assertTrue(pictures.delete() && pictures.createNewFile());
        done.performClick();
        clickText(latestDialog().getWindow().getDecorView(), "关闭");
        waitUntil(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        // After the failed save, the stored document still points at its old picture.
        assertEquals(original, LitePal.findAll(DocumentModel.class).get(0).getPath());
        assertTrue(pictures.delete());
        done.performClick();
        clickText(latestDialog().getWindow().getDecorView(), "关闭");
        waitUntil(editor::isFinishing);
        DocumentModel result = (DocumentModel) shadowOf(editor).getResultIntent().getSerializableExtra("Model");
        assertFalse(original.equals(result.getPath()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the picture size. 600x800 is the source picture's size,
        // not the 540-wide layout, so the merge keeps the original resolution.
        BitmapFactory.decodeFile(result.getPath(), size);
        assertEquals(600, size.outWidth);
        assertEquals(800, size.outHeight);
        assertEquals(result.getPath(), LitePal.findAll(DocumentModel.class).get(0).getPath());
        // After the result is returned, the main list's first item must carry the new path, just
        // as the database row does.
        returnResult(main[0], editor);
        assertEquals(result.getPath(), ((com.caltador.document.signature.d.DocumentAdapter)
                ((RecyclerView) main[0].findViewById(R.id.recycler_main)).getAdapter()).getItem(0).getPath());
    }

    @Test
    public void oneTabOpensAtATimeAndBackAsksBeforeDroppingStickers() {
        DocumentActivity editor = openEditor(new MainActivity[1]);
        View signatures = editor.findViewById(R.id.recycler_tab1);
        View datePanel = editor.findViewById(R.id.ll_date);
        editor.findViewById(R.id.ib_doc_tab1).performClick();
        // Opening tab 4 while tab 1 is open hides tab 1's list and deselects its button.
        editor.findViewById(R.id.ib_doc_tab4).performClick();
        assertEquals(View.GONE, signatures.getVisibility());
        assertFalse(editor.findViewById(R.id.ib_doc_tab1).isSelected());
        assertEquals(View.VISIBLE, datePanel.getVisibility());

        // With a panel open and nothing placed, back only closes the panel.
        editor.onBackPressed();
        assertEquals(View.GONE, datePanel.getVisibility());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.ib_doc_tab4).performClick();
        editor.findViewById(R.id.ib_date_ok).performClick();
        // Once a sticker is placed, back asks for confirmation. Cancel keeps the editor open and
        // confirm finishes it.
        editor.onBackPressed();
        Dialog ask = latestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您还未保存文件，确定要退出吗？"));
        clickText(ask.getWindow().getDecorView(), "取消");
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        clickText(latestDialog().getWindow().getDecorView(), "确定");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void styleCodesAndDateFormatsApplyToTheOpenTab() {
        DocumentActivity editor = openEditor(new MainActivity[1]);
        EditText text = editor.findViewById(R.id.et_text_sign);
        TextView date = editor.findViewById(R.id.tv_date);
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        // As asserted, style codes are 0 normal, 1 bold, 2 italic and 3 bold italic. A font event
        // posted after code 3 keeps bold italic.
        bus.post(com.caltador.document.signature.entity.DocTab2Event.styleEvent(2));
        assertEquals(android.graphics.Typeface.ITALIC, text.getTypeface().getStyle());
        bus.post(com.caltador.document.signature.entity.DocTab2Event.styleEvent(3));
        bus.post(com.caltador.document.signature.entity.DocTab2Event.fontEvent(android.graphics.Typeface.SERIF));
        assertEquals(android.graphics.Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        bus.post(com.caltador.document.signature.entity.DocTab2Event.styleEvent(0));
        assertEquals(android.graphics.Typeface.NORMAL, text.getTypeface().getStyle());

        editor.findViewById(R.id.ib_doc_tab4).performClick();
        // With tab 4 open, style, colour and format events change the date view and leave the text
        // field as it was.
        bus.post(com.caltador.document.signature.entity.DocTab2Event.styleEvent(1));
        assertEquals(android.graphics.Typeface.BOLD, date.getTypeface().getStyle());
        assertEquals(android.graphics.Typeface.NORMAL, text.getTypeface().getStyle());
        bus.post(com.caltador.document.signature.entity.DocTab2Event.colorEvent(0xFF007AFF));
        assertEquals(0xFF007AFF, date.getCurrentTextColor());
        // The expected text uses the same pattern and locale as the format event posted next, for
        // today's date.
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.CHINA).format(new java.util.Date());
        bus.post(com.caltador.document.signature.entity.DocTab2Event.formatEvent("yyyy/MM/dd"));
        assertEquals(today, date.getText().toString());
    }
}
