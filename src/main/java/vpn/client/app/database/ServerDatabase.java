/*
 * Stores ServerInfo rows in one SQLite table through SQLiteOpenHelper, mapping each field to a
 * column and back. Every read goes through the query helper, which orders by id and reads columns
 * by position. That makes it depend on the column order of the CREATE statement. Every write goes
 * through one ContentValues builder. Because id is the primary key, a new server is inserted with
 * addServer and an existing one is changed with updateServer.
 */
package vpn.client.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import vpn.client.app.model.entity.ServerInfo;

/** The stored server list, table Servers. */
public class ServerDatabase extends SQLiteOpenHelper {

    public ServerDatabase(Context context) {
        super(context, "servers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column is server_group because GROUP is an SQL keyword; query reads the columns by
        // index in exactly this order.
        db.execSQL("CREATE TABLE Servers (id INTEGER PRIMARY KEY, name TEXT, profile_name TEXT, flag TEXT,"
                + " country TEXT, config TEXT, server_group TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored server before the empty table is created again.
        db.execSQL("DROP TABLE IF EXISTS Servers");
        onCreate(db);
    }

    public ArrayList<ServerInfo> getAllServers() {
        return query(null);
    }

    public ArrayList<ServerInfo> getServersById(String id) {
        return query("id = ?", id);
    }

    public ArrayList<ServerInfo> getServersByGroup(String group) {
        return query("server_group = ?", group);
    }

    public boolean hasServer(int id) {
        return !getServersById(String.valueOf(id)).isEmpty();
    }

    public void addServer(ServerInfo server) {
        // insertOrThrow raises an SQLException when the id is already present, since id is the
        // primary key.
        getWritableDatabase().insertOrThrow("Servers", null, values(server));
    }

    public void updateServer(int id, ServerInfo server) {
        getWritableDatabase().update("Servers", values(server), "id = ?", new String[]{String.valueOf(id)});
    }

    private ArrayList<ServerInfo> query(String selection, String... args) {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        // A null selection with no args returns every row; try-with-resources closes the cursor,
        // and an empty table gives an empty list.
        try (Cursor cursor = getReadableDatabase().query("Servers", null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                ServerInfo server = new ServerInfo();
                server.id = cursor.getInt(0);
                server.name = cursor.getString(1);
                server.profileName = cursor.getString(2);
                server.flag = cursor.getString(3);
                server.country = cursor.getString(4);
                server.config = cursor.getString(5);
                server.group = cursor.getString(6);
                servers.add(server);
            }
        }
        return servers;
    }

    private static ContentValues values(ServerInfo server) {
        ContentValues values = new ContentValues();
        values.put("id", server.id);
        values.put("name", server.name);
        values.put("profile_name", server.profileName);
        values.put("flag", server.flag);
        values.put("country", server.country);
        values.put("config", server.config);
        values.put("server_group", server.group);
        return values;
    }
}
