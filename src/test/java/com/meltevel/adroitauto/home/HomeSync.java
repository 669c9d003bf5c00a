package com.meltevel.adroitauto.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.database.Cursor;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.standin.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the stand-in server received, by action, and what the local DB holds, by table. */
final class HomeSync {

    private HomeSync() {
    }

    /** The last call of this action the server received, or null. */
    static JsonObject received(StandInServer server, String action) {
        JsonObject last = null;
        for (JsonObject r : server.records("received")) {
            if (r.get("action").getAsString().equals(action)) {
                last = r;
            }
        }
        return last;
    }

    /** Whether the app started this service with this action since the last look. */
    static boolean started(Context context, Class<?> service, String action) {
        Intent i;
        while ((i = shadowOf((Application) context).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()) && action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Taps a view the way a user does: not within the 800 ms the app's single-click listeners ignore. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone's location service answers the fix the holder (a screen or receiver) asked for: Play services,
     * which would deliver it to the holder's LocationCallback, are not on the test machine.
     */
    static void locationFix(Object holder, double lat, double lng) throws Exception {
        Field field = null;
        for (Class<?> c = holder.getClass(); field == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == LocationCallback.class) {
                    field = f;
                }
            }
        }
        field.setAccessible(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        ((LocationCallback) field.get(holder)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view and its children show. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static int rows(Context context, String table) {
        try (Cursor c = LocalDB.getInstance(context).getDb().getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM " + table)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
