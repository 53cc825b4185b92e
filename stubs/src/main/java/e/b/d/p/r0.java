package e.b.d.p;

/** Stand-in for Firebase's instance-id store (not served here): its token. */
public class r0 {
    public static class a {
        private final String text;

        public a(String text) {
            this.text = text;
        }

        /** The token's text, or null for no token. */
        public static String b(a token) {
            return token == null ? null : token.text;
        }
    }
}
