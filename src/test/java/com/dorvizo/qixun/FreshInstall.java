/*
 * Sets PreferenceStore's private static instance field to null by reflection, so the next use
 * builds a new store as on a fresh install; tests call it in @Before.
 */
package com.dorvizo.qixun;

import com.dorvizo.qixun.utils.PreferenceStore;

import java.lang.reflect.Field;

/** Drops the app's preference singleton, which outlives Robolectric's per-test application. */
final class FreshInstall {
    static void reset() throws ReflectiveOperationException {
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
