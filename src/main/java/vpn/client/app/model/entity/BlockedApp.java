/*
 * A Gson-mapped entry whose package_name key fills packageName.
 */
package vpn.client.app.model.entity;

import com.google.gson.annotations.SerializedName;

/** An app kept out of the VPN. */
public class BlockedApp {
    @SerializedName("package_name")
    public String packageName;
}
