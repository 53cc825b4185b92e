package j.a.a.c;

import android.app.Dialog;
import android.content.Context;

/** Stand-in for the search dialog library's base dialog (not served here): a plain Dialog. */
public class b extends Dialog {
    public b(Context context) {
        super(context);
    }
}
