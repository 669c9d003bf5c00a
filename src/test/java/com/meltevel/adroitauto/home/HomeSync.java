package com.meltevel.adroitauto.home;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.standin.StandInServer;

/** What the stand-in server received, by action. */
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
}
