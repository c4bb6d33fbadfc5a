package com.zenririx.sabledestructive;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

/**
 * Boots the stand-in game in-process through its own start, with this module's classes as the
 * installed mod. Tests run with target/ as the working directory, one JVM per test class.
 */
public final class TestGame {
    private TestGame() {}

    public static Main boot(Path gameDir) {
        return Main.start(gameDir, loader -> loader.load(List.of(Path.of("classes")), TestGame.class.getClassLoader()));
    }
}
