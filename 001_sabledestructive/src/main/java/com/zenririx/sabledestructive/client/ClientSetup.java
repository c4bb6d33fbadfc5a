/*
 * Wires up client-side visuals for the impact effects: register adds two mod-bus listeners, one
 * binding each mod particle type to its sprite-set provider and one compiling the matching
 * shaders. Each shader is built from resources under the sabledestructive namespace with the
 * vanilla particle vertex format. The compiled shader is handed back through a callback into a
 * static field, which the getters expose to the particle renderers. The getters return null until
 * that callback has assigned the field.
 */
package com.zenririx.sabledestructive.client;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.registry.ModParticles;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Client-side registration of particle providers and custom particle
 * shaders, kept apart from the common entry point
 * {@link com.zenririx.sabledestructive.SableDestructive}.
 */
public final class ClientSetup {
	private ClientSetup() {}

	/**
	 * Must be called with the mod event bus, before its particle-provider and shader registration
	 * events fire, or neither handler runs.
	 */
	public static void register(IEventBus modBus) {
		modBus.addListener(ClientSetup::onRegisterParticles);
		modBus.addListener(ClientSetup::onRegisterShaders);
	}

	/**
	 * One shader per custom particle type, each assigned only by its callback in
	 * onRegisterShaders. A field stays null if its shader failed or was never registered.
	 */
	private static ShaderInstance destruction;
	private static ShaderInstance dust;
	private static ShaderInstance shockwave;
	private static ShaderInstance spark;
	private static ShaderInstance flash;
	private static ShaderInstance grit;
	private static ShaderInstance plume;
	private static ShaderInstance pressure;
	private static ShaderInstance rubble;

	/**
	 * Callers must handle null here, since a getter can run before shader loading or after a
	 * failed registration.
	 */
	public static ShaderInstance getDestruction() { return destruction; }
	public static ShaderInstance getDust() { return dust; }
	public static ShaderInstance getShockwave() { return shockwave; }
	public static ShaderInstance getSpark() { return spark; }
	public static ShaderInstance getFlash() { return flash; }
	public static ShaderInstance getGrit() { return grit; }
	public static ShaderInstance getPlume() { return plume; }
	public static ShaderInstance getPressure() { return pressure; }
	public static ShaderInstance getRubble() { return rubble; }

	/**
	 * Each particle type is paired with its provider by name, and each provider receives the
	 * sprite set for its particle. Adding a particle type in ModParticles needs a line here, or
	 * the client has no provider for it.
	 */
	private static void onRegisterParticles(RegisterParticleProvidersEvent event) {
		event.registerSpriteSet(ModParticles.DESTRUCTION.get(), DestructionParticle.Provider::new);
		event.registerSpriteSet(ModParticles.DUST.get(), DustParticle.Provider::new);
		event.registerSpriteSet(ModParticles.SHOCKWAVE.get(), ShockwaveParticle.Provider::new);
		event.registerSpriteSet(ModParticles.SPARK.get(), SparkParticle.Provider::new);
		event.registerSpriteSet(ModParticles.FLASH.get(), FlashParticle.Provider::new);
		event.registerSpriteSet(ModParticles.GRIT.get(), GritParticle.Provider::new);
		event.registerSpriteSet(ModParticles.PLUME.get(), PlumeParticle.Provider::new);
		event.registerSpriteSet(ModParticles.PRESSURE.get(), PressureWaveParticle.Provider::new);
		event.registerSpriteSet(ModParticles.RUBBLE.get(), RubbleParticle.Provider::new);
	}

	/**
	 * Shader resource paths match the particle names except pressure, whose particle is
	 * PressureWaveParticle but whose shader is named pressure.
	 */
	private static void onRegisterShaders(RegisterShadersEvent event) {
		// A single try wraps all nine registrations. If one ShaderInstance constructor throws, for
		// example on a missing or broken shader file, every registration after it is skipped and
		// those getters stay null.
		try {
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "destruction"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> destruction = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "dust"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> dust = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "shockwave"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> shockwave = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "spark"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> spark = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "flash"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> flash = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "grit"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> grit = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "plume"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> plume = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "pressure"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> pressure = instance
			);
			event.registerShader(
				new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("sabledestructive", "rubble"),
					DefaultVertexFormat.PARTICLE
				),
				instance -> rubble = instance
			);
			// The count in this message is a fixed literal and must be kept in step with the
			// registrations above.
			SableDestructive.LOGGER.info("[Sable: Destructive] registered 9 custom impact shaders");
		} catch (Exception e) {
			SableDestructive.LOGGER.error("[Sable: Destructive] failed to register shaders", e);
		}
	}
}
