/*
 * Defines every custom play payload that passes between the companion's server side and the
 * client, and registers each one with Fabric in the direction it travels. Each payload record
 * pairs a Type, keyed by a Brik id, with a StreamCodec that writes its fields in the order they
 * are listed. The nested records OreMarker, Threat and Vitals carry their own codecs, which the
 * list payloads and the status payload build on. register() has to run before any of these
 * payloads is sent or received.
 */
package com.elriro.brik.network;

import com.elriro.brik.Brik;
import com.elriro.brik.companion.OreKind;
import com.elriro.brik.progression.BrikForm;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Payloads between the companion and client.
 *
 * <ul>
 *   <li>{@code talk} — client→server chat bridge (carries the text)</li>
 *   <li>{@code threats} — server→client: threat positions + urgency</li>
 *   <li>{@code speech} — server→client: one spoken line</li>
 *   <li>{@code status} — server→client: the companion's status for
 *       the menu screen</li>
 *   <li>{@code open_menu} — server→client: open the companion menu</li>
 *   <li>{@code set_ore_sense} — client→server: toggle ore sensing</li>
 *   <li>{@code ore_sense} — server→client: sensed ore positions</li>
 *   <li>{@code resting} — server→client: whether the companion is resting</li>
 *   <li>{@code set_resting} — client→server: toggle resting</li>
 *   <li>{@code set_kin} — client→server: choose a kin</li>
 * </ul>
 */
public final class BrikNetwork {
	private BrikNetwork() {
	}

	/**
	 * Six types are registered client-bound (server to client) and four server-bound (client to
	 * server); each one is registered only in the direction its comment names.
	 */
	public static void register() {
		PayloadTypeRegistry.clientboundPlay().register(SpeechPayload.TYPE, SpeechPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ThreatsPayload.TYPE, ThreatsPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(StatusPayload.TYPE, StatusPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(OreSensePayload.TYPE, OreSensePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(OpenMenuPayload.TYPE, OpenMenuPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(TalkPayload.TYPE, TalkPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SetOreSensePayload.TYPE, SetOreSensePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(RestingPayload.TYPE, RestingPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SetRestingPayload.TYPE, SetRestingPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SetKinPayload.TYPE, SetKinPayload.CODEC);
	}

	/** Client→server: choose the companion's kin. */
	public record SetKinPayload(String kin) implements CustomPacketPayload {
		public static final Type<SetKinPayload> TYPE = new Type<>(Brik.id("set_kin"));
		/**
		 * stringUtf8(16) limits the kin name to 16 characters; a longer string makes the codec
		 * fail instead of being cut short.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SetKinPayload> CODEC =
				StreamCodec.composite(ByteBufCodecs.stringUtf8(16), SetKinPayload::kin, SetKinPayload::new);

		@Override
		public Type<SetKinPayload> type() {
			return TYPE;
		}
	}

	/** Client→server: turn ore sensing on or off. */
	public record SetOreSensePayload(boolean on) implements CustomPacketPayload {
		public static final Type<SetOreSensePayload> TYPE = new Type<>(Brik.id("set_ore_sense"));
		/**
		 * The flag travels as a single boolean; the record carries nothing else.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SetOreSensePayload> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.BOOL, SetOreSensePayload::on,
						SetOreSensePayload::new
				);

		@Override
		public Type<SetOreSensePayload> type() {
			return TYPE;
		}
	}

	/** Client→server: a line of speech for the companion to hear. */
	public record TalkPayload(String text) implements CustomPacketPayload {
		public static final Type<TalkPayload> TYPE = new Type<>(Brik.id("talk"));
		/**
		 * The spoken text is limited to 1024 characters, far looser than the 16 allowed for kin
		 * and world-setting names.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, TalkPayload> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.stringUtf8(1024), TalkPayload::text,
						TalkPayload::new
				);

		@Override
		public Type<TalkPayload> type() {
			return TYPE;
		}
	}

	/** Client→server: set whether the companion rests. */
	public record SetRestingPayload(boolean rest) implements CustomPacketPayload {
		public static final Type<SetRestingPayload> TYPE = new Type<>(Brik.id("set_resting"));
		public static final StreamCodec<RegistryFriendlyByteBuf, SetRestingPayload> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.BOOL, SetRestingPayload::rest,
						SetRestingPayload::new
				);

		@Override
		public Type<SetRestingPayload> type() {
			return TYPE;
		}
	}

	/** Server→client: whether the companion is resting. */
	public record RestingPayload(boolean resting) implements CustomPacketPayload {
		public static final Type<RestingPayload> TYPE = new Type<>(Brik.id("resting"));
		public static final StreamCodec<RegistryFriendlyByteBuf, RestingPayload> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.BOOL, RestingPayload::resting,
						RestingPayload::new
				);

		@Override
		public Type<RestingPayload> type() {
			return TYPE;
		}
	}

	/** Server→client: sensed ore positions. */
	public record OreSensePayload(List<OreMarker> ores) implements CustomPacketPayload {
		public static final Type<OreSensePayload> TYPE = new Type<>(Brik.id("ore_sense"));
		/**
		 * list(16) limits a packet to 16 markers; a longer list is rejected by the codec, so the
		 * sender has to trim it first.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, OreSensePayload> CODEC =
				StreamCodec.composite(
						OreMarker.CODEC.apply(ByteBufCodecs.list(16)), OreSensePayload::ores,
						OreSensePayload::new
				);

		@Override
		public Type<OreSensePayload> type() {
			return TYPE;
		}
	}

	/**
	 * One ore position in world coordinates. The kind is sent as its ordinal in a VarInt and read
	 * back through OreKind.byIndex, so the order of OreKind's constants is part of the wire
	 * format.
	 */
	public record OreMarker(double x, double y, double z, OreKind kind) {
		public static final StreamCodec<ByteBuf, OreMarker> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.DOUBLE, OreMarker::x,
						ByteBufCodecs.DOUBLE, OreMarker::y,
						ByteBufCodecs.DOUBLE, OreMarker::z,
						ByteBufCodecs.VAR_INT.map(OreKind::byIndex, OreKind::ordinal), OreMarker::kind,
						OreMarker::new
				);
	}

	/** Server→client: open the companion menu. */
	public record OpenMenuPayload() implements CustomPacketPayload {
		public static final Type<OpenMenuPayload> TYPE = new Type<>(Brik.id("open_menu"));
		/**
		 * The unit codec writes no bytes, and decoding always returns this one shared instance;
		 * the packet's arrival is the whole message.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, OpenMenuPayload> CODEC =
				StreamCodec.unit(new OpenMenuPayload());

		@Override
		public Type<OpenMenuPayload> type() {
			return TYPE;
		}
	}

	/**
	 * One spoken line from the companion with the given entity id.
	 * {@code urgent} marks warnings and pleas.
	 */
	public record SpeechPayload(int entityId, String text, boolean urgent) implements CustomPacketPayload {
		public static final Type<SpeechPayload> TYPE = new Type<>(Brik.id("speech"));
		/**
		 * STRING_UTF8 has no explicit cap here, so the line can be as long as the codec's default
		 * maximum allows. The entityId lets the client tie the line to a particular companion
		 * entity.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SpeechPayload> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.VAR_INT, SpeechPayload::entityId,
						ByteBufCodecs.STRING_UTF8, SpeechPayload::text,
						ByteBufCodecs.BOOL, SpeechPayload::urgent,
						SpeechPayload::new
				);

		@Override
		public Type<SpeechPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Server to client: the threats to mark on screen, at most 16 per packet, matching the limit
	 * used for ore markers.
	 */
	public record ThreatsPayload(List<Threat> threats) implements CustomPacketPayload {
		public static final Type<ThreatsPayload> TYPE = new Type<>(Brik.id("threats"));
		public static final StreamCodec<RegistryFriendlyByteBuf, ThreatsPayload> CODEC =
				StreamCodec.composite(
						Threat.CODEC.apply(ByteBufCodecs.list(16)), ThreatsPayload::threats,
						ThreatsPayload::new
				);

		@Override
		public Type<ThreatsPayload> type() {
			return TYPE;
		}
	}

	/**
	 * One threat position in world coordinates, with its own urgent flag.
	 */
	public record Threat(double x, double y, double z, boolean urgent) {
		public static final StreamCodec<ByteBuf, Threat> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.DOUBLE, Threat::x,
						ByteBufCodecs.DOUBLE, Threat::y,
						ByteBufCodecs.DOUBLE, Threat::z,
						ByteBufCodecs.BOOL, Threat::urgent,
						Threat::new
				);
	}

	/**
	 * Server to client: the companion's whole state for the menu screen, sent as a single packet.
	 * slotValues and slotItems are each limited to 8 entries, and each item string to 256
	 * characters.
	 */
	public record StatusPayload(
			int tier,
			float strength,
			float gearScore,
			List<Integer> slotValues,
			List<String> slotItems,
			int nextTier,
			int attunement,
			boolean qualified,
			String offering,
			boolean oreSense,
			Vitals vitals,
			boolean regaining,
			String worldSetting,
			String kin
	) implements CustomPacketPayload {
		public static final Type<StatusPayload> TYPE = new Type<>(Brik.id("status"));
		/**
		 * The codec writes the fields in exactly the order of the record components, with Vitals
		 * nested after oreSense. Reordering either list changes the wire layout.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, StatusPayload> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.VAR_INT, StatusPayload::tier,
						ByteBufCodecs.FLOAT, StatusPayload::strength,
						ByteBufCodecs.FLOAT, StatusPayload::gearScore,
						ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(8)), StatusPayload::slotValues,
						ByteBufCodecs.stringUtf8(256).apply(ByteBufCodecs.list(8)), StatusPayload::slotItems,
						ByteBufCodecs.VAR_INT, StatusPayload::nextTier,
						ByteBufCodecs.VAR_INT, StatusPayload::attunement,
						ByteBufCodecs.BOOL, StatusPayload::qualified,
						ByteBufCodecs.STRING_UTF8, StatusPayload::offering,
						ByteBufCodecs.BOOL, StatusPayload::oreSense,
						Vitals.CODEC, StatusPayload::vitals,
						ByteBufCodecs.BOOL, StatusPayload::regaining,
						ByteBufCodecs.stringUtf8(16), StatusPayload::worldSetting,
						ByteBufCodecs.stringUtf8(16), StatusPayload::kin,
						StatusPayload::new
				);

		/** The attunement the next tier asks of this companion — halved
		 *  while regaining, rounded up; 0 when there is no next tier. */
		public int attunementTarget() {
			// A nextTier of 0 means there is no higher form, so the method returns before
			// BrikForm.byTier is asked for a tier.
			if (nextTier == 0) return 0;
			int needed = BrikForm.byTier(nextTier).attunementNeeded();
			// Adding 1 before halving rounds odd values up. With needed 7, regaining gives (7+1)/2
			// = 4; with needed 6 it gives 3; with needed 1 it gives 1, never 0.
			return regaining ? (needed + 1) / 2 : needed;
		}

		@Override
		public Type<StatusPayload> type() {
			return TYPE;
		}
	}

	/** A wraith's health and reform state, carried in the status payload. */
	public record Vitals(
			float health,
			float maxHealth,
			int reformSeconds,
			boolean totem,
			boolean fallen,
			double fallenX,
			double fallenY,
			double fallenZ,
			int keptStacks,
			boolean waitingForRoom
	) {
		/**
		 * The fallen coordinates are written on every packet, even when fallen is false, so the
		 * layout stays fixed.
		 */
		public static final StreamCodec<ByteBuf, Vitals> CODEC =
				StreamCodec.composite(
						ByteBufCodecs.FLOAT, Vitals::health,
						ByteBufCodecs.FLOAT, Vitals::maxHealth,
						ByteBufCodecs.VAR_INT, Vitals::reformSeconds,
						ByteBufCodecs.BOOL, Vitals::totem,
						ByteBufCodecs.BOOL, Vitals::fallen,
						ByteBufCodecs.DOUBLE, Vitals::fallenX,
						ByteBufCodecs.DOUBLE, Vitals::fallenY,
						ByteBufCodecs.DOUBLE, Vitals::fallenZ,
						ByteBufCodecs.VAR_INT, Vitals::keptStacks,
						ByteBufCodecs.BOOL, Vitals::waitingForRoom,
						Vitals::new
				);

		/**
		 * Any remaining reform time counts as fractured: reformSeconds 0 gives false, and 1 or
		 * more gives true, whatever the fallen flag says.
		 */
		public boolean fractured() {
			return reformSeconds > 0;
		}
	}
}
