// Stand-in for Fabric Loader: the common entrypoint of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
