// Stand-in for Minecraft: the vanilla commands the jobs need for setup, in vanilla syntax: time, weather, summon,
// give, item replace, setblock, kill, tp / teleport (also "tp <targets> <dimension> x y z"), execute in ... run,
// damage, gamemode, op and deop. Selectors: @s @p @a @r @e and names, with [type=, distance=, limit=, sort=, name=].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public final class BuiltinCommands {
    private BuiltinCommands() {
    }

    /** The rest of the command line, parsed by the command itself. */
    private static final ArgumentType<String> REST = reader -> {
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    };

    @FunctionalInterface
    private interface Body {
        int run(Args a) throws CommandSyntaxException;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        add(dispatcher, 2, false, BuiltinCommands::time, "time");
        add(dispatcher, 2, false, BuiltinCommands::weather, "weather");
        add(dispatcher, 2, false, BuiltinCommands::summon, "summon");
        add(dispatcher, 2, false, BuiltinCommands::give, "give");
        add(dispatcher, 2, false, BuiltinCommands::item, "item");
        add(dispatcher, 2, false, BuiltinCommands::setblock, "setblock");
        add(dispatcher, 2, true, BuiltinCommands::kill, "kill");
        add(dispatcher, 2, false, BuiltinCommands::teleport, "tp", "teleport");
        add(dispatcher, 2, false, BuiltinCommands::execute, "execute");
        add(dispatcher, 2, false, BuiltinCommands::damage, "damage");
        add(dispatcher, 2, false, BuiltinCommands::gamemode, "gamemode");
        add(dispatcher, 3, false, a -> op(a, true), "op");
        add(dispatcher, 3, false, a -> op(a, false), "deop");
    }

    private static void add(CommandDispatcher<CommandSourceStack> dispatcher, int permission, boolean bare, Body body, String... names) {
        for (String name : names) {
            var node = Commands.literal(name).requires(Commands.hasPermission(permission))
                    .then(Commands.argument("args", REST).executes(ctx -> body.run(new Args(ctx, ctx.getArgument("args", String.class)))));
            if (bare) node.executes(ctx -> body.run(new Args(ctx, "")));
            dispatcher.register(node);
        }
    }

    /** The words after the command name, read one at a time (a selector's [...] is one word). */
    private static final class Args {
        final CommandSourceStack src;
        final String input;
        int pos;
        int start;

        Args(CommandContext<CommandSourceStack> ctx, String rest) {
            this.src = ctx.getSource();
            this.input = ctx.getInput();
            this.pos = input.length() - rest.length();
        }

        boolean more() {
            while (pos < input.length() && input.charAt(pos) == ' ') pos++;
            return pos < input.length();
        }

        String next() throws CommandSyntaxException {
            if (!more()) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
            start = pos;
            int depth = 0;
            while (pos < input.length() && (depth > 0 || input.charAt(pos) != ' ')) {
                char c = input.charAt(pos++);
                if (c == '[') depth++;
                if (c == ']') depth--;
            }
            return input.substring(start, pos);
        }

        String rest() {
            more();
            String r = input.substring(pos);
            pos = input.length();
            return r;
        }

        CommandSyntaxException error(String message) { return new CommandSyntaxException(message, input, start); }

        void end() throws CommandSyntaxException {
            if (more()) {
                next();
                throw error("Incorrect argument for command");
            }
        }

        double number(String word) throws CommandSyntaxException {
            try {
                return Double.parseDouble(word);
            } catch (NumberFormatException e) {
                throw error("Expected a number but found '" + word + "'");
            }
        }

        int integer(String word) throws CommandSyntaxException {
            try {
                return Integer.parseInt(word);
            } catch (NumberFormatException e) {
                throw error("Invalid integer '" + word + "'");
            }
        }

        /** One coordinate: absolute (a whole x or z means the block's middle) or ~relative. */
        double coord(double base, boolean center) throws CommandSyntaxException {
            String w = next();
            // A local ^ coordinate is not recognised and fails as a number, unlike Minecraft,
            // which reads it relative to the facing direction.
            if (w.startsWith("~")) return base + (w.length() > 1 ? number(w.substring(1)) : 0);
            double v = number(w);
            return center && !w.contains(".") ? v + 0.5 : v;
        }

        Vec3 vec3() throws CommandSyntaxException {
            Vec3 at = src.getPosition();
            return new Vec3(coord(at.x, true), coord(at.y, false), coord(at.z, true));
        }

        BlockPos blockPos() throws CommandSyntaxException {
            Vec3 at = src.getPosition();
            return BlockPos.containing(coord(Math.floor(at.x), false), coord(Math.floor(at.y), false), coord(Math.floor(at.z), false));
        }

        Item item() throws CommandSyntaxException {
            Identifier id = Identifier.parse(next());
            if (!BuiltInRegistries.ITEM.containsKey(id)) throw error("Unknown item '" + id + "'");
            return BuiltInRegistries.ITEM.getValue(id);
        }

        ServerLevel dimension(String word) throws CommandSyntaxException {
            ServerLevel level = src.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(word)));
            if (level == null) throw error("Unknown dimension '" + word + "'");
            return level;
        }

        List<Entity> entities() throws CommandSyntaxException {
            List<Entity> found = select(this, next());
            if (found.isEmpty()) throw error("No entity was found");
            return found;
        }

        List<ServerPlayer> players() throws CommandSyntaxException {
            List<ServerPlayer> found = new ArrayList<>();
            for (Entity e : select(this, next())) if (e instanceof ServerPlayer p) found.add(p);
            if (found.isEmpty()) throw error("No player was found");
            return found;
        }

        void ok(String text) { src.sendSuccess(() -> Component.literal(text), true); }
    }

    // --- selectors --------------------------------------------------------------------

    private static List<Entity> select(Args a, String word) throws CommandSyntaxException {
        CommandSourceStack src = a.src;
        List<ServerPlayer> players = src.getServer().getPlayerList().getPlayers();
        // A plain word is matched only against online player names, unlike Minecraft, which also
        // accepts an entity UUID.
        if (!word.startsWith("@")) {
            ServerPlayer p = src.getServer().getPlayerList().getPlayerByName(word);
            return p == null ? List.of() : List.of(p);
        }
        char kind = word.length() > 1 ? word.charAt(1) : '?';
        List<Entity> pool = new ArrayList<>();
        switch (kind) {
            case 's' -> { if (src.getEntity() != null) pool.add(src.getEntity()); }
            case 'p', 'a', 'r' -> pool.addAll(players);
            case 'e' -> src.getServer().getAllLevels().forEach(l -> pool.addAll(l.allEntities()));
            default -> throw a.error("Unknown selector type '" + word + "'");
        }
        Predicate<Entity> filter = Entity::isAlive;
        int limit = kind == 'p' || kind == 'r' ? 1 : Integer.MAX_VALUE;
        String sort = kind == 'p' ? "nearest" : kind == 'r' ? "random" : "arbitrary";
        Vec3 at = src.getPosition();
        if (word.length() > 2) {
            if (word.charAt(2) != '[' || !word.endsWith("]")) throw a.error("Expected '[' to open the selector options");
            for (String option : word.substring(3, word.length() - 1).split(",")) {
                String[] kv = option.trim().split("=", 2);
                if (kv.length < 2) throw a.error("Expected value for option '" + kv[0] + "'");
                String key = kv[0].trim(), value = kv[1].trim();
                switch (key) {
                    case "type" -> {
                        boolean not = value.startsWith("!");
                        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(not ? value.substring(1) : value));
                        if (type == null) throw a.error("Invalid or unknown entity type '" + value + "'");
                        filter = filter.and(e -> (e.getType() == type) != not);
                    }
                    case "distance" -> {
                        String[] range = value.contains("..") ? value.split("\\.\\.", -1) : new String[]{value, value};
                        double min = range[0].isEmpty() ? 0 : a.number(range[0]);
                        double max = range[1].isEmpty() ? Double.MAX_VALUE : a.number(range[1]);
                        filter = filter.and(e -> e.level() == src.getLevel()
                                && Math.sqrt(e.distanceToSqr(at)) >= min && Math.sqrt(e.distanceToSqr(at)) <= max);
                    }
                    // No minimum is checked here, unlike Minecraft, which rejects a limit below 1.
                    case "limit" -> limit = a.integer(value);
                    case "sort" -> sort = value;
                    case "name" -> filter = filter.and(e -> e.getName().getString().equals(value));
                    // Only type, distance, limit, sort and name are known here, so Minecraft's
                    // other options, such as tag, scores, gamemode or x, are rejected as unknown.
                    default -> throw a.error("Unknown option '" + key + "'");
                }
            }
        }
        List<Entity> found = new ArrayList<>(pool.stream().filter(filter).toList());
        Comparator<Entity> near = Comparator.comparingDouble(e -> e.level() == src.getLevel() ? e.distanceToSqr(at) : Double.MAX_VALUE);
        switch (sort) {
            case "nearest" -> found.sort(near);
            case "furthest" -> found.sort(near.reversed());
            case "random" -> java.util.Collections.shuffle(found);
            // An unknown sort value keeps the order found, unlike Minecraft, which rejects it.
            default -> { }
        }
        return found.size() > limit ? found.subList(0, limit) : found;
    }

    private static String name(Entity e) { return e.getName().getString(); }

    private static String named(List<? extends Entity> list, String one, String many) {
        return list.size() == 1 ? String.format(one, name(list.getFirst())) : String.format(many, list.size());
    }

    private static String fmt(double d) { return String.format(Locale.ROOT, "%f", d); }

    // --- commands ------------------------------------------------------------------------

    private static int time(Args a) throws CommandSyntaxException {
        String op = a.next();
        Iterable<ServerLevel> levels = a.src.getServer().getAllLevels();
        switch (op) {
            case "set", "add" -> {
                String w = a.next();
                long t = switch (w) {
                    case "day" -> 1000;
                    case "noon" -> 6000;
                    case "night" -> 13000;
                    case "midnight" -> 18000;
                    default -> {
                        int unit = w.endsWith("d") ? 24000 : w.endsWith("s") ? 20 : 1;
                        yield Math.round(a.number(unit > 1 || w.endsWith("t") ? w.substring(0, w.length() - 1) : w) * unit);
                    }
                };
                a.end();
                long result = 0;
                for (ServerLevel l : levels) {
                    l.setDayTime(op.equals("set") ? t : l.getDayTime() + t);
                    result = l.getDayTime();
                }
                a.ok("Set the time to " + (op.equals("set") ? t : result % 24000));
                return (int) (result % 24000);
            }
            case "query" -> {
                String what = a.next();
                a.end();
                ServerLevel l = a.src.getLevel();
                long v = switch (what) {
                    case "daytime" -> l.getDayTime() % 24000;
                    case "gametime" -> l.getGameTime() % Integer.MAX_VALUE;
                    case "day" -> l.getDayTime() / 24000;
                    default -> throw a.error("Incorrect argument for command");
                };
                a.ok("The time is " + v);
                return (int) v;
            }
            default -> throw a.error("Incorrect argument for command");
        }
    }

    private static int weather(Args a) throws CommandSyntaxException {
        String kind = a.next();
        // A duration word is read and dropped, unlike Minecraft, which checks it and uses it as
        // how long the weather lasts.
        if (a.more()) a.next();
        a.end();
        ServerLevel overworld = a.src.getServer().overworld();
        switch (kind) {
            case "clear" -> overworld.setWeather(false, false);
            case "rain" -> overworld.setWeather(true, false);
            case "thunder" -> overworld.setWeather(true, true);
            default -> throw a.error("Incorrect argument for command");
        }
        a.ok("Set the weather to " + (kind.equals("thunder") ? "rain & thunder" : kind));
        return 1;
    }

    private static int summon(Args a) throws CommandSyntaxException {
        Identifier id = Identifier.parse(a.next());
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) throw a.error("Can't find element '" + id + "' of type 'minecraft:entity_type'");
        Vec3 at = a.more() ? a.vec3() : a.src.getPosition();
        a.end();
        ServerLevel level = a.src.getLevel();
        Entity entity = type == EntityTypes.PLAYER ? null : type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        entity.snapTo(at.x, at.y, at.z, 0, 0);
        level.addFreshEntity(entity);
        a.ok("Summoned new " + name(entity));
        return 1;
    }

    private static int give(Args a) throws CommandSyntaxException {
        List<ServerPlayer> targets = a.players();
        Item item = a.item();
        int count = a.more() ? a.integer(a.next()) : 1;
        a.end();
        // There is no upper bound here, unlike Minecraft, which refuses more than 100 times the
        // item's maximum stack size.
        if (count < 1) throw a.error("Integer must not be less than 1, found " + count);
        for (ServerPlayer p : targets) {
            ItemStack stack = new ItemStack(item, count);
            p.getInventory().add(stack);
            if (!stack.isEmpty()) p.level().addFreshEntity(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), stack));
        }
        String what = "[" + new ItemStack(item).getHoverName().getString() + "]";
        a.ok(targets.size() == 1 ? "Gave " + count + " " + what + " to " + name(targets.getFirst())
                : "Gave " + count + " " + what + " to " + targets.size() + " players");
        return targets.size();
    }

    private static int item(Args a) throws CommandSyntaxException {
        if (!a.next().equals("replace") || !a.next().equals("entity")) throw a.error("Incorrect argument for command");
        List<Entity> targets = a.entities();
        String slot = a.next();
        if (!a.next().equals("with")) throw a.error("Incorrect argument for command");
        Item item = a.item();
        int count = a.more() ? a.integer(a.next()) : 1;
        a.end();
        ItemStack stack = new ItemStack(item, count);
        for (Entity e : targets) {
            if (slot.startsWith("hotbar.") && e instanceof Player p) {
                p.getInventory().setItem(a.integer(slot.substring(7)), stack.copy());
                continue;
            }
            // Only hotbar, armor and weapon slots are named here, so Minecraft's inventory.*,
            // container.*, armor.body and other slots are reported as unknown.
            EquipmentSlot s = switch (slot) {
                case "armor.head" -> EquipmentSlot.HEAD;
                case "armor.chest" -> EquipmentSlot.CHEST;
                case "armor.legs" -> EquipmentSlot.LEGS;
                case "armor.feet" -> EquipmentSlot.FEET;
                case "weapon", "weapon.mainhand" -> EquipmentSlot.MAINHAND;
                case "weapon.offhand" -> EquipmentSlot.OFFHAND;
                default -> throw a.error("Unknown slot '" + slot + "'");
            };
            if (e instanceof LivingEntity living) living.setItemSlot(s, stack.copy());
        }
        String what = "[" + stack.getHoverName().getString() + "]";
        a.ok(named(targets, "Replaced a slot on %s with " + what, "Replaced a slot on %s entities with " + what));
        return targets.size();
    }

    private static int setblock(Args a) throws CommandSyntaxException {
        BlockPos pos = a.blockPos();
        Identifier id = Identifier.parse(a.next());
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw a.error("Unknown block type '" + id + "'");
        // Any mode other than keep acts as replace here, so destroy drops nothing and an unknown
        // word is accepted, unlike Minecraft, which knows replace, keep and destroy.
        String mode = a.more() ? a.next() : "replace";
        a.end();
        ServerLevel level = a.src.getLevel();
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (mode.equals("keep") && !level.getBlockState(pos).isAir() || !level.setBlockAndUpdate(pos, block.defaultBlockState())) {
            throw new CommandSyntaxException("Could not set the block");
        }
        a.ok("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        return 1;
    }

    private static int kill(Args a) throws CommandSyntaxException {
        List<Entity> targets = a.more() ? a.entities() : List.of(a.src.getEntityOrException());
        a.end();
        for (Entity e : targets) e.kill((ServerLevel) e.level());
        a.ok(named(targets, "Killed %s", "Killed %s entities"));
        return targets.size();
    }

    private static int teleport(Args a) throws CommandSyntaxException {
        int first = a.pos;
        List<String> words = new ArrayList<>();
        while (a.more()) words.add(a.next());
        a.pos = first;
        boolean coordsOnly = words.size() == 3 && words.stream().allMatch(w -> w.matches("~?-?[0-9.]*"));
        if (words.isEmpty()) a.next();
        List<Entity> targets = coordsOnly || words.size() == 1 ? List.of(a.src.getEntityOrException()) : a.entities();
        ServerLevel level = a.src.getLevel();
        if (words.size() == 5) level = a.dimension(a.next());
        if (words.size() <= 2) {
            Entity dest = a.entities().getFirst();
            for (Entity e : targets) move(e, (ServerLevel) dest.level(), dest.position(), dest.getYRot());
            a.ok(targets.size() == 1 ? "Teleported " + name(targets.getFirst()) + " to " + name(dest)
                    : "Teleported " + targets.size() + " entities to " + name(dest));
            return targets.size();
        }
        // Words after the coordinates, such as a yaw and pitch or a facing clause, make end()
        // throw, unlike Minecraft, which accepts them.
        Vec3 to = a.vec3();
        a.end();
        for (Entity e : targets) move(e, level, to, e.getYRot());
        String where = fmt(to.x) + ", " + fmt(to.y) + ", " + fmt(to.z);
        a.ok(named(targets, "Teleported %s to " + where, "Teleported %s entities to " + where));
        return targets.size();
    }

    private static void move(Entity e, ServerLevel level, Vec3 to, float yRot) {
        if (e instanceof ServerPlayer p) {
            p.teleportTo(level, to.x, to.y, to.z, yRot, p.getXRot());
            return;
        }
        if (e.level() != level) level.addFreshEntity(e);
        e.snapTo(to.x, to.y, to.z, yRot, e.getXRot());
    }

    private static int execute(Args a) throws CommandSyntaxException {
        CommandSourceStack src = a.src;
        while (true) {
            String w = a.next();
            switch (w) {
                case "in" -> src = src.withLevel(a.dimension(a.next()));
                case "run" -> {
                    return src.getServer().getCommands().getDispatcher().execute(a.rest(), src);
                }
                // Only in and run are read, so Minecraft's other subcommands, such as as, at,
                // positioned, if and store, fail here.
                default -> throw a.error("Incorrect argument for command");
            }
        }
    }

    private static int damage(Args a) throws CommandSyntaxException {
        Entity target = a.entities().getFirst();
        String word = a.next();
        // A negative amount is accepted here, unlike Minecraft, whose amount has a minimum of 0.
        // Only the damage type's path is used, and the at and from forms are not read.
        float amount = (float) a.number(word);
        ResourceKey<net.minecraft.world.damagesource.DamageType> type = DamageTypes.GENERIC;
        Entity by = null;
        if (a.more()) type = DamageTypes.key(Identifier.parse(a.next()).getPath());
        if (a.more()) {
            if (!a.next().equals("by")) throw a.error("Incorrect argument for command");
            by = a.entities().getFirst();
        }
        a.end();
        DamageSource source = new DamageSource(type, by, by);
        if (!target.hurtServer((ServerLevel) target.level(), source, amount)) {
            throw new CommandSyntaxException("Target is invulnerable to the given damage type");
        }
        a.ok("Applied " + amount + " damage to " + name(target));
        return 1;
    }

    private static int gamemode(Args a) throws CommandSyntaxException {
        GameType mode = GameType.byName(a.next());
        if (mode == null) throw a.error("Incorrect argument for command");
        List<ServerPlayer> targets = a.more() ? a.players() : List.of(a.src.getPlayerOrException());
        a.end();
        // Each target is set and reported even if already in that mode, unlike Minecraft, which
        // skips such players and counts only the ones that changed.
        for (ServerPlayer p : targets) {
            p.setGameMode(mode);
            String m = mode.getLongDisplayName().getString();
            a.ok(p == a.src.getEntity() ? "Set own game mode to " + m : "Set " + name(p) + "'s game mode to " + m);
        }
        return targets.size();
    }

    private static int op(Args a, boolean op) throws CommandSyntaxException {
        // Only online players are matched, unlike Minecraft, which takes game profiles and can
        // change a player who is offline.
        List<ServerPlayer> targets = a.players();
        a.end();
        int changed = 0;
        for (ServerPlayer p : targets) {
            if ((p.getPermissionLevel() >= 4) == op) continue;
            p.setPermissionLevel(op ? 4 : 0);
            changed++;
            a.ok(op ? "Made " + name(p) + " a server operator" : "Made " + name(p) + " no longer a server operator");
        }
        if (changed == 0) {
            throw new CommandSyntaxException(op ? "Nothing changed. The player already is an operator"
                    : "Nothing changed. The player is not an operator");
        }
        return changed;
    }
}
