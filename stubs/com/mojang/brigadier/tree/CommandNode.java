// Stand-in for Brigadier: a node of the command tree (the root, a literal word or an argument).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal and for the root
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /** Adds a child; one with the same name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> child : node.children.values()) old.addChild(child);
    }

    /** The literal child named by the next word if there is one, else the argument children. */
    public List<CommandNode<S>> relevant(StringReader reader) {
        String word = new StringReader(reader).readUnquotedString();
        CommandNode<S> literal = children.get(word);
        if (literal != null && literal.type == null) return List.of(literal);
        List<CommandNode<S>> args = new ArrayList<>();
        for (CommandNode<S> child : children.values()) if (child.type != null) args.add(child);
        return args;
    }

    /** Consumes this node's text, storing an argument's value. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type == null) {
            if (!reader.getRemaining().startsWith(name)) throw reader.error("Expected literal " + name);
            reader.setCursor(reader.getCursor() + name.length());
        } else {
            arguments.put(name, type.parse(reader));
        }
    }
}
