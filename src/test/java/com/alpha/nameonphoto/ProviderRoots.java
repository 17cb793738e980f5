package com.alpha.nameonphoto;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps its roots in a static cache for the whole process, while Robolectric gives each test a new
 * external storage folder: tests that share files through the provider drop the cache first.
 */
public final class ProviderRoots {
    public static void reset() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
