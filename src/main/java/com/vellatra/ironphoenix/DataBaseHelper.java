package com.vellatra.ironphoenix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a city's timetable database: the asset of the given name, copied into the app's
 * databases folder on first use.
 */
public class DataBaseHelper {
    private Context context;
    private String name;

    public DataBaseHelper(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /** Copies the asset into the databases folder when it is not there yet. */
    public void createDataBase() {
        File file = context.getDatabasePath(name);
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException e) {
            Log.e("DataBaseHelper", "Cannot copy the database " + name + ": " + e.getMessage());
        }
    }

    public SQLiteDatabase openDataBase() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
