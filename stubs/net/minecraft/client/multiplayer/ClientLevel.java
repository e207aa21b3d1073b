// Stand-in for Minecraft: the client's level: its own entity copies; blocks, light and time are read from
// the server level it mirrors (as if every chunk and time update arrived at once).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    /** The server level this one mirrors. */
    public final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return source.getBrightness(layer, pos);
    }
}
