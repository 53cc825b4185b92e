package h.a.a.j;

/** Stand-in for OpenVPN's ConnectionStatus levels. */
public enum e_2 {
    LEVEL_CONNECTING,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
