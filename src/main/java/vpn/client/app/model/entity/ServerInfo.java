/*
 * Gson maps the server/list JSON keys onto these fields, and ServerDatabase stores the same fields
 * as columns.
 */
package vpn.client.app.model.entity;

import com.google.gson.annotations.SerializedName;

/** A VPN server as server/list gives it; its config is Base64. */
public class ServerInfo {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("profile_name")
    public String profileName;
    @SerializedName("flag")
    public String flag;
    @SerializedName("country")
    public String country;
    @SerializedName("config")
    public String config;
    @SerializedName("group")
    public String group;

    @Override
    public String toString() {
        // The text the search dialog lists and matches by default, e.g. "Frankfurt - Germany".
        return name + " - " + country;
    }
}
