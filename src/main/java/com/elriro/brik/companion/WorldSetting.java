package com.elriro.brik.companion;

import com.elriro.brik.Brik;
import com.mojang.serialization.Codec;

import java.util.Locale;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.MinecraftServer;

/**
 * How forgiving or merciless this world is to wraiths. Applies to
 * every player's companion in that world.
 *
 * <p>The setting rides the overworld's {@code world_setting} data
 * attachment and is persisted by the attachment system. Worlds run
 * standard until a setting is chosen, except in hardcore, which the
 * wraiths reckon as {@link #BRUTAL} by default.
 */
public enum WorldSetting {
	/** A second chance, and a quick one. */
	FORGIVING(1200, false),
	/** The balanced rite. */
	STANDARD(6000, false),
	/** Permadeath: fall and the wraith scatters into ash. */
	BRUTAL(6000, true);

	/**
	 * Stored as the lowercase id. A saved string that names no setting decodes to STANDARD and
	 * then counts as an explicit choice, so the hardcore default no longer applies.
	 */
	private static final AttachmentType<WorldSetting> ATTACHMENT =
			AttachmentRegistry.create(Brik.id("world_setting"),
					builder -> builder.persistent(
							Codec.STRING.xmap(WorldSetting::byName, WorldSetting::id)));

	/**
	 * At 20 ticks a second, reformTicks of 1200 is one minute and 6000 is five.
	 */
	WorldSetting(int reformTicks, boolean sunders) {
		this.reformTicks = reformTicks;
		this.sunders = sunders;
	}

	/** Loads the class, which registers the attachment. */
	public static void register() {
	}

	private final int reformTicks;
	private final boolean sunders;

	/** Ticks a fallen wraith lies scattered before it rekindles. */
	public int reformTicks() {
		return reformTicks;
	}

	/** Whether a wraith scatters into ash for good. */
	public boolean sunders() {
		return sunders;
	}

	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	public String displayName() {
		// FORGIVING gives 'F' + "orgiving" = "Forgiving".
		return name().charAt(0) + id().substring(1);
	}

	public static WorldSetting byName(String name) {
		for (WorldSetting setting : values()) {
			// The match ignores case. A null or unknown name falls through to STANDARD, so this
			// never returns null.
			if (setting.id().equalsIgnoreCase(name)) return setting;
		}
		return STANDARD;
	}

	/**
	 * The active setting for a world: an explicit choice if one
	 * exists, otherwise {@link #BRUTAL} for hardcore worlds and
	 * {@link #STANDARD} for the rest.
	 */
	public static WorldSetting get(MinecraftServer server) {
		// The setting lives on the overworld alone, so one setting covers every dimension.
		WorldSetting chosen = server.overworld().getAttached(ATTACHMENT);
		if (chosen != null) return chosen;
		return server.isHardcore() ? BRUTAL : STANDARD;
	}

	public static void set(MinecraftServer server, WorldSetting setting) {
		server.overworld().setAttached(ATTACHMENT, setting);
	}
}
