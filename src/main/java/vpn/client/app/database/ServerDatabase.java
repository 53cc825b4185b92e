package vpn.client.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import vpn.client.app.model.entity.ServerInfo;

/** The stored server list, table Servers: e all, v by id, r by group, c whether an id is there, y insert, z update. */
public class ServerDatabase extends SQLiteOpenHelper {

    public ServerDatabase(Context context) {
        super(context, "servers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Servers (id INTEGER PRIMARY KEY, name TEXT, profile_name TEXT, flag TEXT,"
                + " country TEXT, config TEXT, server_group TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Servers");
        onCreate(db);
    }

    public ArrayList<ServerInfo> e() {
        return query(null);
    }

    public ArrayList<ServerInfo> v(String id) {
        return query("id = ?", id);
    }

    public ArrayList<ServerInfo> r(String group) {
        return query("server_group = ?", group);
    }

    public boolean c(int id) {
        return !v(String.valueOf(id)).isEmpty();
    }

    public void y(ServerInfo server) {
        getWritableDatabase().insertOrThrow("Servers", null, values(server));
    }

    public void z(int id, ServerInfo server) {
        getWritableDatabase().update("Servers", values(server), "id = ?", new String[]{String.valueOf(id)});
    }

    private ArrayList<ServerInfo> query(String selection, String... args) {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("Servers", null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                ServerInfo server = new ServerInfo();
                server.a = cursor.getInt(0);
                server.b = cursor.getString(1);
                server.c = cursor.getString(2);
                server.d = cursor.getString(3);
                server.e = cursor.getString(4);
                server.f = cursor.getString(5);
                server.g = cursor.getString(6);
                servers.add(server);
            }
        }
        return servers;
    }

    private static ContentValues values(ServerInfo server) {
        ContentValues values = new ContentValues();
        values.put("id", server.a);
        values.put("name", server.b);
        values.put("profile_name", server.c);
        values.put("flag", server.d);
        values.put("country", server.e);
        values.put("config", server.f);
        values.put("server_group", server.g);
        return values;
    }
}
