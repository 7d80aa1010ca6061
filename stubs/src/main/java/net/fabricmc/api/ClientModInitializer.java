// Stand-in for Fabric Loader's client entrypoint type, not Fabric Loader.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
