package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.GridView;

import com.ixderex.util.AES;
import com.ixderex.util.ParmUtil;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * J20's sources and refusals: the edit screen loads the edited copy, else the local model file, else
 * the server, which refuses an unpaid user, and is not asked without a token. A user who logs in
 * for the first time has no balance. (A class of its own: the app's statics last for the JVM.)
 */
public class OutlineLoadOrderTest extends AppDriver {

    @Test
    public void outlineComesFromEditedCopyThenLocalFileThenServer() throws IOException {
        Activity cutting = OutlineEditTest.browseToCutting(this, loginFromStart("u2", "p2"));
        // Server, unpaid: refused, nothing to edit.
        click(cutting, R.id.iv_modified);
        Activity edit = next(cutting);
        waitForToast(edit.getString(R.string.error_insufficient_downloads));
        assertNull(((GridView) edit.findViewById(R.id.plt_gridview)).getAdapter());
        click(edit, R.id.layout_back);
        cutting = next(edit);
        // Server without a token: refused before asking.
        new ParmUtil().setToken("0");
        click(cutting, R.id.iv_modified);
        edit = next(cutting);
        waitForToast(edit.getString(R.string.login_info_expired));
        assertNull(((GridView) edit.findViewById(R.id.plt_gridview)).getAdapter());
        click(edit, R.id.layout_back);
        cutting = next(edit);

        // A local model file (one path) is edited without the server; Save makes the edited copy.
        File original = new File(OutlineEditTest.modelFile(cutting));
        original.getParentFile().mkdirs();
        Files.write(original.toPath(), AES.encrypt("IN;SP1;PU0 0;PD800 0;PD800 1600;PD0 1600;PD0 0;SP0;")
                .getBytes(StandardCharsets.UTF_8));
        click(cutting, R.id.iv_modified);
        edit = next(cutting);
        assertEquals(1, OutlineEditTest.thumbCount(this, edit));
        click(edit, R.id.layout_save);
        cutting = next(edit);

        // With both, the edited copy (one path) is loaded, not the local file (now two paths).
        Files.write(original.toPath(), AES.encrypt("IN;SP1;PU0 0;PD800 0;PD800 1600;PD0 1600;PD0 0;"
                + "PU200 200;PD400 200;PD400 400;PD200 200;SP0;").getBytes(StandardCharsets.UTF_8));
        click(cutting, R.id.iv_modified);
        click(latestDialog().findViewById(R.id.tv_modify));
        edit = next(cutting);
        assertEquals(1, OutlineEditTest.thumbCount(this, edit));
        click(edit, R.id.layout_back);
        cutting = next(edit);

        // After Revert the local file is loaded again.
        click(cutting, R.id.iv_modified);
        click(latestDialog().findViewById(R.id.tv_clear_data));
        click(cutting, R.id.iv_modified);
        edit = next(cutting);
        assertEquals(2, OutlineEditTest.thumbCount(this, edit));
    }
}
