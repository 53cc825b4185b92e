package d.b.k;

import android.app.Activity;

/** Stand-in for the support library's AppCompatActivity (not served here): a plain Activity. */
public class h_2 extends Activity {
}
