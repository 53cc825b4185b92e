package vpn.client.app.model.entity;

import com.google.gson.annotations.SerializedName;

/** A VPN server as server/list gives it: a id, b name, c profile name, d flag code, e country, f Base64 config, g group. */
public class ServerInfo {
    @SerializedName("id")
    public int a;
    @SerializedName("name")
    public String b;
    @SerializedName("profile_name")
    public String c;
    @SerializedName("flag")
    public String d;
    @SerializedName("country")
    public String e;
    @SerializedName("config")
    public String f;
    @SerializedName("group")
    public String g;

    @Override
    public String toString() {
        return b + " - " + e;
    }
}
