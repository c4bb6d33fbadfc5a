/*
 * Exposes the runtime settings held in ImpactConfig's public static non-final fields as a
 * Brigadier command tree, finding them through reflection rather than a fixed key table. register
 * wires each literal to a handler. get and set resolve a key with findField; set also converts the
 * greedy text through parse, writes the field reflectively and then persists through
 * ConfigPersistence.saveNow. The on/off/toggle branches write ImpactConfig.enabled directly and
 * save too. Keys come from configFields at call time, so a new qualifying field on ImpactConfig
 * appears in list, get, set and tab-completion without changes here.
 */
package com.zenririx.sabledestructive.command;

import com.zenririx.sabledestructive.config.ConfigPersistence;
import com.zenririx.sabledestructive.impact.ImpactConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /sable-dv} — runtime control for the Sable: Destructive config
 * system. Every public static non-final field on {@link ImpactConfig}
 * becomes a named key that can be read, listed and set at runtime;
 * changes are saved through {@link ConfigPersistence}.
 *
 * <h2>Layout</h2>
 * <pre>
 *   /sable-dv [on|off|toggle|status]       top-level enable toggle
 *   /sable-dv config list                  every key + current value
 *   /sable-dv config get &lt;name&gt;              show one key
 *   /sable-dv config set &lt;name&gt; &lt;value&gt;       set + auto-save
 *   /sable-dv config reset                 restore defaults + auto-save
 * </pre>
 *
 * <p>
 * The {@code name} argument supports tab-completion.
 * {@code set} value is parsed according to the field's Java type
 * ({@code boolean}, {@code int}, {@code long}, {@code double},
 * {@code float}, {@code String}). Invalid input is rejected with the
 * field's type info so users can retype without guessing.</p>
 */
public final class ConfigCommand {

    /**
     * Only static members are used, and the private constructor keeps the class from being
     * instantiated.
     */
    private ConfigCommand() {}

    // Suggestion provider shared between get/set so both tab-complete
    // the same names.
    private static final SuggestionProvider<CommandSourceStack> NAME_SUGGESTIONS =
            ConfigCommand::suggestNames;

    /**
     * Builds the whole tree in one expression. name uses StringArgumentType.string(), so it is a
     * single word or a quoted string. value is greedy and takes the rest of the input, spaces
     * included, so String fields can receive multi-word text.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is checked once on the root, so every branch below needs it,
        // including the read-only status and list.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("sable-dv")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("on").executes(ctx -> setEnabled(ctx, true)))
                        .then(Commands.literal("off").executes(ctx -> setEnabled(ctx, false)))
                        .then(Commands.literal("toggle").executes(ConfigCommand::toggleEnabled))
                        .then(Commands.literal("status").executes(ConfigCommand::status))
                        .then(Commands.literal("config")
                                .then(Commands.literal("list").executes(ConfigCommand::list))
                                .then(Commands.literal("get")
                                        .then(Commands.argument("name", StringArgumentType.string())
                                                .suggests(NAME_SUGGESTIONS)
                                                .executes(ConfigCommand::get)))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("name", StringArgumentType.string())
                                                .suggests(NAME_SUGGESTIONS)
                                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                                        .executes(ConfigCommand::set))))
                                .then(Commands.literal("reset").executes(ConfigCommand::reset)));

        dispatcher.register(root);
    }

    // =================================================================
    // Enable/disable + status
    // =================================================================

    private static int setEnabled(CommandContext<CommandSourceStack> ctx, boolean value) {
        // The old value is captured before the write only for the "(was on/off)" part of the
        // message.
        boolean prev = ImpactConfig.enabled;
        ImpactConfig.enabled = value;
        // Saving happens before the feedback on every call, even when the value does not change.
        ConfigPersistence.saveNow();

        ChatFormatting color = value ? ChatFormatting.GREEN : ChatFormatting.RED;
        String label = value ? "ENABLED" : "DISABLED";
        ctx.getSource().sendSuccess(() ->
                Component.literal("Sable: Destructive ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(label).withStyle(color))
                        .append(Component.literal(" (was " + (prev ? "on" : "off") + ")")
                                .withStyle(ChatFormatting.GRAY)), true);
        // The command result doubles as the new state: 1 for enabled, 0 for disabled, so whatever
        // reads the result can tell which way it went.
        return value ? 1 : 0;
    }

    private static int toggleEnabled(CommandContext<CommandSourceStack> ctx) {
        // Reads the current flag and delegates, so toggle shares setEnabled's saving, message and
        // return value.
        return setEnabled(ctx, !ImpactConfig.enabled);
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        boolean on = ImpactConfig.enabled;
        ChatFormatting color = on ? ChatFormatting.GREEN : ChatFormatting.RED;
        // Passing false keeps this read-only report to the caller, while the state-changing
        // handlers pass true so their feedback may also be broadcast to other operators.
        ctx.getSource().sendSuccess(() ->
                Component.literal("Sable: Destructive is ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(on ? "ENABLED" : "DISABLED").withStyle(color)), false);
        return on ? 1 : 0;
    }

    // =================================================================
    // config list / get / set / reset
    // =================================================================

    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // Fields are fetched and sorted once per call, so the header count and the listing order
        // come from the same list.
        List<Field> fields = configFields();
        src.sendSuccess(() -> Component.literal("=== Sable: Destructive config ("
                + fields.size() + " keys) ===").withStyle(ChatFormatting.GOLD), false);
        for (Field f : fields) {
            Object value;
            try {
                value = f.get(null);
            } catch (IllegalAccessException e) {
                // A field that cannot be read is skipped silently, while the header and the return
                // value still count it.
                continue;
            }
            String typeName = simpleType(f);
            // The line is built outside the lambda, so the supplier captures an effectively final
            // local for each iteration.
            Component line = Component.literal("  " + f.getName())
                    .withStyle(ChatFormatting.YELLOW)
                    .append(Component.literal(" (" + typeName + ") = ")
                            .withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.valueOf(value))
                            .withStyle(ChatFormatting.AQUA));
            src.sendSuccess(() -> line, false);
        }
        // The number of keys becomes the command result.
        return fields.size();
    }

    private static int get(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        // Null means there was neither an exact nor a case-insensitive match among the config
        // fields.
        Field f = findField(name);
        if (f == null) {
            ctx.getSource().sendFailure(unknown(name));
            return 0;
        }
        try {
            Object value = f.get(null);
            ctx.getSource().sendSuccess(() ->
                    Component.literal(name).withStyle(ChatFormatting.YELLOW)
                            .append(Component.literal(" (" + simpleType(f) + ") = ")
                                    .withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(value))
                                    .withStyle(ChatFormatting.AQUA)), false);
            return 1;
        } catch (IllegalAccessException e) {
            ctx.getSource().sendFailure(Component.literal("Cannot read " + name + ": " + e.getMessage()));
            return 0;
        }
    }

    private static int set(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        // Trimming removes surrounding spaces left by the greedy argument, so " 5 " parses as 5
        // for an int field.
        String raw = StringArgumentType.getString(ctx, "value").trim();
        Field f = findField(name);
        if (f == null) {
            ctx.getSource().sendFailure(unknown(name));
            return 0;
        }

        Object parsed;
        try {
            // Parsing happens before any read or write, so a bad value leaves both the field and
            // the saved file untouched.
            parsed = parse(f.getType(), raw);
        } catch (IllegalArgumentException ex) {
            ctx.getSource().sendFailure(Component.literal("Bad value for "
                    + name + " (" + simpleType(f) + "): " + ex.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        Object previous;
        try {
            // The previous value is read just before the write so the message can show old and
            // new, e.g. enabled: true -> false.
            previous = f.get(null);
            // parse returns a boxed value of the field's type, which reflection unboxes when the
            // field is primitive.
            f.set(null, parsed);
        } catch (IllegalAccessException e) {
            ctx.getSource().sendFailure(Component.literal("Cannot write "
                    + name + ": " + e.getMessage()));
            return 0;
        }

        // Reached only after a successful write, so failed commands never save.
        ConfigPersistence.saveNow();

        ctx.getSource().sendSuccess(() ->
                Component.literal(name).withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(previous)).withStyle(ChatFormatting.RED))
                        .append(Component.literal(" -> ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(parsed)).withStyle(ChatFormatting.GREEN)),
                true);
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> ctx) {
        // ConfigPersistence does both the restore and the save here; this handler only reports the
        // result.
        ConfigPersistence.resetToDefaults();
        ctx.getSource().sendSuccess(() ->
                Component.literal("All Sable: Destructive config values reset to defaults and saved.")
                        .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    // =================================================================
    // Helpers
    // =================================================================

    /** All public static non-final fields on {@link ImpactConfig}. */
    private static List<Field> configFields() {
        // getDeclaredFields excludes inherited fields and has no guaranteed order, so the name
        // sort gives a stable listing and stable suggestions.
        return Arrays.stream(ImpactConfig.class.getDeclaredFields())
                .filter(f -> Modifier.isPublic(f.getModifiers()))
                .filter(f -> Modifier.isStatic(f.getModifiers()))
                .filter(f -> !Modifier.isFinal(f.getModifiers()))
                .sorted(Comparator.comparing(Field::getName))
                .toList();
    }

    private static Field findField(String name) {
        try {
            // getField is case-sensitive and sees only public fields, inherited ones included. The
            // check below rejects instance and final fields, which then fall through to the scan.
            Field f = ImpactConfig.class.getField(name);
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                return f;
            }
        } catch (NoSuchFieldException ignored) {
            // fall through to case-insensitive scan
        }
        // Example: "ENABLED" throws NoSuchFieldException above, then matches "enabled" here. If
        // several names differ only in case, the first in sorted order wins.
        for (Field f : configFields()) {
            if (f.getName().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    /**
     * Maps the text to a boxed value of the field's type, or throws IllegalArgumentException with
     * a short hint that set shows to the user. Each numeric parser's own exception is replaced by
     * that hint.
     */
    private static Object parse(Class<?> type, String raw) {
        if (type == boolean.class || type == Boolean.class) {
            // Accepts true/1/on/yes and false/0/off/no, with letters in any case, so "Yes" gives
            // TRUE while "2" or "y" is rejected.
            if (raw.equalsIgnoreCase("true") || raw.equals("1") || raw.equalsIgnoreCase("on")
                    || raw.equalsIgnoreCase("yes")) return Boolean.TRUE;
            if (raw.equalsIgnoreCase("false") || raw.equals("0") || raw.equalsIgnoreCase("off")
                    || raw.equalsIgnoreCase("no")) return Boolean.FALSE;
            throw new IllegalArgumentException("expected true/false");
        }
        if (type == int.class || type == Integer.class) {
            // Out-of-range text such as 2147483648 throws NumberFormatException and is reported as
            // "expected integer".
            try { return Integer.parseInt(raw); }
            catch (NumberFormatException e) { throw new IllegalArgumentException("expected integer"); }
        }
        if (type == long.class || type == Long.class) {
            try { return Long.parseLong(raw); }
            catch (NumberFormatException e) { throw new IllegalArgumentException("expected long"); }
        }
        if (type == double.class || type == Double.class) {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and no
            // range check follows.
            try { return Double.parseDouble(raw); }
            catch (NumberFormatException e) { throw new IllegalArgumentException("expected number"); }
        }
        if (type == float.class || type == Float.class) {
            try { return Float.parseFloat(raw); }
            catch (NumberFormatException e) { throw new IllegalArgumentException("expected number"); }
        }
        // Strings are stored as trimmed, with no further checks.
        if (type == String.class) return raw;
        // Any other field type, such as an enum, can still be listed and read but cannot be set.
        throw new IllegalArgumentException("unsupported type " + type.getSimpleName());
    }

    private static String simpleType(Field f) {
        // The simple name shows "int" for primitives and "Integer" for wrappers, matching the
        // field's declared type.
        return f.getType().getSimpleName();
    }

    /**
     * Shared by get and set when a key is not found.
     */
    private static Component unknown(String name) {
        return Component.literal("Unknown config key: " + name + ". Use '/sable-dv config list' to see all keys.")
                .withStyle(ChatFormatting.RED);
    }

    private static CompletableFuture<Suggestions> suggestNames(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Prefix matching ignores case, but the suggestion inserted is the field's real name, so
        // typing "EN" offers "enabled".
        String remaining = builder.getRemaining().toLowerCase();
        for (Field f : configFields()) {
            if (f.getName().toLowerCase().startsWith(remaining)) {
                builder.suggest(f.getName());
            }
        }
        // All fields are scanned synchronously, and buildFuture returns a future that is already
        // completed.
        return builder.buildFuture();
    }
}
