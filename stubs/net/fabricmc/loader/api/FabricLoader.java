// Stand-in for Fabric Loader: where the game keeps its files.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Path.of(""); }

    /** config/ in the working directory, created if missing. */
    public Path getConfigDir() {
        Path dir = Path.of("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
