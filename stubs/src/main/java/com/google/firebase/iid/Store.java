package com.google.firebase.iid;

/** Stand-in for Firebase's instance-id store (not served here): its token. */
public class Store {
    public static class Token {
        private final String text;

        public Token(String text) {
            this.text = text;
        }

        /** The token's text, or null for no token. */
        public static String getTokenOrNull(Token token) {
            return token == null ? null : token.text;
        }
    }
}
