/*
 * Renders the main board after its server list and geo lookup have settled, then writes the
 * picture as a PNG. The two awaits must come before the looper is drained and the view is drawn,
 * or the picture would show the loading state.
 */
package com.belteBex.apps.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.google.firebase.firestore.FirebaseFirestore;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not part of the test run (excluded in surefire): mvn -q test -Dtest=StartApp
 * Starts the stand-in servers, points the endpoint setting at the API stand-in, seeds the Firestore stand-in,
 * binds the VPN stand-in's service as Android would, opens the main board on a device that has been up a while
 * (so it reloads the servers on resume) and saves target/screenshots/mainboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void mainBoard() throws Exception {
        // The document is written before the board starts so that it exists when the board fetches
        // its servers. Its endpoint field is a one-item list holding the API server's URL.
        FirebaseFirestore.getInstance().collection("serversEndpoint").document("platinum")
                .set(Map.of("endpoint", List.of(api.url())));
        MainboardActivity board = start(Duration.ofMinutes(5));
        // String.valueOf turns a missing toast into "null", so the check stays false instead of
        // throwing until a toast appears.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Successfully"), "the server list");
        await(() -> board.serverLoadingBar.getVisibility() != View.VISIBLE, "the geo answer");
        // Runs main-thread work that is still queued, such as Task listeners, so the drawn frame
        // shows the last updates.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = board.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/mainboard.png");
        // The result of mkdirs is ignored, because it is false when the folder already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("main board " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
    }
}
