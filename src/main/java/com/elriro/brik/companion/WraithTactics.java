package com.elriro.brik.companion;

import com.elriro.brik.entity.BrikEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;

import org.jspecify.annotations.Nullable;

/**
 * Picks a wraith's battle target. A wraith fights only what comes for
 * its vessel or for a wraith, unless it is Aggressive, which takes any
 * threat in range. Creepers are never picked.
 */
public final class WraithTactics {
	/** How close an attacker marking the vessel must come before it
	 *  is taunted. */
	private static final double TAUNT_RANGE = 10;

	private WraithTactics() {
	}

	/**
	 * The first threat within {@code range} to engage, or {@code null}.
	 * Outside Aggressive mode, only threats targeting the vessel or a
	 * wraith, or the vessel's last attacker, count.
	 */
	public static @Nullable Mob pickTarget(ServerPlayer owner, BrikOrders.CombatMode mode, double range) {
		// The first qualifying mob in findThreats' order wins, not necessarily the nearest.
		for (Mob mob : DangerSense.findThreats(owner)) {
			if (mob instanceof Creeper) continue;
			if (mob.distanceTo(owner) > range) continue;
			// A mob that last hurt the vessel counts even if it now targets something else.
			boolean comingForUs = mob.getTarget() == owner
					|| mob.getTarget() instanceof BrikEntity
					|| owner.getLastHurtByMob() == mob;
			if (comingForUs || mode == BrikOrders.CombatMode.AGGRESSIVE) return mob;
		}
		return null;
	}

	/** A threat that marks the vessel and closes within
	 *  {@link #TAUNT_RANGE}, or {@code null}. */
	public static @Nullable Mob pickTauntTarget(ServerPlayer owner, BrikEntity brik) {
		// Ignores combat mode and the caller's range. Only mobs targeting the vessel itself, not a
		// wraith, within TAUNT_RANGE qualify.
		for (Mob mob : DangerSense.findThreats(owner)) {
			if (mob instanceof Creeper) continue;
			if (mob.getTarget() != owner) continue;
			if (mob.distanceTo(owner) > TAUNT_RANGE) continue;
			return mob;
		}
		return null;
	}

}
