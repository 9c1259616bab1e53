/*
 * Drives the app through its catalogue screens under Robolectric and checks what each screen
 * shows, using helpers inherited from AppDriver such as openCategory, next, click and waitUntil.
 * Each test starts from loggedIn, which waits for the main screen's catalogue sync to finish
 * before any list is read. The browse test walks category, brand grid, model list, variant grid,
 * size dialog and cutting screen in that order, each step needing the screen the previous one
 * started. The search test covers empty, unmatched, model-name and brand-name queries, and the
 * password test checks a brand that opens only after its password is typed into a dialog. texts
 * walks a view tree depth-first, drawnText records what a view paints, and centre samples one
 * pixel of a bitmap.
 */
package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.util.ParmUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing and searching the catalogue from the bundled database, and the brand password gate. */
public class CatalogueBrowseTest extends AppDriver {

    @Test
    public void categoryBrandModelVariantAndSizeOpenTheCuttingScreen() {
        Activity brands = openCategory(loggedIn(), R.id.layout_phone);
        final AbsListView grid = brands.findViewById(R.id.grid_brand);
        // The grid fills asynchronously, so assertions on its children wait until at least one
        // child has been laid out.
        waitUntil(() -> grid.getChildCount() > 0);
        // Hot-brand header from ConstantData, then the brands of the category in index order.
        assertEquals(Arrays.asList("Popular brands", "Apple", "Huawei", "Xiaomi", "Apple", "Huawei", "Xiaomi"),
                texts(grid));
        // The side index letters are read from what the bar draws, and the three brands give one
        // initial each.
        assertEquals(Arrays.asList("A", "H", "X"), drawnText(brands.findViewById(R.id.sidrbar)));

        clickItem(grid, "Apple");
        Activity models = next(brands);
        final AbsListView list = models.findViewById(R.id.listView1);
        waitUntil(() -> list.getChildCount() > 0);
        // Four iPhone 15 variants make one row; the -SKIN- one is left out.
        assertEquals(Arrays.asList("iPhone 15"), texts(list));

        clickItem(list, "iPhone 15");
        Activity variants = next(models);
        click(variants, R.id.bt_a);
        final AbsListView grid2 = variants.findViewById(R.id.gridview);
        waitUntil(() -> grid2.getChildCount() > 0);
        // texts flattens every TextView under the grid, so the list holds the variant name
        // followed by a second label showing 0.
        assertEquals(Arrays.asList("iPhone 15-A", "0"), texts(grid2));
        final ImageView image = grid2.getChildAt(0).findViewById(R.id.iv_model);
        // The preview loads asynchronously, and comparing the centre pixel with the bundled
        // no_preview image tells the loaded picture from the placeholder.
        final int placeholder = centre(BitmapFactory.decodeResource(app.getResources(), R.mipmap.no_preview));
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) image.getDrawable()).getBitmap()) != placeholder);

        clickItem(grid2, "iPhone 15-A");
        Dialog sizes = latestDialog();
        // Choosing the first size row is why ParmUtil.sizePosition is expected to be 0 once the
        // cutting screen opens.
        shadowOf((ListView) sizes.findViewById(R.id.size_list)).performItemClick(0);
        click(sizes.findViewById(R.id.bt_ok));
        Activity cut = next(variants);
        assertEquals(OtherFilmCuttingActivity.class, cut.getClass());
        assertEquals("iPhone 15-A", text(cut, R.id.tv_model));
        assertEquals(0, ParmUtil.sizePosition);
    }

    @Test
    public void searchOpensABrandListsModelMatchesOrSaysNothingFound() {
        Activity brands = openCategory(loggedIn(), R.id.layout_phone);
        final AbsListView grid = brands.findViewById(R.id.grid_brand);
        waitUntil(() -> grid.getChildCount() > 0);

        click(brands, R.id.bt_search);
        // An empty search box is refused with a toast before any query runs, and "zzz" matches no
        // brand or model.
        waitForToast(brands.getString(R.string.tip_input_empty));
        type(brands, R.id.search_text, "zzz");
        click(brands, R.id.bt_search);
        waitForToast(brands.getString(R.string.search_empty));

        // A model name: the matches of every brand of the category, grouped, each with its brand.
        type(brands, R.id.search_text, "1");
        click(brands, R.id.bt_search);
        Activity matches = next(brands);
        final AbsListView list = matches.findViewById(R.id.listView1);
        waitUntil(() -> list.getChildCount() > 0);
        // Each row joins a model and its brand as model<brand>, and the query "1" matches one
        // model in each of two brands.
        assertEquals(Arrays.asList("iPhone 15<Apple>", "Xiaomi 14<Xiaomi>"), texts(list));
        // Going back to the brand screen lets the same search box be reused for the next query.
        back(matches, brands);

        // A brand name opens that brand's models.
        type(brands, R.id.search_text, "huawei");
        // The lowercase query still matches the brand "Huawei", and a brand match opens that
        // brand's model list instead of a match list.
        click(brands, R.id.bt_search);
        Activity models = next(brands);
        final AbsListView list2 = models.findViewById(R.id.listView1);
        waitUntil(() -> list2.getChildCount() > 0);
        assertEquals("Huawei", text(models, R.id.tv_show_type));
        assertEquals(Arrays.asList("Mate 60"), texts(list2));
    }

    @Test
    public void passwordBrandOpensOnlyWithItsPassword() {
        Activity brands = openCategory(loggedIn(), R.id.layout_other);
        AbsListView grid = brands.findViewById(R.id.grid_brand);

        clickItem(grid, "DIY-1");
        // The correct password opens the model list; the wrong one later shows a toast and starts
        // no screen.
        enterPassword("000001");
        Activity models = next(brands);
        final AbsListView list = models.findViewById(R.id.listView1);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("100x60"), texts(list));
        back(models, brands);

        clickItem(grid, "DIY-1");
        enterPassword("000002");
        waitForToast(brands.getString(R.string.error_incorrect_pass));
        assertNoScreenStarted(brands);

        // Searching for the brand's exact name asks for the password too.
        type(brands, R.id.search_text, "DIY-1");
        click(brands, R.id.bt_search);
        // The search path raises the same password dialog, so the test waits until its edit text
        // exists before typing.
        waitUntil(() -> latestDialog().findViewById(R.id.edittext) != null);
        enterPassword("000001");
        next(brands);
    }

    /** Logged in on the main screen, once the first start's catalogue sync (it replaces the database) is done. */
    private Activity loggedIn() {
        Activity classify = loginFromStart("u1", "p1");
        // The sync replaces the database, so lists read before the flag clears may not hold the
        // expected rows.
        waitUntil(() -> !new ParmUtil().getIsSynchronizeing());
        return classify;
    }

    private void enterPassword(String pass) {
        // The dialog's title must be the enter-password prompt, which confirms that latestDialog
        // returned the password gate.
        assertEquals(app.getString(R.string.enter_password), text(latestDialog(), androidx.media.R.id.title));
        enterInDialog(pass);
    }

    /** The texts shown in a view and its children, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A TextView adds its text, a ViewGroup adds its children's texts in child order, and any
        // other view or an empty group adds nothing.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The text a view draws. */
    private static List<String> drawnText(View v) {
        final List<String> out = new ArrayList<>();
        // Only drawText calls are recorded by this Canvas subclass, in the order the view makes
        // them.
        v.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out;
    }

    private static int centre(Bitmap b) {
        // Integer division picks the middle pixel, so a 100x60 bitmap is sampled at (50, 30) and
        // its colour int is compared as it is.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
