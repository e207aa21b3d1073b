// Stand-in for GeckoLib: helpers.
package com.geckolib.util;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    public static AnimatableInstanceCache createInstanceCache(GeoEntity animatable) {
        // Always builds one plain cache, unlike GeckoLib, which picks the cache kind per
        // animatable.
        return new AnimatableInstanceCache(animatable);
    }
}
