package com.elriro.brik.companion;

/** Orders and combat modes a player can give Brik. */
public final class BrikOrders {
    /**
     * Never instantiated; it only groups the two enums below.
     */
    private BrikOrders() {
    }

    public enum Order { NONE, FOLLOW, STAY, SCOUT, COME, REST }

    public enum CombatMode { UNCHANGED, AGGRESSIVE, DEFENSIVE, PASSIVE }
}
