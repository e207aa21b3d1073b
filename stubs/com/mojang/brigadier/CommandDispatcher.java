// Stand-in for Brigadier: the command tree, its parser and its executor.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host use: {@code execute(line, source)} (no leading slash) returns the command's result or throws a
 * CommandSyntaxException whose getMessage()/getContext() are the vanilla error lines.
 * {@code getRoot().getChild(word)} tells whether a first word is registered.
 * A node whose requirement fails for the source is skipped, as if it did not exist.
 */
public class CommandDispatcher<S> {
    public static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    public static final String INCORRECT = "Incorrect argument for command";

    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> p = parse(root, new StringReader(input), source, new LinkedHashMap<>(), null, false);
        if (p.reader.canRead()) {
            if (p.errors.size() == 1) throw p.errors.getFirst();
            throw new CommandSyntaxException(p.matched ? INCORRECT : UNKNOWN, input, p.reader.getCursor());
        }
        if (p.command == null) throw new CommandSyntaxException(UNKNOWN, input, p.reader.getCursor());
        return p.command.run(new CommandContext<>(source, input, p.args));
    }

    private record Parse<S>(StringReader reader, Map<String, Object> args, Command<S> command, boolean matched,
                            List<CommandSyntaxException> errors) {
        int rank() { return (reader.canRead() ? 2 : 0) + (errors.isEmpty() ? 0 : 1); }
    }

    /**
     * Tries only the literal named by the next word, or else every argument child, and keeps the
     * first child whose parse ranks lowest, which means all input used and no errors. It follows
     * no redirects or forks and gives no suggestions, unlike Brigadier.
     */
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                           Command<S> command, boolean matched) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.relevant(reader)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                child.parse(r, a);
                if (r.canRead() && r.peek() != ' ')
                    throw r.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> p;
            if (r.canRead(2)) {
                r.skip();
                p = parse(child, r, source, a, child.getCommand(), true);
            } else {
                p = new Parse<>(r, a, child.getCommand(), true, List.of());
            }
            if (best == null || p.rank() < best.rank()) best = p;
        }
        return best != null ? best : new Parse<>(reader, args, command, matched, errors);
    }
}
