package com.elriro.brik.companion;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.elriro.brik.companion.BrikOrders.CombatMode;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;

import java.nio.file.Path;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WraithTacticsTest {
    @Test
    void pickTargetPerMode(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            BrikEntity brik = host.brik(BrikForm.WRAITH_WARRIOR);
            Mob idle = host.spawn(EntityTypes.ZOMBIE, 4, 0);
            // A mob minding its own business is fought only by an aggressive Brik.
            assertSame(idle, WraithTactics.pickTarget(host.player, CombatMode.AGGRESSIVE, 12));
            assertNull(WraithTactics.pickTarget(host.player, CombatMode.DEFENSIVE, 12));
            assertNull(WraithTactics.pickTarget(host.player, CombatMode.PASSIVE, 12));
            assertNull(WraithTactics.pickTarget(host.player, CombatMode.AGGRESSIVE, 3));
            // What comes for the player or for Brik, or last hurt the player, counts in every mode.
            idle.setTarget(brik);
            assertSame(idle, WraithTactics.pickTarget(host.player, CombatMode.DEFENSIVE, 12));
            idle.setTarget(null);
            host.player.setLastHurtByMob(idle);
            assertSame(idle, WraithTactics.pickTarget(host.player, CombatMode.PASSIVE, 12));
            idle.discard();
            // A creeper is never picked, not even by an aggressive Brik, and not as a taunt.
            Mob creeper = host.spawn(EntityTypes.CREEPER, 2, 0);
            creeper.setTarget(host.player);
            assertNull(WraithTactics.pickTarget(host.player, CombatMode.AGGRESSIVE, 12));
            assertNull(WraithTactics.pickTauntTarget(host.player, brik));
        }
    }
}
