// Stand-in for Fabric: MainActivity calls Fabric.with(this, new Twitter(config)) so the
// Twitter login (TwitterAuthClient) is ready before the user can pick it.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {

    private static Fabric instance;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * Registers the given kits once per kit class; later calls (MainActivity is created again
     * and again) keep the first registration and return the same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (instance == null) {
            instance = new Fabric();
        }
        if (kits != null) {
            for (Kit kit : kits) {
                if (kit != null && !instance.hasKit(kit.getClass())) {
                    instance.kits.add(kit);
                    kit.onInitialize(context);
                }
            }
        }
        return instance;
    }

    private boolean hasKit(Class<?> type) {
        for (Kit kit : kits) {
            if (kit.getClass() == type) {
                return true;
            }
        }
        return false;
    }
}
