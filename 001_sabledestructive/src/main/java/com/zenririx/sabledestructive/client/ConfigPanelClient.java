package com.zenririx.sabledestructive.client;

import com.zenririx.sabledestructive.config.ConfigSnapshot;

import net.minecraft.client.Minecraft;

/**
 * Client-only side of the in-world config panel.
 */
public final class ConfigPanelClient {
	private ConfigPanelClient() {}

	/**
	 * Opens {@link ConfigPanelScreen} seeded with the given config snapshot.
	 */
	public static void open(ConfigSnapshot snapshot) {
		// Uses the client-only Minecraft class, so call this only from client-side code.
		Minecraft mc = Minecraft.getInstance();
		if (mc == null) return;

		mc.setScreen(new ConfigPanelScreen(snapshot));
	}
}
