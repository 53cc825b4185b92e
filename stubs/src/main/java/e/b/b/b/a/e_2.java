package e.b.b.b.a;

/** Stand-in for AdMob's AdRequest and its Builder (a). */
public class e_2 {
    public static class a {
    }

    public e_2(a builder, Object unused) {
    }
}
