package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom film sizes. Nothing in the app starts the size screen; Android starts it from the
 * manifest (as a launcher shortcut or adb would) once the app runs.
 */
public class SizeSetJobTest extends AppDriver {

    @Test
    public void customSizesAreAddedListedDeletedAndReset() throws Exception {
        loginFromStart("u1", "p1");
        Activity sizes = start(new Intent(app, SizeSetActivity.class));
        assertEquals(6, rows(sizes).size());
        File saved = new File(app.getFilesDir(), "custom_size");

        // An entry with a field left empty is refused.
        addSize(sizes, "100", "");
        assertEquals(sizes.getString(R.string.tip_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(6, rows(sizes).size());
        addSize(sizes, "100", "150");
        addSize(sizes, "110", "170");
        assertEquals("[W:100 L:150 mm, W:110 L:170 mm]", rows(sizes).subList(6, 8).toString());
        assertEquals("100;150\r\n110;170\r\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // At most two.
        click(sizes, R.id.bt_add_size);
        assertEquals(sizes.getString(R.string.size_delete_tip3), ShadowToast.getTextOfLatestToast());

        // The default sizes stay; a custom one goes only when the deletion is confirmed.
        ListView list = sizes.findViewById(R.id.lv_size);
        shadowOf(list).performItemClick(0);
        assertEquals(sizes.getString(R.string.size_delete_tip1), ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(6);
        Dialog confirm = latestDialog();
        TextView cancel = confirm.findViewById(R.id.negativeButton);
        assertEquals(sizes.getString(R.string.cancel), cancel.getText().toString());
        click(cancel);
        assertFalse(confirm.isShowing());
        assertEquals(8, rows(sizes).size());
        shadowOf(list).performItemClick(6);
        TextView ok = latestDialog().findViewById(R.id.positiveButton);
        assertEquals(sizes.getString(R.string.ok_confirm), ok.getText().toString());
        click(ok);
        assertEquals("[W:110 L:170 mm]", rows(sizes).subList(6, 7).toString());
        assertEquals("110;170\r\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // Reset leaves the six default sizes and removes the saved ones.
        click(sizes, R.id.bt_default);
        assertEquals(6, rows(sizes).size());
        assertFalse(saved.exists());
    }

    /** Add button → the size dialog → width and length → OK. */
    private void addSize(Activity sizes, String w, String l) {
        click(sizes, R.id.bt_add_size);
        Dialog dialog = latestDialog();
        type(dialog, R.id.ed_w_size, w);
        type(dialog, R.id.ed_l_size, l);
        TextView ok = dialog.findViewById(R.id.negativeButton);
        assertEquals(sizes.getString(R.string.ok_confirm), ok.getText().toString());
        click(ok);
    }

    private List<String> rows(Activity sizes) {
        ListView list = sizes.findViewById(R.id.lv_size);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }
}
