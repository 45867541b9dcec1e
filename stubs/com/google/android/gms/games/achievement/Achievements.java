// Stand-in for Google Play Games, whose achievements live on the game's server and are not rebuilt
// here: each player's unlocked achievements and incremented steps are kept in memory, and the
// achievements screen is an Intent that carries them.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public final class Achievements {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";
    public static final String EXTRA_STEPS = "steps";

    private final Map<String, TreeSet<String>> mUnlocked = new HashMap<>();
    private final Map<String, HashMap<String, Integer>> mSteps = new HashMap<>();

    public synchronized void unlock(GoogleApiClient client, String id) {
        mUnlocked.computeIfAbsent(client.getAccountName(), player -> new TreeSet<>()).add(id);
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        mSteps.computeIfAbsent(client.getAccountName(), player -> new HashMap<>()).merge(id, numSteps, Integer::sum);
    }

    public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
        String player = client.getAccountName();
        return new Intent(ACTION_SHOW_ACHIEVEMENTS).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE)
                .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(mUnlocked.getOrDefault(player, new TreeSet<String>())))
                .putExtra(EXTRA_STEPS, new HashMap<>(mSteps.getOrDefault(player, new HashMap<String, Integer>())));
    }
}
