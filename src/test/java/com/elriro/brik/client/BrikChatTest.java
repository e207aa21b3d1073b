/*
 * Checks BrikChat.lifetimeTicks: 60 ticks plus five ticks for every three characters, kept between
 * 100 and 600. For example, 30 characters give 60 + 50 = 110.
 */
package com.elriro.brik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BrikChatTest {
    @Test
    void lifetimeIsThreeSecondsPlusReadingTimeWithinFiveToThirty() {
        assertEquals(100, BrikChat.lifetimeTicks(""));
        assertEquals(110, BrikChat.lifetimeTicks("x".repeat(30)));
        assertEquals(160, BrikChat.lifetimeTicks("x".repeat(60)));
        assertEquals(600, BrikChat.lifetimeTicks("x".repeat(400)));
    }
}
